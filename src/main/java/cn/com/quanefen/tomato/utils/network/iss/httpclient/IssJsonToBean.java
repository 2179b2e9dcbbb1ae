/*
 * Maps a JSON string onto an instance of clazz with Gson, returning null for null input or a parse
 * error.
 */
package cn.com.quanefen.tomato.utils.network.iss.httpclient;

import com.google.gson.Gson;

/** json 转成 bean,字段名即json的键;解析失败返回null */
public class IssJsonToBean<T> {

	public T parseToBean(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			// Gson also returns null for empty input, so callers must null-check even without an
			// exception.
			return new Gson().fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
