/*
 * Maps a filmTemplateType row to and from Cursor and ContentValues across six columns: id, name,
 * orderBy, isDeleted, the template id list and filmTemplateUse. serverUpdateId is left out in both
 * directions, so it stays 0 on a bean read from the database. parseJSON and toJSON return null.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;

import org.json.JSONObject;

/**
 * Template category (filmTemplateType table). filmTemplateOrderBy holds the category's template
 * ids, comma separated, in display order.
 */
public class FilmTemplateTypeBean extends BaseBean<FilmTemplateTypeBean> {

    private static final long serialVersionUID = 1L;

    public String filmTemplateTypeId;
    public String filmTemplateTypeName;
    public int orderBy;
    public int isDeleted;
    /**
     * The list is stored as one unsplit string. For example, "12,7,30" shows template 12 first and
     * template 30 last.
     */
    public String filmTemplateOrderBy;
    public String filmTemplateUse;
    public int serverUpdateId;

    @Override
    public FilmTemplateTypeBean cursorToBean(Cursor cursor) {
        filmTemplateTypeId = cursor.getString(cursor.getColumnIndex("filmTemplateTypeId"));
        filmTemplateTypeName = cursor.getString(cursor.getColumnIndex("filmTemplateTypeName"));
        orderBy = cursor.getInt(cursor.getColumnIndex("orderBy"));
        isDeleted = cursor.getInt(cursor.getColumnIndex("isDeleted"));
        filmTemplateOrderBy = cursor.getString(cursor.getColumnIndex("filmTemplateOrderBy"));
        filmTemplateUse = cursor.getString(cursor.getColumnIndex("filmTemplateUse"));
        return this;
    }

    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("filmTemplateTypeId", filmTemplateTypeId);
        values.put("filmTemplateTypeName", filmTemplateTypeName);
        values.put("orderBy", orderBy);
        values.put("isDeleted", isDeleted);
        values.put("filmTemplateOrderBy", filmTemplateOrderBy);
        values.put("filmTemplateUse", filmTemplateUse);
        return values;
    }

    @Override
    public FilmTemplateTypeBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }
}
