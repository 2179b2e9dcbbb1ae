/*
 * Adds no behaviour to FilmLocalElementSelectAdapter; its constructor passes the context, dmw and
 * dmh straight to the parent.
 */
package cn.com.quanefen.tomato.ui.film.film_overview.adapter;

import android.content.Context;

import cn.com.quanefen.tomato.ui.film.film_edit.adapter.FilmLocalElementSelectAdapter;

/**
 * 选择logo、头像、封面时的本地图片网格：与本地素材网格相同（只有照片，没有时长和选中标记）
 */
public class ChooseLogoImageAdapter extends FilmLocalElementSelectAdapter {

    public ChooseLogoImageAdapter(Context context, int dmw, int dmh) {
        super(context, dmw, dmh);
    }
}
