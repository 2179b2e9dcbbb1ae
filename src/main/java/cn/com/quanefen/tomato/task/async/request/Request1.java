package cn.com.quanefen.tomato.task.async.request;

/** 返回原始json字符串的请求回调 */
public interface Request1 extends Request<String> {
}
