/*
 * Maps one filmMusic row between a database Cursor and ContentValues, using column names equal to
 * the field names. cursorToBean fills this instance from the cursor and returns it, beanToValues
 * builds a fresh ContentValues for an insert or update, and parseJSON and toJSON both return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Background music (filmMusic table). Music imported from the phone has localUpdateId 1 until its
 * file is uploaded. section, index and isLast only serve the music lists and are not stored.
 */
public class FilmMusicBean extends BaseBean<FilmMusicBean> {

    private static final long serialVersionUID = 1L;

    public String filmMusicId;
    public String userId;
    public String filmMusicName;
    public String filmMusicType;
    public String filmMusicNamePinYin;
    /**
     * Whole seconds, as a numeric string.
     */
    public String filmMusicLength;
    public String filmMusicSinger;
    public String filmMusicAlbum;
    public String originalFilePath;
    public int localUpdateId;
    public int isDeleted;
    /**
     * cursorToBean never reads serverUpdateId and beanToValues never writes it, so a bean loaded
     * from the database keeps 0 here.
     */
    public int serverUpdateId;

    public String section;
    public int index;
    public boolean isLast;

    @Override
    public FilmMusicBean cursorToBean(Cursor cursor) {
        filmMusicId = cursor.getString(cursor.getColumnIndex("filmMusicId"));
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        filmMusicName = cursor.getString(cursor.getColumnIndex("filmMusicName"));
        filmMusicType = cursor.getString(cursor.getColumnIndex("filmMusicType"));
        filmMusicNamePinYin = cursor.getString(cursor.getColumnIndex("filmMusicNamePinYin"));
        filmMusicLength = cursor.getString(cursor.getColumnIndex("filmMusicLength"));
        filmMusicSinger = cursor.getString(cursor.getColumnIndex("filmMusicSinger"));
        filmMusicAlbum = cursor.getString(cursor.getColumnIndex("filmMusicAlbum"));
        originalFilePath = cursor.getString(cursor.getColumnIndex("originalFilePath"));
        localUpdateId = cursor.getInt(cursor.getColumnIndex("localUpdateId"));
        isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("filmMusicId", filmMusicId);
        values.put("userId", userId);
        values.put("filmMusicName", filmMusicName);
        values.put("filmMusicType", filmMusicType);
        values.put("filmMusicNamePinYin", filmMusicNamePinYin);
        values.put("filmMusicLength", filmMusicLength);
        values.put("filmMusicSinger", filmMusicSinger);
        values.put("filmMusicAlbum", filmMusicAlbum);
        values.put("originalFilePath", originalFilePath);
        values.put("localUpdateId", localUpdateId);
        values.put("isDeleted", isDeleted);
        return values;
    }

    @Override
    public FilmMusicBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
