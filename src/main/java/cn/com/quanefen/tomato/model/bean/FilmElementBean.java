/*
 * Represents one media item of a film in SQLite. cursorToBean and beanToValues map the same
 * fourteen columns, while descriptions, adjust parameters, crop times and flags are not mapped
 * here. compareTo orders elements by mediaTakeTime, and sortByTakeTime uses it to return a new
 * ordered list. clone makes a partial copy by hand, and ElementBean.setDate reads these fields to
 * build an ElementBean.
 */
package cn.com.quanefen.tomato.model.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class FilmElementBean extends BaseBean<FilmElementBean> implements Comparable<FilmElementBean> {

    private static final long serialVersionUID = 1L;

    public String filmElementId;
    public String filmId = "";
    public String userId;
    public String mediaType;
    public String mediaOriginalFile;
    public String addTime;
    public int isUpload;
    public String mediaTakeTime;
    public String mediaWidth;
    public String mediaHeight;
    public String mediaLength;
    public String originalFilePath;
    public long origId;

    public boolean hasText;
    public boolean isHaveFilmTitleElement = false;
    public String desc = "";
    public ArrayList<ElementDescBean> desc1 = new ArrayList<ElementDescBean>();
    public String textElementStyleType;
    /**
     * Starts as a new AdjustParam, but the public field can still be set to null; getAdjustParam
     * re-creates it in that case.
     */
    public AdjustParam mAdjustParam = new AdjustParam();
    public String originalSound;
    public String elementEditId = "";
    public int needReupload;
    public int serverUpdateId;
    public String filmElementFileSize;

    public String cropVideoStartTime;
    public String cropVideoEndTime;
    public String cropVideoDurationTime;
    public String cropVideoStartTimeForFFmpeg;
    public String cropVideoDurationTimeForFFmpeg;
    /**
     * 是否手动添加的元素
     */
    public boolean isInsert;

    /**
     * 字体样式描述数字
     */
    public static final String DESC_SYTLE0 = "00";

    /**
     * 字体样式描述数字
     */
    public static final String DESC_SYTLE1 = "21";

    /**
     * 字体样式描述数字
     */
    public static final String DESC_SYTLE2 = "11";

    public static final int SYTLE1 = 21;
    public static final int SYTLE2 = 11;

    /**
     * Being transient, it is skipped by Java serialization and reads back as false after
     * deserialization.
     */
    public transient boolean isSelect;

    /**
     * Lazily replaces a null mAdjustParam with a new default and returns the stored instance, so
     * callers change the bean's own object.
     */
    public AdjustParam getAdjustParam() {
        if (mAdjustParam == null) {
            mAdjustParam = new AdjustParam();
        }
        return mAdjustParam;
    }

    public void setmAdjustParam(AdjustParam mAdjustParam) {
        this.mAdjustParam = mAdjustParam;
    }

    /**
     * Looks up columns by name, so the cursor must carry all fourteen. origId is read with getInt
     * and widened to long.
     */
    @Override
    public FilmElementBean cursorToBean(Cursor cursor) {
        filmElementId = cursor.getString(cursor.getColumnIndex("filmElementId"));
        filmId = cursor.getString(cursor.getColumnIndex("filmId"));
        userId = cursor.getString(cursor.getColumnIndex("userId"));
        mediaType = cursor.getString(cursor.getColumnIndex("mediaType"));
        mediaOriginalFile = cursor.getString(cursor.getColumnIndex("mediaOriginalFile"));
        addTime = cursor.getString(cursor.getColumnIndex("addTime"));
        isUpload = cursor.getInt(cursor.getColumnIndex("isUpload"));
        mediaTakeTime = cursor.getString(cursor.getColumnIndex("mediaTakeTime"));
        mediaWidth = cursor.getString(cursor.getColumnIndex("mediaWidth"));
        mediaHeight = cursor.getString(cursor.getColumnIndex("mediaHeight"));
        mediaLength = cursor.getString(cursor.getColumnIndex("mediaLength"));
        originalFilePath = cursor.getString(cursor.getColumnIndex("originalFilePath"));
        origId = cursor.getInt(cursor.getColumnIndex("origId"));
        filmElementFileSize = cursor.getString(cursor.getColumnIndex("filmElementFileSize"));

        return this;
    }

    /**
     * Writes the same columns cursorToBean reads. A null originalFilePath, and a null or empty
     * filmElementFileSize, are stored as "", while the other strings are put as they are.
     */
    @Override
    public ContentValues beanToValues() {
        ContentValues values = new ContentValues();
        values.put("filmElementId", filmElementId);
        values.put("filmId", filmId);
        values.put("userId", userId);
        values.put("mediaType", mediaType);
        values.put("mediaOriginalFile", mediaOriginalFile);
        values.put("addTime", addTime);
        values.put("isUpload", isUpload);
        values.put("mediaTakeTime", mediaTakeTime);
        values.put("mediaWidth", mediaWidth);
        values.put("mediaHeight", mediaHeight);
        values.put("mediaLength", mediaLength);
        values.put("originalFilePath", originalFilePath != null ? originalFilePath : "");
        values.put("origId", origId);
        values.put("filmElementFileSize", !TextUtils.isEmpty(filmElementFileSize) ? filmElementFileSize : "");

        return values;
    }

    @Override
    public FilmElementBean parseJSON(JSONObject json) {
        return null;
    }

    @Override
    public JSONObject toJSON() {
        return null;
    }

    /**
     * Compares mediaTakeTime as numbers. Equal times give 0, and a null or unparseable time sorts
     * after every parseable one. For example, "1.5" against "2" gives -1.
     */
    @Override
    public int compareTo(FilmElementBean another) {
        return Double.compare(takeTime(this), takeTime(another));
    }

    /**
     * Double.valueOf throws NullPointerException on a null time and NumberFormatException on text
     * such as "abc". Both are caught and mapped to positive infinity, and Double.compare treats
     * two infinities as equal.
     */
    private static double takeTime(FilmElementBean bean) {
        try {
            return Double.valueOf(bean.mediaTakeTime);
        } catch (Exception e) {
            return Double.POSITIVE_INFINITY;
        }
    }

    /**
     * Copies the list into an array and sorts it with Arrays.sort, which is stable for objects, so
     * equal take times keep their input order. The input list is cleared afterwards, so the
     * caller's list ends empty and only the returned new ArrayList holds the elements. A list that
     * does not support clear throws before anything is returned.
     */
    public static ArrayList<FilmElementBean> sortByTakeTime(List<FilmElementBean> list) {
        FilmElementBean[] arrays = new FilmElementBean[list.size()];
        int index = 0;
        for (FilmElementBean item : list) {
            arrays[index++] = item;
        }

        Arrays.sort(arrays);
        list.clear();
        List<FilmElementBean> mList = Arrays.asList(arrays);
        ArrayList<FilmElementBean> elements = new ArrayList<FilmElementBean>();
        elements.addAll(mList);
        return elements;
    }

    /**
     * Builds a new bean field by field instead of calling super.clone. desc1 is the same list
     * object in both beans, so edits to it show in the original. Fields not assigned here, such as
     * desc, hasText, crop times, elementEditId, mAdjustParam and the upload counters, keep their
     * initial values: for example, elementEditId is "" and mAdjustParam is a new AdjustParam.
     */
    @Override
    public FilmElementBean clone() {
        FilmElementBean bean=new FilmElementBean();

        bean.filmElementId=filmElementId;
        bean.filmId=filmId;
        bean.userId=userId;
        bean.mediaType=mediaType;
        bean.mediaOriginalFile=mediaOriginalFile;
        bean.addTime=addTime;
        bean.isUpload=isUpload;
        bean.mediaTakeTime=mediaTakeTime;
        bean.mediaWidth=mediaWidth;
        bean.mediaHeight=mediaHeight;
        bean.mediaLength=mediaLength;
        bean.originalFilePath=originalFilePath;
        bean.origId=origId;
        bean.textElementStyleType=textElementStyleType;
        bean.desc1 = desc1;
        bean.originalSound = originalSound;
        bean.isInsert = isInsert;
        return bean;
    }
}
