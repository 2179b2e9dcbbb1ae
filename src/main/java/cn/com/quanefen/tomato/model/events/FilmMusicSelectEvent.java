package cn.com.quanefen.tomato.model.events;

import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.MusicBean;

/**
 * Music chosen in one of the music lists. type 1 recommended (filmMusicBean), 2 online
 * (musicBean), 3 online and already confirmed (filmMusicBySearchBean), 4 phone (filmMusicBean).
 */
public class FilmMusicSelectEvent extends BaseEvent {

    public int type;
    public FilmMusicBean filmMusicBean;
    public MusicBean musicBean;
    public FilmMusicBySearchBean filmMusicBySearchBean;
    public boolean autoGoToNextStep;
}
