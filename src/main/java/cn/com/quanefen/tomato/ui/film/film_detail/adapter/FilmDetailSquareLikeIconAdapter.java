/*
 * Feeds like entries into the shared avatar grid. The base adapter lays out the cells and the
 * more/less cell; this subclass only supplies each entry's user id and nickname.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.adapter;

import android.content.Context;

import cn.com.quanefen.tomato.model.bean.success.likeInfoArray;

import java.util.List;

/** 影片详情的点赞头像格子（the placeholder cell has likeId null）。 */
public class FilmDetailSquareLikeIconAdapter extends FilmDetailSquareIconAdapter<likeInfoArray> {

    public FilmDetailSquareLikeIconAdapter(Context context, List<likeInfoArray> list, int dmw, int dmh, boolean hasMore) {
        super(context, list, dmw, hasMore);
    }

    @Override
    protected String userId(likeInfoArray item) {
        return item.userId;
    }

    @Override
    protected String nickName(likeInfoArray item) {
        return item.nickName;
    }
}
