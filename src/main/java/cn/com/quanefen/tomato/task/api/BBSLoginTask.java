/*
 * Signs the current user in to the forum and passes the forum's session cookies to the WebView
 * cookie store. The request runs in the background with the app version, OS, stored token, current
 * user id and the given cid. Set-Cookie values are gathered into a list during the request, then
 * written to the CookieManager on the UI thread before the delegate hears of success. A non-200
 * status or any exception goes to the delegate's onFailed instead.
 */
package cn.com.quanefen.tomato.task.api;

import android.content.Context;
import android.os.AsyncTask;
import android.webkit.CookieManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.task.common.AsyncTaskDelegate;
import cn.com.quanefen.tomato.task.common.AsyncTaskResult;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;

/**
 论坛登录:服务器返回的 cookie 交给 WebView,成功时返回 HTTP 状态码
 */
public class BBSLoginTask extends AsyncTask<String, Void, AsyncTaskResult<String>> {

	private AsyncTaskDelegate<String> mDelegate;
	private Context mContext;
	/**
	 * Filled in doInBackground and read in onPostExecute; AsyncTask orders these two steps, so the
	 * list needs no locking.
	 */
	private List<String> cookies = new ArrayList<String>();

	public BBSLoginTask(AsyncTaskDelegate<String> delegate) {
		super();
		mDelegate = delegate;
	}

	/**
	 * Use this method instead of execute, because doInBackground needs the mContext that is set
	 * here.
	 */
	public void start(Context c, String cid) {
		mContext = c;
		execute(cid);
	}

	@Override
	protected void onPreExecute() {
		mDelegate.willStart(this);
	}

	@Override
	protected AsyncTaskResult<String> doInBackground(String... args) {
		// m=bbs c=api a=login: APPVer APPOS token currentUserId cid (answer: Set-Cookie headers of the forum session)
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "bbs");
		params.put("c", "api");
		params.put("a", "login");
		params.put("APPVer", PhoneInfo.getAppVersion(mContext));
		params.put("APPOS", PhoneInfo.OS_VERSION);
		params.put("token", UserInfoUtils.getToken(mContext));
		params.put("currentUserId", AppConstant.currentUserId);
		params.put("cid", args[0]);
		HttpURLConnection conn = null;
		try {
			conn = IssRequest1.send(params);
			int status = conn.getResponseCode();
			// For example, a 404 gives an error result with the message "HttpStatus:404" and no
			// throwable.
			if (status != HttpURLConnection.HTTP_OK) {
				return AsyncTaskResult.createErrorResult(null, "HttpStatus:" + status);
			}
			// 头的名字不分大小写
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					cookies.addAll(header.getValue());
				}
			}
			// The success content is the status code as text, which at this point is always "200".
			return AsyncTaskResult.createNormalResult(String.valueOf(status));
		} catch (Exception e) {
			return AsyncTaskResult.createErrorResult(e, e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(AsyncTaskResult<String> result) {
		if (result.isError()) {
			mDelegate.onFailed(this, result.getThrowable(), result.getErrorMsg());
		} else {
			// Cookies are written here on the UI thread, after the background request has
			// finished.
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			for (String cookie : cookies) {
				// Each cookie is stored under SERVER_URL, so WebView pages loaded from that server
				// carry the forum session.
				cookieManager.setCookie(AppConstant.SERVER_URL, cookie);
			}
			// Writes the cookies to storage at once, instead of waiting for the store's own write.
			cookieManager.flush();
			mDelegate.onSuccess(this, result.getContent());
		}
	}
}
