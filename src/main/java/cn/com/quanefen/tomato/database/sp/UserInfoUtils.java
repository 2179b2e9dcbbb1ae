package cn.com.quanefen.tomato.database.sp;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.bean.success.UserBean;

/**
 * The current user kept in SharedPreferences ("user_info"). A user with a nickname is a signed-in
 * account; a bare id is the anonymous user made on first start.
 */
public class UserInfoUtils {

    private static final String FILE_NAME = "user_info";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "" when no user is stored.
     */
    public static String getUserId(Context context) {
        return sp(context).getString("userId", "");
    }

    public static String getToken(Context context) {
        return sp(context).getString("token", "");
    }

    public static String getNickName(Context context) {
        return sp(context).getString("nickName", "");
    }

    /**
     * True after the user signed out and before the next sign-in.
     */
    public static boolean getLogoutFlag(Context context) {
        return sp(context).getBoolean("logoutFlag", false);
    }

    public static boolean saveUserInfo(Context context, SucLoginBean loginBean) {
        if (loginBean == null || loginBean.getUserBean() == null) {
            return false;
        }
        return saveUserInfo(context, loginBean.getUserBean());
    }

    /**
     * Stores the fields the bean carries and keeps the stored ones it leaves null, so a partial
     * update (nickname, sex, VIP from the sync) keeps the id and token. Saving a user id clears
     * the logout flag; a different id first replaces everything stored.
     */
    public static boolean saveUserInfo(Context context, UserBean user) {
        SharedPreferences sp = sp(context);
        SharedPreferences.Editor editor = sp.edit();
        if (user.getUserId() != null) {
            if (!user.getUserId().equals(sp.getString("userId", ""))) {
                editor.clear();
            }
            editor.putString("userId", user.getUserId());
            editor.putBoolean("logoutFlag", false);
        }
        putIfSet(editor, "userAccount", user.getUserAccount());
        putIfSet(editor, "userAccountType", user.getUserAccountType());
        putIfSet(editor, "nickName", user.getNickName());
        putIfSet(editor, "sex", user.getSex());
        putIfSet(editor, "userVIP", user.getUserVIP());
        putIfSet(editor, "token", user.getToken());
        return editor.commit();
    }

    private static void putIfSet(SharedPreferences.Editor editor, String key, String value) {
        if (value != null) {
            editor.putString(key, value);
        }
    }
}
