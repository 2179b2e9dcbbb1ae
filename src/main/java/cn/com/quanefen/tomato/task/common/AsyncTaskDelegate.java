/*
 * Callbacks for a task's start, success and failure; BBSLoginTask calls them from the UI thread.
 */
package cn.com.quanefen.tomato.task.common;

import android.os.AsyncTask;

/** 异步任务的回调 */
public interface AsyncTaskDelegate<T> {

	void willStart(AsyncTask<?, ?, ?> task);

	void onSuccess(AsyncTask<?, ?, ?> task, T result);

	void onFailed(AsyncTask<?, ?, ?> task, Throwable ex, String errMsg);
}
