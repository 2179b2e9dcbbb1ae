/*
 * Keeps one shared Toast, so a new message replaces the text of the one already showing instead of
 * queueing behind it.
 */
package cn.com.quanefen.tomato.utils.message;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局唯一的Toast, 新消息替换正在显示的消息
 */
public class ToastAlone {

	private static Toast sToast;

	public static Toast makeText(Context context, String text, int duration) {
		if (sToast == null) {
			// The application context is used because the shared toast outlives the calling
			// screen.
			sToast = Toast.makeText(context.getApplicationContext(), text, duration);
		} else {
			// Reuse updates text and duration in place; later calls ignore their context.
			sToast.setText(text);
			sToast.setDuration(duration);
		}
		return sToast;
	}

	public static void showToast(Context context, String text, int duration) {
		makeText(context, text, duration).show();
	}

	public static void showToast(Context context, int resId, int duration) {
		showToast(context, context.getString(resId), duration);
	}
}
