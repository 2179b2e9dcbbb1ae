package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The element JSON of a film (film.filmElementJson): opening, main and end elements.
 */
public class FilmElementJsonBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String appver;
    public String tver;
    public String deviceModel;
    public String appOS;
    public String filmTemplateUse;
    public String bgMusicEnable;
    public ArrayList<ElementBean> leaderElements;
    public ArrayList<ElementBean> elements;
    public EndElementBean endElements;
}
