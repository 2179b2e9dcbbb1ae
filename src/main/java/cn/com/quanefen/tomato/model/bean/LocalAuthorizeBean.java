/*
 * Maps the localAuthorize row to and from Cursor and ContentValues through the id, setupId and
 * localUpdateId columns, which are its three instance fields. cursorToBean overwrites and returns
 * the same instance, and beanToValues creates a new ContentValues on each call. parseJSON and
 * toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * The install record of this device (localAuthorize table): setupId is made once on first start.
 */
public class LocalAuthorizeBean extends BaseBean<LocalAuthorizeBean> {

    private static final long serialVersionUID = 1L;

    public String id;
    public String setupId;
    public int localUpdateId;

    @Override
    public LocalAuthorizeBean cursorToBean(Cursor cursor) {
        id = cursor.getString(cursor.getColumnIndex("id"));
        setupId = cursor.getString(cursor.getColumnIndex("setupId"));
        localUpdateId = cursor.getInt(cursor.getColumnIndex("localUpdateId"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("setupId", setupId);
        values.put("localUpdateId", localUpdateId);
        return values;
    }

    @Override
    public LocalAuthorizeBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
