/*
 * A RequestAsync with no activity and no loading dialog, for requests that show nothing on screen.
 */
package cn.com.quanefen.tomato.task.async;

import cn.com.quanefen.tomato.task.async.request.BaseRequest1;

/** 不显示界面的请求(发送日志等) */
public class RequestLogAsync extends RequestAsync {

	public RequestLogAsync(BaseRequest1 request) {
		super(request, null, false);
	}
}
