/*
 * A request whose parameters are a map and whose answer is a JSON string. Flat key and value
 * arguments are turned into that map.
 */
package cn.com.quanefen.tomato.task.async.request;

import java.util.LinkedHashMap;
import java.util.Map;

/** 以参数表(m/c/a及其它字段)提交、返回json字符串的请求 */
public abstract class BaseRequest1 extends BaseRequest<String> {

	public BaseRequest1(Request1 request) {
		super(request);
	}

	public abstract String request(Map<String, String> params);

	/** args 为 键,值,键,值... */
	@Override
	public String request(String... args) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// For example, ("m","bbs","a") gives only m=bbs: a trailing key with no value is dropped.
		// LinkedHashMap keeps the keys in the order given.
		for (int i = 0; i + 1 < args.length; i += 2) {
			params.put(args[i], args[i + 1]);
		}
		return request(params);
	}
}
