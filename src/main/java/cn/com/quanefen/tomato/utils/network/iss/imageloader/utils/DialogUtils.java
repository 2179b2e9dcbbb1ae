package cn.com.quanefen.tomato.utils.network.iss.imageloader.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.com.quanefen.tomato.R;

/** 提示对话框 */
public class DialogUtils {

	private static final DialogInterface.OnClickListener DISMISS = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/** 只有"确定"按钮的提示 */
	public static void showDialog(Context context, String message) {
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.sure, DISMISS).show();
	}

	/** 非WiFi提示:继续(POSITIVE)、取消(NEGATIVE)、今天不再提醒(NEUTRAL) */
	public static void showDialog(Context context, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(R.string.prompt).setMessage(message)
				.setPositiveButton(R.string.net_go_on, listener)
				.setNeutralButton(R.string.net_no_prompt_today, listener)
				.setNegativeButton(R.string.cancel, listener).show();
	}

	/** listener 只响应确定按钮;showCancel 为 true 时另有只关闭对话框的取消按钮 */
	public static void showDialog(Context context, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener listener, boolean showCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, listener);
		if (showCancel && negativeText != null) {
			builder.setNegativeButton(negativeText, DISMISS);
		}
		builder.show();
	}

	/** listener 同时响应确定和取消按钮 */
	public static void showDialog(Context context, String title, String message, String positiveText,
			String negativeText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, listener).setNegativeButton(negativeText, listener).show();
	}

	/** 三个按钮,listener 响应全部 */
	public static void showDialog(Context context, String title, String message, String positiveText,
			String neutralText, String negativeText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(positiveText, listener).setNeutralButton(neutralText, listener)
				.setNegativeButton(negativeText, listener).show();
	}
}
