/*
 * Adds the canDeleted int to the result and message envelope.
 */
package cn.com.quanefen.tomato.model.bean.success;

/**
 * Answer of getFilmCanDeleted.
 */
public class GetFilmCanDeletedBean extends GeneralBean {

    public int canDeleted;
}
