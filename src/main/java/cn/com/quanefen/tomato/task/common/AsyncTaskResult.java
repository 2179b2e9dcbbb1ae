/*
 * Holds either a task's content or its error: createNormalResult sets only content, and
 * createErrorResult sets only the throwable and message.
 */
package cn.com.quanefen.tomato.task.common;

/** 异步任务的结果:内容或错误 */
public class AsyncTaskResult<T> {

	private T content;
	private Throwable throwable;
	private String errorMsg;

	public static <T> AsyncTaskResult<T> createNormalResult(T content) {
		AsyncTaskResult<T> result = new AsyncTaskResult<T>();
		result.content = content;
		return result;
	}

	public static <T> AsyncTaskResult<T> createErrorResult(Throwable throwable, String errorMsg) {
		AsyncTaskResult<T> result = new AsyncTaskResult<T>();
		result.throwable = throwable;
		result.errorMsg = errorMsg;
		return result;
	}

	public boolean isError() {
		// An error is any result with a throwable or a message. A normal result with null content
		// still counts as success.
		return throwable != null || errorMsg != null;
	}

	public T getContent() {
		return content;
	}

	public Throwable getThrowable() {
		return throwable;
	}

	public String getErrorMsg() {
		return errorMsg;
	}
}
