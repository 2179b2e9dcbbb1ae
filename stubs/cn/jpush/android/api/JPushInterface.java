// Stand-in for the JPush SDK entry point: keeps the alias and state it is given, in memory.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static boolean inited;
	private static boolean debugMode;
	private static boolean resumed;
	private static String alias;

	public static void init(Context context) {
		inited = true;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	/** Stores the alias and answers 0 (success) on the main thread. */
	public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
		alias = newAlias;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					callback.gotResult(0, newAlias, null);
				}
			});
		}
	}

	/** The alias last set, or null. */
	public static String getAlias() {
		return alias;
	}

	public static boolean isInited() {
		return inited;
	}

	public static boolean isDebugMode() {
		return debugMode;
	}

	public static boolean isResumed() {
		return resumed;
	}
}
