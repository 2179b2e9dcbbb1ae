/*
 * Base AsyncTask that shows a dialog while the background work runs and dismisses it on completion
 * or cancellation. Cancelling the dialog cancels the task. Subclasses that override onPostExecute
 * or onCancelled must call super, or the dialog stays up.
 */
package cn.com.quanefen.tomato.utils.network.iss.httpclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import cn.com.quanefen.tomato.ui.common.base.LoadingDialog;

/** 执行期间显示加载框的 AsyncTask;dialog 为 null 时用 LoadingDialog */
public abstract class IssAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

	protected Activity mActivity;
	private Dialog mDialog;
	private boolean mShowDialog;

	public IssAsyncTask(Activity activity, Dialog dialog, boolean showDialog, boolean cancelable) {
		mActivity = activity;
		mShowDialog = showDialog;
		mDialog = dialog;
		// A LoadingDialog is built only when a dialog is wanted, none was given and an activity
		// exists.
		if (showDialog && mDialog == null && activity != null) {
			mDialog = new LoadingDialog(activity, cancelable);
		}
		if (mDialog != null) {
			mDialog.setCancelable(cancelable);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// Passing true interrupts the worker thread; the task then ends through
					// onCancelled, which dismisses the dialog.
					cancel(true);
				}
			});
		}
	}

	@Override
	protected void onPreExecute() {
		// The dialog is not shown once the activity is finishing.
		if (mShowDialog && mDialog != null && !mActivity.isFinishing()) {
			mDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		dismiss();
	}

	@Override
	protected void onCancelled() {
		dismiss();
	}

	private void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}
}
