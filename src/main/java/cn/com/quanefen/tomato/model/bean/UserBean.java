package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * A user row (user table). localUpdateId above 0 means profile edits (name, sex, head image)
 * not yet uploaded. The server's login answer, model.bean.success.UserBean, extends this class.
 */
public class UserBean extends BaseBean<UserBean> {

    private static final long serialVersionUID = 1L;

    public String userId;
    public String nickName;
    /**
     * "1" male, "0" female.
     */
    public String sex;
    /**
     * "0" means not VIP.
     */
    public String userVIP;
    public int localUpdateId;
    public int serverUpdateId;

    @Override
    public UserBean cursorToBean(Cursor cursor) {
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        nickName = cursor.getString(cursor.getColumnIndex("nickName"));
        sex = cursor.getString(cursor.getColumnIndex("sex"));
        userVIP = cursor.getString(cursor.getColumnIndex("userVIP"));
        localUpdateId = cursor.getInt(cursor.getColumnIndex("localUpdateId"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("userId", userId);
        values.put("nickName", nickName);
        values.put("sex", sex);
        values.put("userVIP", userVIP);
        values.put("localUpdateId", localUpdateId);
        return values;
    }

    @Override
    public UserBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
