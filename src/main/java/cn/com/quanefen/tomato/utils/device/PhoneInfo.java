/*
 * Collects device and app details for other code to send or log. The OS string, release and model
 * are read once from Build when the class loads, and DEVICE_TOKEN is a mutable static. The getters
 * read the app's version name from the package manager and the setup id from the local authorize
 * record in DBUtil; when neither can be read they return an empty string rather than null.
 */
package cn.com.quanefen.tomato.utils.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.LocalAuthorizeBean;

/**
 * 手机信息: 系统版本、机型、应用版本、安装id
 */
public class PhoneInfo {

	/** 系统版本, 作为请求参数APPOS发送 */
	public static final String OS_VERSION = "Android" + Build.VERSION.RELEASE;
	/** Android系统版本号 */
	public static final String ANDROID_OS_VERSION = Build.VERSION.RELEASE;
	/** 机型 */
	public static final String MODEL = Build.MODEL;
	/** 推送设备标识: 推送按别名(JPush alias)绑定, 所以这里不带设备token */
	public static String DEVICE_TOKEN = "";

	/** 应用版本名, 取不到时为"" */
	public static String getAppVersion(Context context) {
		try {
			// Flag 0 asks for no extra package details; any exception, such as a package-not-found
			// error, falls through to "".
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	/** 本机安装id(启动页写入的本地授权记录), 没有时为"" */
	public static String getSetupId(Context context) {
		LocalAuthorizeBean bean = DBUtil.getLocalAuthorize(context);
		// A missing record and a record without a setup id both map to "", so callers never
		// receive null.
		if (bean == null || bean.setupId == null) {
			return "";
		}
		return bean.setupId;
	}

	/** 隐藏软键盘 */
	public static void hideSoftInput(Activity activity) {
		View view = activity.getCurrentFocus();
		// With no focused view, the decor view's window token is used, so the keyboard can still
		// be hidden.
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
