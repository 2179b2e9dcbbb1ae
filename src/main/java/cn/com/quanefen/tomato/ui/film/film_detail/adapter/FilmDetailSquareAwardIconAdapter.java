/*
 * Feeds reward entries into the shared avatar grid. The base adapter handles layout and the
 * more/less cell; this subclass only supplies each entry's user id for the avatar and its
 * nickname.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.adapter;

import android.content.Context;

import cn.com.quanefen.tomato.model.bean.success.rewardInfoArray;

import java.util.List;

/** 影片详情的打赏头像格子（the placeholder cell has rewardId null）。 */
public class FilmDetailSquareAwardIconAdapter extends FilmDetailSquareIconAdapter<rewardInfoArray> {

    public FilmDetailSquareAwardIconAdapter(Context context, List<rewardInfoArray> list, int dmw, int dmh, boolean hasMore) {
        super(context, list, dmw, hasMore);
    }

    @Override
    protected String userId(rewardInfoArray item) {
        return item.userId;
    }

    @Override
    protected String nickName(rewardInfoArray item) {
        return item.nickName;
    }
}
