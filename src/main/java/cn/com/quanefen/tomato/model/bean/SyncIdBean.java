/*
 * Maps a syncId row to and from Cursor and ContentValues using userId, tableName and
 * serverUpdateId, its three instance fields. cursorToBean overwrites and returns the same
 * instance, and beanToValues writes all three columns, so the stored cursor moves forward only
 * when a caller writes a higher serverUpdateId. parseJSON and toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Sync cursor (syncId table): the last serverUpdateId downloaded for one table and user key.
 */
public class SyncIdBean extends BaseBean<SyncIdBean> {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String tableName;
    public int serverUpdateId;

    @Override
    public SyncIdBean cursorToBean(Cursor cursor) {
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        tableName = cursor.getString(cursor.getColumnIndex("tableName"));
        serverUpdateId = cursor.getInt(cursor.getColumnIndex("serverUpdateId"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("tableName", tableName);
        values.put("serverUpdateId", serverUpdateId);
        return values;
    }

    @Override
    public SyncIdBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
