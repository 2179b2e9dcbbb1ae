/*
 * Binds a push alias to this device. When the result code is 6002, the bind is retried on the main
 * thread after one minute, again each time that code comes back. Any other result code ends the
 * attempts.
 */
package cn.com.quanefen.tomato.ui.common.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

/**
 * 推送别名绑定，超时(6002)时一分钟后重试
 */
public class PushUtil {

	private static final int CODE_TIMEOUT = 6002;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void setAlias(final Context context, final String alias) {
		// The retry keeps only the application context, so a pending retry holds no activity.
		final Context appContext = context.getApplicationContext();
		JPushInterface.setAlias(appContext, alias, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String resultAlias, Set<String> tags) {
				// Only 6002 leads to a retry; success and any other error are not acted on.
				if (code == CODE_TIMEOUT) {
					handler.postDelayed(new Runnable() {
						public void run() {
							setAlias(appContext, alias);
						}
					}, 60 * 1000);
				}
			}
		});
	}
}
