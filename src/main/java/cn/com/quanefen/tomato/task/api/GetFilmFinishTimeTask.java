/*
 * Fetches a film's finish time off the main thread. start stores the context and film id and
 * executes the task; doInBackground calls IssRequest and parses the JSON into
 * SucFilmFinishTimeBean; the delegate is told before the run starts and again with the outcome on
 * the main thread.
 */
package cn.com.quanefen.tomato.task.api;

import android.content.Context;
import android.os.AsyncTask;

import cn.com.quanefen.tomato.model.bean.success.SucFilmFinishTimeBean;
import cn.com.quanefen.tomato.task.common.AsyncTaskDelegate;
import cn.com.quanefen.tomato.task.common.AsyncTaskResult;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest;

/**
 请求任务管理器
 */
public class GetFilmFinishTimeTask extends AsyncTask<String, Void, AsyncTaskResult<SucFilmFinishTimeBean>> {

	private AsyncTaskDelegate<SucFilmFinishTimeBean> mDelegate;
	private Context mContext;
	private String filmId;
	private SucFilmFinishTimeBean mSucFilmFinishTimeBean;

	public GetFilmFinishTimeTask(AsyncTaskDelegate<SucFilmFinishTimeBean> delegate) {
		super();
		mDelegate = delegate;
	}
	
 	@Override
	protected void onPreExecute() {
		mDelegate.willStart(this);
	}

	/**
	 * Call this instead of execute, because doInBackground reads mContext and filmId and ignores
	 * its varargs. Like any AsyncTask, an instance can be executed only once.
	 */
	public void start(Context c,String filmid) {
		mContext = c;
		filmId = filmid;
		execute();
	}
 
	@Override
	protected AsyncTaskResult<SucFilmFinishTimeBean> doInBackground(String... args) {
			IssRequest mIssRequest = new IssRequest();
			String json  = mIssRequest.getFilmFinishTime(PhoneInfo.getAppVersion(mContext), "", filmId);
			
			//数据解析
			IssJsonToBean<SucFilmFinishTimeBean> parser = new IssJsonToBean<SucFilmFinishTimeBean>();
			mSucFilmFinishTimeBean = parser.parseToBean(json, SucFilmFinishTimeBean.class);
			
			// No exception is caught in this method, so any failure in the request or the parsing
			// propagates instead of being wrapped as an error result.
			return AsyncTaskResult.createNormalResult(mSucFilmFinishTimeBean);
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResult<SucFilmFinishTimeBean> result) {
		if (result.isError()) {
			// error
			mDelegate.onFailed(this, result.getThrowable(), result.getErrorMsg());
		} else {
			// success
			mDelegate.onSuccess(this, result.getContent());
		}
	}

}
