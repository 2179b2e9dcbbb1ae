/*
 * Callback that receives a finished request's result; RequestAsync calls it on the UI thread.
 */
package cn.com.quanefen.tomato.task.async.request;

/** 请求完成的回调,在UI线程调用 */
public interface Request<T> {
	void requestCompleted(T result);
}
