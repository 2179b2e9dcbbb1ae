/*
 * Base class for the app's activities. It shows short toasts, reads the app version, and manages
 * two lazily created dialogs, a loading dialog and a media-scan dialog. Each dialog is created
 * once, reused, and dismissed when the activity is destroyed.
 */
package cn.com.quanefen.tomato.ui.common.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;

/**
 * 所有界面的基类：吐司、加载框、扫描框、版本号
 */
public class BaseActivity extends FragmentActivity {

	private LoadingDialog loadingDialog;
	private ProgressDialog scanDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public String s(int resId) {
		return getString(resId);
	}

	/** 当前应用版本号，取不到时为null */
	public String getAppVer() {
		return PhoneInfo.getAppVersion(this);
	}

	public void showProgressDialog() {
		// A dialog is never shown over a finishing activity, whose window may already be going
		// away.
		if (isFinishing()) return;
		// The same non-cancelable dialog is reused, so repeated calls show at most one.
		if (loadingDialog == null) loadingDialog = new LoadingDialog(this, false);
		if (!loadingDialog.isShowing()) loadingDialog.show();
	}

	public void dismissProgressDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
	}

	/** 扫描媒体文件时的提示框 */
	public void showScanDialog() {
		if (isFinishing()) return;
		if (scanDialog == null) {
			scanDialog = new ProgressDialog(this);
			scanDialog.setMessage(getString(R.string.uicommon_scanning));
			// The user can't dismiss this dialog; only dismissScanDialog closes it.
			scanDialog.setCancelable(false);
		}
		if (!scanDialog.isShowing()) scanDialog.show();
	}

	public void dismissScanDialog() {
		if (scanDialog != null && scanDialog.isShowing()) scanDialog.dismiss();
	}

	@Override
	protected void onDestroy() {
		// Open dialogs are closed before the activity goes, so no dialog window outlives it.
		dismissProgressDialog();
		dismissScanDialog();
		super.onDestroy();
	}
}
