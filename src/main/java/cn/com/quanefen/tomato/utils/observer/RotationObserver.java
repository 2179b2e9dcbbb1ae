package cn.com.quanefen.tomato.utils.observer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

/**
 * 监听系统"自动旋转屏幕"设置的变化
 */
public class RotationObserver extends ContentObserver {

	public interface OnChangeListener {
		void onChange(boolean selfChange);
	}

	private final ContentResolver mResolver;
	private OnChangeListener mListener;

	public RotationObserver(Handler handler, Context context) {
		super(handler);
		mResolver = context.getContentResolver();
	}

	public void setOnChangeListener(OnChangeListener listener) {
		mListener = listener;
	}

	public void startObserver() {
		mResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
	}

	public void stopObserver() {
		mResolver.unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (mListener != null) {
			mListener.onChange(selfChange);
		}
	}
}
