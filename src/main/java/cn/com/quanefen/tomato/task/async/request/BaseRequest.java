/*
 * Pairs a background request method with a callback that receives its result.
 */
package cn.com.quanefen.tomato.task.async.request;

/** 请求基类:request在后台执行,结果交给回调 */
public abstract class BaseRequest<T> {

	protected Request<T> mRequest;

	public BaseRequest(Request<T> request) {
		mRequest = request;
	}

	/**
	 * Called on the background thread; its return value is later given to completed.
	 */
	public abstract T request(String... args);

	/** 把结果交给回调 */
	public void completed(T result) {
		// A null callback is allowed; the result is then dropped.
		if (mRequest != null) {
			mRequest.requestCompleted(result);
		}
	}
}
