package cn.com.quanefen.tomato.model.bean;

/**
 * Music category (filmMusicClass table), written by the sync download.
 */
public class FilmMusicClassBean {

    public String filmMusicClassId;
    public String filmMusicClassName;
    public int orderBy;
    public int isDeleted;
    public int serverUpdateId;
}
