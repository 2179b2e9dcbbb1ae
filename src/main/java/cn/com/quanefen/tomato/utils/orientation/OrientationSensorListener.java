package cn.com.quanefen.tomato.utils.orientation;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * 由加速度传感器算出手机的朝向, 把对应的屏幕方向交给ChangeOrientationHandler
 */
public class OrientationSensorListener implements SensorEventListener {

	private static final int NONE = Integer.MIN_VALUE;

	private final ChangeOrientationHandler mHandler;
	private final Activity mActivity;
	/** 系统关闭自动旋转时锁定 */
	private boolean mLock;
	/** 手动切换全屏时的方向: 手机还停在这个朝向时不跟随传感器 */
	private int mLockOnceOrientation = NONE;

	public OrientationSensorListener(ChangeOrientationHandler handler, Activity activity) {
		mHandler = handler;
		mActivity = activity;
	}

	public void setLock(boolean lock) {
		mLock = lock;
	}

	/** 手动切换方向前调用, 直到手机转到别的朝向前忽略传感器 */
	public void lockOnce(int currentRequestedOrientation) {
		mLockOnceOrientation = currentRequestedOrientation;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (mLock) {
			return;
		}
		float x = -event.values[0];
		float y = -event.values[1];
		float z = -event.values[2];
		// 手机接近水平放置时朝向不可靠
		if (4 * (x * x + y * y) < z * z) {
			return;
		}
		int degree = 90 - Math.round((float) Math.toDegrees(Math.atan2(-y, x)));
		while (degree >= 360) degree -= 360;
		while (degree < 0) degree += 360;

		int target;
		if (degree >= 315 || degree < 45) {
			target = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		} else if (degree < 135) {
			target = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		} else if (degree >= 225) {
			target = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		} else {
			return; // 倒置时不处理
		}
		if (mLockOnceOrientation != NONE) {
			if (isLandscape(target) == isLandscape(mLockOnceOrientation)) {
				return;
			}
			mLockOnceOrientation = NONE;
		}
		if (mActivity.getRequestedOrientation() != target) {
			mHandler.removeMessages();
			mHandler.obtainMessage(ChangeOrientationHandler.MSG_CHANGE_ORIENTATION, target, 0).sendToTarget();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static boolean isLandscape(int orientation) {
		return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
				|| orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
	}
}
