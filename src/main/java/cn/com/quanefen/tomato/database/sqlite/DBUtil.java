package cn.com.quanefen.tomato.database.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.com.quanefen.tomato.model.bean.BaseBean;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateMusicClassBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateTypeBean;
import cn.com.quanefen.tomato.model.bean.LocalAuthorizeBean;
import cn.com.quanefen.tomato.model.bean.SyncIdBean;
import cn.com.quanefen.tomato.model.bean.TVMatchAPPBean;
import cn.com.quanefen.tomato.model.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Static access to the local database. Every method uses TomatoDB's shared connection, so it
 * joins a transaction the caller has begun on it. Element id lists arrive as comma-joined
 * DatabaseUtils.sqlEscapeString values ('a1','b2') and are bound as parameters again.
 * A film is "pending" (to be uploaded by SyncService) while its localUpdateId is not 0.
 */
public class DBUtil {

    private static final String NOT_DELETED = "IFNULL(isDeleted,'0')<>'1'";

    private static SQLiteDatabase db(Context context) {
        return TomatoDB.getDatabase(context);
    }

    /**
     * A null key can equal no row, and SQLite refuses to bind it, so such a lookup finds nothing.
     */
    private static boolean hasNull(String... args) {
        for (String arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    private static <T extends BaseBean<T>> ArrayList<T> queryBeans(Context context, Class<T> cls, String sql, String... args) {
        ArrayList<T> list = new ArrayList<T>();
        if (hasNull(args)) {
            return list;
        }
        Cursor cursor = db(context).rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(cls.newInstance().cursorToBean(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    private static <T extends BaseBean<T>> T queryBean(Context context, Class<T> cls, String sql, String... args) {
        ArrayList<T> list = queryBeans(context, cls, sql + " LIMIT 1", args);
        return list.isEmpty() ? null : list.get(0);
    }

    private static int queryInt(Context context, String sql, String... args) {
        if (hasNull(args)) {
            return 0;
        }
        Cursor cursor = db(context).rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private static int update(Context context, String table, ContentValues values, String where, String... args) {
        if (hasNull(args)) {
            return 0;
        }
        return db(context).update(table, values, where, args);
    }

    private static ContentValues values(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return values;
    }

    /**
     * Splits 'a1','b''2' into a1 and b'2.
     */
    private static String[] unquoteIds(String quotedIds) {
        ArrayList<String> ids = new ArrayList<String>();
        StringBuilder current = null;
        for (int i = 0; quotedIds != null && i < quotedIds.length(); i++) {
            char ch = quotedIds.charAt(i);
            if (current == null) {
                if (ch == '\'') {
                    current = new StringBuilder();
                }
            } else if (ch == '\'') {
                if (i + 1 < quotedIds.length() && quotedIds.charAt(i + 1) == '\'') {
                    current.append('\'');
                    i++;
                } else {
                    ids.add(current.toString());
                    current = null;
                }
            } else {
                current.append(ch);
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    private static String placeholders(int count) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            builder.append(i == 0 ? "?" : ",?");
        }
        return builder.toString();
    }

    private static String[] concat(String[] first, String... rest) {
        String[] all = new String[first.length + rest.length];
        System.arraycopy(first, 0, all, 0, first.length);
        System.arraycopy(rest, 0, all, first.length, rest.length);
        return all;
    }

    private static int maxLocalUpdateId(Context context) {
        return queryInt(context, "SELECT MAX(localUpdateId) FROM (SELECT localUpdateId FROM film"
                + " UNION ALL SELECT localUpdateId FROM user)");
    }

    /**
     * Next odd localUpdateId above every film's and user's: marks a film change.
     */
    public static int getMaxOddNumLocalUpdateId(Context context) {
        int max = maxLocalUpdateId(context);
        return max % 2 == 0 ? max + 1 : max + 2;
    }

    /**
     * Next even localUpdateId above every film's and user's: marks a user change.
     */
    public static int getMaxEvenNumLocalUpdateId(Context context) {
        int max = maxLocalUpdateId(context);
        return max % 2 == 0 ? max + 2 : max + 1;
    }

    // ---------------------------------------------------------------- film

    /**
     * Inserts or replaces the whole film row. FilmBean.beanToValues leaves out playCountApp, so it
     * is added here; a rolled-back film keeps its play count.
     */
    public static void addFilm(Context context, FilmBean filmBean) {
        ContentValues values = filmBean.beanToValues();
        values.put("playCountApp", filmBean.playCountApp);
        db(context).replace("film", null, values);
    }

    public static FilmBean getFilmByFilmId(Context context, String filmId) {
        return queryBean(context, FilmBean.class, "SELECT * FROM film WHERE filmId=?", filmId);
    }

    /**
     * The newest undeleted film copied from parentFilmId, or null.
     */
    public static FilmBean getFilmByParentFilmId(Context context, String parentFilmId) {
        return queryBean(context, FilmBean.class, "SELECT * FROM film WHERE parentFilmId=? AND " + NOT_DELETED
                + " ORDER BY CAST(filmMakeTime AS INTEGER) DESC", parentFilmId);
    }

    /**
     * The user's undeleted films, drafts included.
     */
    public static ArrayList<FilmBean> getFilmByUserId(Context context, String userId) {
        return queryBeans(context, FilmBean.class, "SELECT * FROM film WHERE userId=? AND " + NOT_DELETED
                + " ORDER BY CAST(filmMakeTime AS INTEGER) DESC", userId);
    }

    /**
     * The user's undeleted finished films that the server has sent back (a film saved here has
     * addTime "0" until then, so its element files stay for the upload), newest first.
     */
    public static ArrayList<FilmBean> getFilmFinishByUserId(Context context, String userId) {
        return queryBeans(context, FilmBean.class, "SELECT * FROM film WHERE userId=? AND isFinished=1 AND addTime IS NOT '0' AND "
                + NOT_DELETED + " ORDER BY CAST(filmMakeTime AS INTEGER) DESC", userId);
    }

    /**
     * The user's made films with local changes not yet uploaded, oldest change first. Drafts stay
     * on the phone: SyncService sends only the elements of the film being made.
     */
    public static ArrayList<FilmBean> getUploadFilm(Context context, String userId) {
        return queryBeans(context, FilmBean.class, "SELECT * FROM film WHERE userId=? AND isFinished=1 AND localUpdateId<>0"
                + " ORDER BY localUpdateId", userId);
    }

    public static void deleteFilmByFilmId(Context context, String filmId) {
        db(context).delete("film", "filmId=?", new String[]{filmId});
    }

    /**
     * Marks the film as synced.
     */
    public static void updateFilm(Context context, String filmId) {
        ContentValues values = new ContentValues();
        values.put("localUpdateId", 0);
        update(context, "film", values, "filmId=?", filmId);
    }

    /**
     * Soft delete, left pending so the next sync sends it. Returns the rows changed.
     */
    public static int updateFilmIsDeleted(Context context, String filmId) {
        ContentValues values = values("isDeleted", "1");
        values.put("localUpdateId", getMaxOddNumLocalUpdateId(context));
        return update(context, "film", values, "filmId=?", filmId);
    }

    /**
     * Local play count; left pending so the next sync sends it.
     */
    public static int updateFilmPlayCountApp(Context context, String filmId, String playCountApp) {
        ContentValues values = values("playCountApp", playCountApp);
        values.put("localUpdateId", getMaxOddNumLocalUpdateId(context));
        return update(context, "film", values, "filmId=?", filmId);
    }

    /**
     * Play count reported by the server.
     */
    public static void updateFilmPlayCount(Context context, String filmId, String playCount) {
        update(context, "film", values("playCount", playCount), "filmId=?", filmId);
    }

    /**
     * "1" once the film's video is saved on the sdcard. Returns the rows changed.
     */
    public static int updateFilmDownloadStatus(Context context, String filmId, String isDownload) {
        return update(context, "film", values("isDownload", isDownload), "filmId=?", filmId);
    }

    public static void updateFilmBuildStatus(Context context, String filmId, String buildStatus) {
        update(context, "film", values("buildStatus", buildStatus), "filmId=?", filmId);
    }

    public static void updateFilmIsFinished(Context context, String filmId, String isFinished) {
        update(context, "film", values("isFinished", isFinished), "filmId=?", filmId);
    }

    public static void updateFilmBuildStatusAndIsFinished(Context context, String filmId, String buildStatus, String isFinished) {
        ContentValues values = values("buildStatus", buildStatus);
        values.put("isFinished", isFinished);
        update(context, "film", values, "filmId=?", filmId);
    }

    // ---------------------------------------------------------------- filmElement

    public static void addFilmElement(Context context, FilmElementBean filmElementBean) {
        db(context).replace("filmElement", null, filmElementBean.beanToValues());
    }

    public static FilmElementBean getFilmElementBeanById(Context context, String filmElementId, String userId) {
        return queryBean(context, FilmElementBean.class, "SELECT * FROM filmElement WHERE filmElementId=? AND userId=?",
                filmElementId, userId);
    }

    /**
     * A stored photo of the user whose file has this MD5 (kept in mediaOriginalFile), or null.
     */
    public static FilmElementBean getFilmElementBeanByMD5(Context context, String md5, String userId) {
        return queryBean(context, FilmElementBean.class, "SELECT * FROM filmElement WHERE mediaOriginalFile=? AND userId=?",
                md5, userId);
    }

    /**
     * The elements whose ids are in the quoted list (despite the name, not a film id).
     */
    public static ArrayList<FilmElementBean> getFilmElementByFilmId(Context context, String quotedIds) {
        String[] ids = unquoteIds(quotedIds);
        if (ids.length == 0) {
            return new ArrayList<FilmElementBean>();
        }
        return queryBeans(context, FilmElementBean.class, "SELECT * FROM filmElement WHERE filmElementId IN ("
                + placeholders(ids.length) + ")", ids);
    }

    /**
     * The user's elements in the quoted list that wait for upload.
     */
    public static ArrayList<FilmElementBean> getFilmElementNoUpload(Context context, String userId, String quotedIds) {
        String[] ids = unquoteIds(quotedIds);
        if (ids.length == 0) {
            return new ArrayList<FilmElementBean>();
        }
        return queryBeans(context, FilmElementBean.class, "SELECT * FROM filmElement WHERE filmElementId IN ("
                + placeholders(ids.length) + ") AND userId=? AND isUpload=0", concat(ids, userId));
    }

    /**
     * How many of the user's elements wait for upload.
     */
    public static int getFilmElementNoUploadSize(Context context, String userId) {
        return queryInt(context, "SELECT COUNT(*) FROM filmElement WHERE userId=? AND isUpload=0", userId);
    }

    /**
     * How many elements of the quoted list are not uploaded (pending or invalid).
     */
    public static int getNoUploadElementSizeByIds(Context context, String quotedIds) {
        String[] ids = unquoteIds(quotedIds);
        if (ids.length == 0) {
            return 0;
        }
        return queryInt(context, "SELECT COUNT(*) FROM filmElement WHERE filmElementId IN ("
                + placeholders(ids.length) + ") AND isUpload<>1", ids);
    }

    /**
     * Marks the element uploaded.
     */
    public static void updateFilmElement(Context context, String filmElementId) {
        ContentValues values = new ContentValues();
        values.put("isUpload", 1);
        update(context, "filmElement", values, "filmElementId=?", filmElementId);
    }

    /**
     * Marks the element for upload again. Returns the rows changed (0 for an unknown id).
     */
    public static int updateFilmElementNoUpload(Context context, String filmElementId) {
        ContentValues values = new ContentValues();
        values.put("isUpload", 0);
        return update(context, "filmElement", values, "filmElementId=?", filmElementId);
    }

    /**
     * Sets isUpload, "-1" marking an element whose file is missing or invalid.
     */
    public static void updateFilmElementInvalid(Context context, String filmElementId, String isUpload) {
        update(context, "filmElement", values("isUpload", isUpload), "filmElementId=?", filmElementId);
    }

    public static void updateFilmElementFileSize(Context context, String filmElementId, String filmElementFileSize) {
        update(context, "filmElement", values("filmElementFileSize", filmElementFileSize), "filmElementId=?", filmElementId);
    }

    // ---------------------------------------------------------------- templates

    public static void addFilmTemplate(Context context, FilmTemplateBean filmTemplateBean) {
        db(context).replace("filmTemplate", null, filmTemplateBean.beanToValues());
    }

    public static FilmTemplateBean getFilmTemplateById(Context context, String filmTemplateId) {
        return queryBean(context, FilmTemplateBean.class, "SELECT * FROM filmTemplate WHERE filmTemplateId=?", filmTemplateId);
    }

    /**
     * Undeleted templates of one use code (FTU001...), by orderBy. Never null.
     */
    public static ArrayList<FilmTemplateBean> getFilmTemplateByFTU(Context context, String filmTemplateUse) {
        return queryBeans(context, FilmTemplateBean.class, "SELECT * FROM filmTemplate WHERE filmTemplateUse=? AND isDeleted=0"
                + " ORDER BY orderBy", filmTemplateUse);
    }

    /**
     * Undeleted templates named in a comma-separated id list, in the list's order. Never null.
     */
    public static ArrayList<FilmTemplateBean> getFilmTemplateByIds(Context context, String filmTemplateIds) {
        ArrayList<FilmTemplateBean> list = new ArrayList<FilmTemplateBean>();
        if (filmTemplateIds == null) {
            return list;
        }
        for (String id : filmTemplateIds.split(",")) {
            if (id.trim().length() > 0) {
                FilmTemplateBean bean = queryBean(context, FilmTemplateBean.class,
                        "SELECT * FROM filmTemplate WHERE filmTemplateId=? AND isDeleted=0", id.trim());
                if (bean != null) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * Undeleted template categories of one use code, by orderBy.
     */
    public static ArrayList<FilmTemplateTypeBean> getFilmTemplateType(Context context, String filmTemplateUse) {
        return queryBeans(context, FilmTemplateTypeBean.class, "SELECT * FROM filmTemplateType WHERE filmTemplateUse=?"
                + " AND isDeleted=0 ORDER BY orderBy", filmTemplateUse);
    }

    public static void addFilmTemplateMusicClass(Context context, FilmTemplateMusicClassBean bean) {
        db(context).replace("filmTemplateMusicClass", null, bean.beanToValues());
    }

    public static FilmTemplateMusicClassBean getFilmTemplateMusicClassByClassId(Context context, String classId) {
        return queryBean(context, FilmTemplateMusicClassBean.class,
                "SELECT * FROM filmTemplateMusicClass WHERE filmTemplateMusicClassId=?", classId);
    }

    // ---------------------------------------------------------------- music

    public static void addFilmMusic(Context context, FilmMusicBean filmMusicBean) {
        db(context).replace("filmMusic", null, filmMusicBean.beanToValues());
    }

    public static FilmMusicBean getFilmMusicByMusicId(Context context, String filmMusicId) {
        return queryBean(context, FilmMusicBean.class, "SELECT * FROM filmMusic WHERE filmMusicId=?", filmMusicId);
    }

    /**
     * The user's stored music with this name, length and isDeleted value.
     */
    public static List<FilmMusicBean> getFilmMusicByUserIdMusicName(Context context, String userId, String filmMusicName,
                                                                    String filmMusicLength, String isDeleted) {
        return queryBeans(context, FilmMusicBean.class, "SELECT * FROM filmMusic WHERE userId=? AND filmMusicName=?"
                + " AND filmMusicLength=? AND isDeleted=?", userId, filmMusicName, filmMusicLength, isDeleted);
    }

    public static void updateFilmMusicLocalUpdateId(Context context, String filmMusicId, String localUpdateId) {
        update(context, "filmMusic", values("localUpdateId", localUpdateId), "filmMusicId=?", filmMusicId);
    }

    public static void addFilmMusicBySearch(Context context, FilmMusicBySearchBean bean) {
        db(context).replace("filmMusicBySearch", null, bean.beanToValues());
    }

    public static FilmMusicBySearchBean getFilmMusicBySearch(Context context, String filmMusicId) {
        return queryBean(context, FilmMusicBySearchBean.class, "SELECT * FROM filmMusicBySearch WHERE filmMusicId=?", filmMusicId);
    }

    // ---------------------------------------------------------------- notes

    /**
     * Number of undeleted notes.
     */
    public static int getNoteCount(Context context) {
        return queryInt(context, "SELECT COUNT(*) FROM note WHERE " + NOT_DELETED);
    }

    // ---------------------------------------------------------------- user, sync, device

    public static void addUser(Context context, UserBean userBean) {
        db(context).replace("user", null, userBean.beanToValues());
    }

    public static UserBean getUser(Context context, String userId) {
        return queryBean(context, UserBean.class, "SELECT * FROM user WHERE userId=?", userId);
    }

    /**
     * Marks the user's profile as synced.
     */
    public static void updateUser(Context context, String userId) {
        ContentValues values = new ContentValues();
        values.put("localUpdateId", 0);
        update(context, "user", values, "userId=?", userId);
    }

    /**
     * The cursor of one table; serverUpdateId 0 when nothing was downloaded yet.
     */
    public static SyncIdBean getSyncId(Context context, String userId, String tableName) {
        SyncIdBean bean = queryBean(context, SyncIdBean.class, "SELECT * FROM syncId WHERE userId=? AND tableName=?",
                userId, tableName);
        if (bean == null) {
            bean = new SyncIdBean();
            bean.userId = userId;
            bean.tableName = tableName;
        }
        return bean;
    }

    public static void updateSyncId(Context context, String userId, String tableName, int serverUpdateId) {
        SyncIdBean bean = new SyncIdBean();
        bean.userId = userId;
        bean.tableName = tableName;
        bean.serverUpdateId = serverUpdateId;
        db(context).replace("syncId", null, bean.beanToValues());
    }

    public static LocalAuthorizeBean getLocalAuthorize(Context context) {
        return queryBean(context, LocalAuthorizeBean.class, "SELECT * FROM localAuthorize");
    }

    public static void addLocalAuthorize(Context context, LocalAuthorizeBean bean) {
        db(context).replace("localAuthorize", null, bean.beanToValues());
    }

    // ---------------------------------------------------------------- TV pairing

    /**
     * Inserts or replaces the row of this TV and user.
     */
    public static void addTVMatchAPP(Context context, TVMatchAPPBean bean) {
        if (update(context, "TVMatchAPP", bean.beanToValues(), "TVDeviceId=? AND userId=?", bean.TVDeviceId, bean.userId) == 0) {
            db(context).insert("TVMatchAPP", null, bean.beanToValues());
        }
    }

    public static TVMatchAPPBean getTVMatchAPP(Context context, String TVDeviceId, String userId) {
        return queryBean(context, TVMatchAPPBean.class, "SELECT * FROM TVMatchAPP WHERE TVDeviceId=? AND userId=?",
                TVDeviceId, userId);
    }

    /**
     * The user's undeleted TVs in the order they were stored.
     */
    public static ArrayList<TVMatchAPPBean> getTVMatchAPPBeanList(Context context, String userId) {
        return queryBeans(context, TVMatchAPPBean.class, "SELECT * FROM TVMatchAPP WHERE userId=? AND " + NOT_DELETED
                + " ORDER BY rowid", userId);
    }
}
