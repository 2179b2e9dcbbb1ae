// Stand-in for the Umeng Social SDK entry point: answers as a phone without the platforms' apps.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {

	private static final int ACTION_AUTHORIZE = 0;
	private static final int ACTION_GET_PROFILE = 2;

	private static UMShareAPI instance;
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private UMShareAPI() {
	}

	public static synchronized UMShareAPI get(Context context) {
		if (instance == null) {
			instance = new UMShareAPI();
		}
		return instance;
	}

	/** No platform app is installed on this stand-in. */
	public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
		return false;
	}

	public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		failAuth(platform, ACTION_AUTHORIZE, listener);
	}

	public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
		failAuth(platform, ACTION_GET_PROFILE, listener);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// No platform screen is ever started here, so no sign-in or share waits for a result.
	}

	/** Why a platform cannot be used: its keys are missing, or its app is not installed. */
	static Throwable unavailable(SHARE_MEDIA platform) {
		if (platform == null) {
			return new IllegalArgumentException("no platform given");
		}
		if (PlatformConfig.getKeys(platform) == null) {
			return new IllegalStateException(platform + " is not configured");
		}
		return new IllegalStateException(platform + " app is not installed");
	}

	static void post(Runnable r) {
		MAIN.post(r);
	}

	private void failAuth(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		post(new Runnable() {
			public void run() {
				listener.onError(platform, action, unavailable(platform));
			}
		});
	}
}
