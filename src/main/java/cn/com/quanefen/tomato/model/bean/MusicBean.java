package cn.com.quanefen.tomato.model.bean;

/**
 * One online music search hit, before the server confirms it into a FilmMusicBySearchBean.
 */
public class MusicBean {

    public String musicId;
    public String musicName;
    public String singer;
}
