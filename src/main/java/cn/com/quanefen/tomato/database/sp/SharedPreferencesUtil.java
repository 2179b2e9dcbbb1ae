package cn.com.quanefen.tomato.database.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App flags kept in SharedPreferences: first run, tips already shown, the last "not on WiFi"
 * prompt answer and the photo album length limit.
 */
public class SharedPreferencesUtil {

    private static final String FILE_NAME = "tomato_setting";

    /**
     * Longest photo album film, in seconds, while no other limit is stored.
     */
    private static final int DEFAULT_FILM_PHOTO_ALBUM_MAX_LENGTH = 300;

    private static SharedPreferencesUtil instance;

    private final Context app;
    private final SharedPreferences sp;

    private SharedPreferencesUtil(Context context) {
        app = context.getApplicationContext();
        sp = app.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /** One instance per application (a new process or application gets its own). */
    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new SharedPreferencesUtil(context);
        }
        return instance;
    }

    private void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public boolean isFirstInApp() {
        return sp.getBoolean("isFirstInApp", true);
    }

    public void putIsFirstInApp(boolean value) {
        putBoolean("isFirstInApp", value);
    }

    public boolean showHome8Tips() {
        return sp.getBoolean("showHome8Tips", true);
    }

    public void putShowHome8Tips(boolean value) {
        putBoolean("showHome8Tips", value);
    }

    public boolean showEditTips() {
        return sp.getBoolean("showEditTips", true);
    }

    public void putShowEditTips(boolean value) {
        putBoolean("showEditTips", value);
    }

    public boolean isFirstShowTemplateHelp() {
        return sp.getBoolean("isFirstShowTemplateHelp", true);
    }

    public void putIsFirstShowTemplateHelp(boolean value) {
        putBoolean("isFirstShowTemplateHelp", value);
    }

    public boolean isPromptSwitchTemplate() {
        return sp.getBoolean("isPromptSwitchTemplate", true);
    }

    public void putIsPromptSwitchTemplate(boolean value) {
        putBoolean("isPromptSwitchTemplate", value);
    }

    /**
     * When the user last chose to go on without WiFi and not be asked again (ms).
     */
    public long getPromptTime() {
        return sp.getLong("promptTime", 0);
    }

    public void putPromptTime(long time) {
        sp.edit().putLong("promptTime", time).commit();
    }

    public int getFilmPhotoAlbumMaxLength() {
        return sp.getInt("filmPhotoAlbumMaxLength", DEFAULT_FILM_PHOTO_ALBUM_MAX_LENGTH);
    }
}
