package cn.com.quanefen.tomato.model.events;

import cn.com.quanefen.tomato.model.bean.FilmMusicBean;

/**
 * A stored music record replaces the phone music just chosen.
 */
public class FilmLocalMusicSelectEvent extends BaseEvent {

    public FilmMusicBean filmMusicBean;
}
