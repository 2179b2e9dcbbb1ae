/*
 * Maps a filmMusicBySearch row to and from Cursor and ContentValues through three columns: id,
 * name and length. serverUpdateId is not among them, so it keeps 0 after cursorToBean and
 * beanToValues never stores it. parseJSON and toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Online music confirmed by the server (filmMusicBySearch table).
 */
public class FilmMusicBySearchBean extends BaseBean<FilmMusicBySearchBean> {

    private static final long serialVersionUID = 1L;

    public String filmMusicId;
    public String filmMusicName;
    /**
     * Whole seconds, as a numeric string.
     */
    public String filmMusicLength;
    public int serverUpdateId;

    @Override
    public FilmMusicBySearchBean cursorToBean(Cursor cursor) {
        filmMusicId = cursor.getString(cursor.getColumnIndex("filmMusicId"));
        filmMusicName = cursor.getString(cursor.getColumnIndex("filmMusicName"));
        filmMusicLength = cursor.getString(cursor.getColumnIndex("filmMusicLength"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("filmMusicId", filmMusicId);
        values.put("filmMusicName", filmMusicName);
        values.put("filmMusicLength", filmMusicLength);
        return values;
    }

    @Override
    public FilmMusicBySearchBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
