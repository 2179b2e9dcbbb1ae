/*
 * Maps a TVMatchAPP row to and from Cursor and ContentValues with the device id, user id, alias,
 * matchStatus and isDeleted columns. serverUpdateId is neither read nor written, so it stays 0 on
 * a bean loaded from the database. parseJSON and toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * A TV paired with the app for one user (TVMatchAPP table); matchStatus 1 means connected.
 */
public class TVMatchAPPBean extends BaseBean<TVMatchAPPBean> {

    private static final long serialVersionUID = 1L;

    public String TVDeviceId;
    public String userId;
    public String TVDeviceAlias;
    public int matchStatus;
    /**
     * This is a String, unlike the int isDeleted of FilmMusicBean and FilmTemplateTypeBean, so
     * compare it as text.
     */
    public String isDeleted;
    public int serverUpdateId;

    @Override
    public TVMatchAPPBean cursorToBean(Cursor cursor) {
        TVDeviceId = cursor.getString(cursor.getColumnIndex("TVDeviceId"));
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        TVDeviceAlias = cursor.getString(cursor.getColumnIndex("TVDeviceAlias"));
        matchStatus = cursor.getInt(cursor.getColumnIndex("matchStatus"));
        isDeleted = cursor.getString(cursor.getColumnIndex("isDeleted"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("TVDeviceId", TVDeviceId);
        values.put("userId", userId);
        values.put("TVDeviceAlias", TVDeviceAlias);
        values.put("matchStatus", matchStatus);
        values.put("isDeleted", isDeleted);
        return values;
    }

    @Override
    public TVMatchAPPBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
