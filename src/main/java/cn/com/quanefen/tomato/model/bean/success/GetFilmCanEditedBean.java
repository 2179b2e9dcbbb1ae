/*
 * Adds the canEdited int to the result and message envelope.
 */
package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of getFilmCanEdited.
 */
public class GetFilmCanEditedBean extends GeneralBean {

    public int canEdited;
}
