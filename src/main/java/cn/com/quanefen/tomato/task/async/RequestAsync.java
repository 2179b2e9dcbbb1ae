/*
 * Runs a BaseRequest1 in the background with the first parameter map and gives the returned JSON
 * to the request's callback on the UI thread. When showDialog is set, a non-cancelable
 * LoadingDialog covers the activity for the duration of the call.
 */
package cn.com.quanefen.tomato.task.async;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.Map;

import cn.com.quanefen.tomato.task.async.request.BaseRequest1;
import cn.com.quanefen.tomato.ui.common.base.LoadingDialog;

/** 后台提交参数表,在UI线程把返回的json交给请求的回调;showDialog 时显示加载框 */
public class RequestAsync extends AsyncTask<Map<String, String>, Void, String> {

	private BaseRequest1 mRequest;
	private Activity mActivity;
	private boolean mShowDialog;
	private LoadingDialog mDialog;

	public RequestAsync(BaseRequest1 request, Activity activity) {
		this(request, activity, true);
	}

	public RequestAsync(BaseRequest1 request, Activity activity, boolean showDialog) {
		mRequest = request;
		mActivity = activity;
		mShowDialog = showDialog;
	}

	@Override
	protected void onPreExecute() {
		// A null or finishing activity gets no dialog; RequestLogAsync relies on this by passing
		// null.
		if (mShowDialog && mActivity != null && !mActivity.isFinishing()) {
			mDialog = new LoadingDialog(mActivity, false);
			mDialog.show();
		}
	}

	@Override
	protected String doInBackground(Map<String, String>... params) {
		// Only the first map passed to execute is used.
		return mRequest.request(params[0]);
	}

	@Override
	protected void onPostExecute(String json) {
		// The dialog is closed before the callback runs, so the callback may open its own dialogs.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mRequest.completed(json);
	}
}
