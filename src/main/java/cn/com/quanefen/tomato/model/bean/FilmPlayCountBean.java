package cn.com.quanefen.tomato.model.bean;

/**
 * Server play count of one film (downloadData answer).
 */
public class FilmPlayCountBean {

    public String filmId;
    public int playCount;
}
