package cn.com.quanefen.tomato.model.bean;

import java.io.Serializable;

/**
 * Film name shown in the end section of a film.
 */
public class EndFilmNameInfoBean implements Serializable {

    private static final long serialVersionUID = 1L;

    public String txt;
}
