/*
 * Passes eleven string arguments, in order, to IssRequest.register and parses the JSON reply into
 * SucRegisterBean.
 */
package cn.com.quanefen.tomato.task.async.request;

import android.util.Log;

import cn.com.quanefen.tomato.model.bean.success.SucRegisterBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest;

public class RegisterRequest extends BaseRequest<SucRegisterBean> {

	private static final String TAG = "RegisterRequest";
	

	public RegisterRequest(Request<SucRegisterBean> request) {
		super(request);
	}

	@Override
	public SucRegisterBean request(String... args) {
		// This check only logs. With fewer than eleven arguments, the indexing below throws
		// ArrayIndexOutOfBoundsException; extra arguments are ignored.
		if (args.length < 11) {
			Log.e(TAG, "param长度不正确");
		}
		
		IssRequest mIssRequest = new IssRequest();
		String json =  mIssRequest.register(args[0], args[1], args[2], args[3], args[4], args[5], args[6], args[7],args[8],args[9],args[10]);
		
		IssJsonToBean<SucRegisterBean> parser = new IssJsonToBean<SucRegisterBean>();
		return parser.parseToBean(json, SucRegisterBean.class);
	}

}
