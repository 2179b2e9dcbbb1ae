/*
 * Opens one writable SQLite connection, caches it in static fields, and defines the schema of the
 * app's thirteen local tables. The private constructor means callers get the connection only
 * through getDatabase. SQLiteOpenHelper calls onCreate on the first open of a new file. It calls
 * onUpgrade when DB_VERSION is higher than the stored version, and onUpgrade drops every listed
 * table and builds the schema again, so all local rows are lost.
 */
package cn.com.quanefen.tomato.database.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owner of the local database. Every caller shares the one writable connection, so a transaction
 * begun on it also covers the DBUtil calls made inside it.
 */
public class TomatoDB extends SQLiteOpenHelper {

    private static final String DB_NAME = "tomato.db";
    /**
     * Raising this runs onUpgrade on the next open, which deletes every local film, element, sync
     * cursor and pairing.
     */
    private static final int DB_VERSION = 1;

    private static SQLiteDatabase database;
    /**
     * Held only to tell whether the cached connection belongs to the current application context.
     */
    private static Context app;

    /**
     * Must name every table that onCreate creates. A table left out would survive an upgrade and,
     * because onCreate uses IF NOT EXISTS, keep its old columns.
     */
    private static final String[] TABLES = {"film", "filmElement", "syncId", "note", "filmTemplateType",
            "filmMusicClass", "filmTemplate", "filmMusic", "filmMusicBySearch", "filmTemplateMusicClass",
            "TVMatchAPP", "user", "localAuthorize"};

    private TomatoDB(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /** One connection per application (a new process or application opens its own). */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // Reopens when the cached connection was closed elsewhere. Being synchronized stops two
        // threads from each opening their own helper.
        if (database == null || !database.isOpen() || app != context.getApplicationContext()) {
            app = context.getApplicationContext();
            // The helper gets the application context, so the connection never holds an Activity.
            database = new TomatoDB(app).getWritableDatabase();
        }
        return database;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // localUpdateId 0 means the row is synced. DBUtil stores odd values here for pending film
        // changes and reads isDeleted through IFNULL(isDeleted,'0').
        db.execSQL("CREATE TABLE IF NOT EXISTS film (filmId TEXT PRIMARY KEY, userId TEXT, filmElementJson TEXT,"
                + " filmName TEXT, filmMakeTime TEXT, filmLength TEXT, hasSongWord TEXT, filmTemplateId TEXT,"
                + " filmMusicId TEXT, playCountApp INTEGER DEFAULT 0, playCount INTEGER DEFAULT 0,"
                + " playSpeed INTEGER DEFAULT 0, filmActor TEXT, filmDirector TEXT, isFinished INTEGER DEFAULT 0,"
                + " buildStatus INTEGER DEFAULT 0, buildProgress TEXT, isDownload TEXT DEFAULT '0',"
                + " isUpload INTEGER DEFAULT 0, isDeleted TEXT DEFAULT '0', addTime TEXT,"
                + " localUpdateId INTEGER DEFAULT 0, parentFilmId TEXT, filmTemplateUse TEXT,"
                + " purchStatus INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmElement (filmElementId TEXT PRIMARY KEY, filmId TEXT DEFAULT '',"
                + " userId TEXT, mediaType TEXT, mediaOriginalFile TEXT, addTime TEXT, isUpload INTEGER DEFAULT 0,"
                + " mediaTakeTime TEXT, mediaWidth TEXT, mediaHeight TEXT, mediaLength TEXT,"
                + " originalFilePath TEXT DEFAULT '', origId INTEGER DEFAULT 0, filmElementFileSize TEXT DEFAULT '')");
        // UNIQUE(userId, tableName) lets the replace in DBUtil.updateSyncId overwrite the single
        // cursor for a user and table instead of adding a second row.
        db.execSQL("CREATE TABLE IF NOT EXISTS syncId (userId TEXT, tableName TEXT, serverUpdateId INTEGER DEFAULT 0,"
                + " UNIQUE(userId, tableName))");
        db.execSQL("CREATE TABLE IF NOT EXISTS note (noteId TEXT PRIMARY KEY, noteType TEXT, noteContent TEXT,"
                + " isDeleted TEXT DEFAULT '0', addTime TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmTemplateType (filmTemplateTypeId TEXT PRIMARY KEY,"
                + " filmTemplateTypeName TEXT, orderBy INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0,"
                + " filmTemplateOrderBy TEXT, filmTemplateUse TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmMusicClass (filmMusicClassId TEXT PRIMARY KEY,"
                + " filmMusicClassName TEXT, orderBy INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmTemplate (filmTemplateId TEXT PRIMARY KEY, filmTemplateTypeId TEXT,"
                + " filmTemplateName TEXT, filmTemplateDesc TEXT, filmTemplateElementJson TEXT,"
                + " filmTemplateVersion TEXT, isDownload INTEGER DEFAULT 0, filmMusicId TEXT,"
                + " orderBy INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0, filmMusicJson TEXT,"
                + " filmTemplateMusicClassJson TEXT, filmTemplateUse TEXT, filmTemplateScore TEXT,"
                + " filmTemplateFlag TEXT DEFAULT '0')");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmMusic (filmMusicId TEXT PRIMARY KEY, userId TEXT,"
                + " filmMusicName TEXT, filmMusicType TEXT, filmMusicNamePinYin TEXT, filmMusicLength TEXT,"
                + " filmMusicSinger TEXT, filmMusicAlbum TEXT, originalFilePath TEXT,"
                + " localUpdateId INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmMusicBySearch (filmMusicId TEXT PRIMARY KEY, filmMusicName TEXT,"
                + " filmMusicLength TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS filmTemplateMusicClass (filmTemplateMusicClassId TEXT PRIMARY KEY,"
                + " filmTemplateMusicClassName TEXT, filmMusicJson TEXT)");
        // This table has no primary key, so UNIQUE(TVDeviceId, userId) keeps one row per TV and
        // user. DBUtil.addTVMatchAPP updates first and inserts only when no row changed.
        db.execSQL("CREATE TABLE IF NOT EXISTS TVMatchAPP (TVDeviceId TEXT, userId TEXT, TVDeviceAlias TEXT,"
                + " matchStatus INTEGER DEFAULT 0, isDeleted TEXT DEFAULT '0', UNIQUE(TVDeviceId, userId))");
        // The user table's localUpdateId shares one counter with the film table: DBUtil takes the
        // maximum over both, giving even values to user changes and odd values to film changes.
        db.execSQL("CREATE TABLE IF NOT EXISTS user (userId TEXT PRIMARY KEY, nickName TEXT, sex TEXT, userVIP TEXT,"
                + " localUpdateId INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE IF NOT EXISTS localAuthorize (id TEXT PRIMARY KEY, setupId TEXT,"
                + " localUpdateId INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops everything first so that onCreate rebuilds every table with the current columns.
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }
}
