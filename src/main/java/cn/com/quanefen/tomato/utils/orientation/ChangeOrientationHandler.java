package cn.com.quanefen.tomato.utils.orientation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 收到传感器给出的方向后, 设置界面的请求方向
 */
public class ChangeOrientationHandler extends Handler {

	static final int MSG_CHANGE_ORIENTATION = 888;

	private final WeakReference<Activity> mActivity;

	public ChangeOrientationHandler(Activity activity) {
		super(Looper.getMainLooper());
		mActivity = new WeakReference<Activity>(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		Activity activity = mActivity.get();
		if (msg.what != MSG_CHANGE_ORIENTATION || activity == null || activity.isFinishing()) {
			return;
		}
		if (activity.getRequestedOrientation() != msg.arg1) {
			activity.setRequestedOrientation(msg.arg1);
		}
	}

	/** 清除还没处理的方向消息 */
	public void removeMessages() {
		removeMessages(MSG_CHANGE_ORIENTATION);
	}
}
