/*
 * Maps a filmTemplateMusicClass row to and from Cursor and ContentValues with three columns: the
 * id, the name and the raw filmMusicJson text. serverUpdateId is neither read nor written, and
 * parseJSON and toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Music category offered with templates (filmTemplateMusicClass table); filmMusicJson lists its
 * music ids as {"filmMusicIds":[...]}.
 */
public class FilmTemplateMusicClassBean extends BaseBean<FilmTemplateMusicClassBean> {

    private static final long serialVersionUID = 1L;

    public String filmTemplateMusicClassId;
    public String filmTemplateMusicClassName;
    /**
     * Read and stored verbatim as text. Nothing here parses it, and FilmMusicIdsBean is the parsed
     * form of such a column.
     */
    public String filmMusicJson;
    public int serverUpdateId;

    @Override
    public FilmTemplateMusicClassBean cursorToBean(Cursor cursor) {
        filmTemplateMusicClassId = cursor.getString(cursor.getColumnIndex("filmTemplateMusicClassId"));
        filmTemplateMusicClassName = cursor.getString(cursor.getColumnIndex("filmTemplateMusicClassName"));
        filmMusicJson = cursor.getString(cursor.getColumnIndex("filmMusicJson"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("filmTemplateMusicClassId", filmTemplateMusicClassId);
        values.put("filmTemplateMusicClassName", filmTemplateMusicClassName);
        values.put("filmMusicJson", filmMusicJson);
        return values;
    }

    @Override
    public FilmTemplateMusicClassBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
