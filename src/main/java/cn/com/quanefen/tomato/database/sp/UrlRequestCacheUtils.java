package cn.com.quanefen.tomato.database.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Cached answers of the square list requests and the time they were last fetched.
 */
public class UrlRequestCacheUtils {

    private static final String FILE_NAME = "url_request_cache";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Drops every cached answer, so the lists load from the server again.
     */
    public static void clearUrlRequestCacheInfo(Context context) {
        sp(context).edit().clear().commit();
    }

    public static void setUrlRequestLastTime(Context context, long time) {
        sp(context).edit().putLong("lastTime", time).commit();
    }
}
