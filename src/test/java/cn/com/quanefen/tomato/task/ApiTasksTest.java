/*
 * Calls API tasks and requests directly against the local AppServer, which setUp starts and
 * tearDown stops around each test. The tests cover a finish-time task that reports through its
 * delegate, head-image loading from disk or from the server, and a registration followed by a
 * login. Results are collected on a list or on views and waited for with Launch.waitFor, since the
 * tasks answer on other threads.
 */
package cn.com.quanefen.tomato.task;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.model.bean.success.SucFilmFinishTimeBean;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.bean.success.SucRegisterBean;
import cn.com.quanefen.tomato.task.api.GetFilmFinishTimeTask;
import cn.com.quanefen.tomato.task.async.LoadHeadImgAsync;
import cn.com.quanefen.tomato.task.async.request.RegisterRequest;
import cn.com.quanefen.tomato.task.common.AsyncTaskDelegate;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.network.upload.BCSUtils;

import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The API tasks against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiTasksTest {
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppServer.start();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	@Test
	public void finishTimeTaskTellsItsDelegate() throws Exception {
		// Uploads film f1 for u1 first, so the finish-time request for f1 has a film to report on;
		// the empty and zero arguments fill the upload's other fields.
		new IssRequest().uploadFilm("1.0", "", "u1", "f1", "u1", "", "春游", "1", "-1", "0", "T001", "", "0", "0", "", "",
				"0", "", "0", "0", "");
		final List<Object> told = new ArrayList<Object>();
		// Each callback appends to told, so the order and count of entries show what the tasks
		// reported.
		AsyncTaskDelegate<SucFilmFinishTimeBean> delegate = new AsyncTaskDelegate<SucFilmFinishTimeBean>() {
			public void willStart(AsyncTask<?, ?, ?> task) {
				told.add("start");
			}

			public void onSuccess(AsyncTask<?, ?, ?> task, SucFilmFinishTimeBean result) {
				told.add(result);
			}

			public void onFailed(AsyncTask<?, ?, ?> task, Throwable ex, String errMsg) {
				told.add(errMsg);
			}
		};
		new GetFilmFinishTimeTask(delegate).start(app, "f1");
		new GetFilmFinishTimeTask(delegate).start(app, "nofilm");
		// Two tasks, each giving a start and a result, make four entries.
		waitFor(() -> told.size() == 4);
		assertEquals("start", told.get(0));
		// Index 2 holds the f1 result: build status 0 and a finish time above 0.
		SucFilmFinishTimeBean building = (SucFilmFinishTimeBean) told.get(2);
		assertEquals(1, building.getResult());
		assertEquals(0, building.buildStatus);
		assertTrue(Long.parseLong(building.finishTime) > 0);
		// The unknown film still arrives through onSuccess, as a bean with result 0 and the
		// server's message, not through onFailed.
		assertEquals(0, ((SucFilmFinishTimeBean) told.get(3)).getResult());
		assertEquals("影片不存在", ((SucFilmFinishTimeBean) told.get(3)).getMessage());
	}

	@Test
	public void headImageShowsTheStoredFileOrFetchesAMissingOne() throws Exception {
		AppConstant.currentUserId = "u1";
		// jpeg writes a real 8x8 JPEG, so the loader can decode it.
		File upload = jpeg(new File(app.getCacheDir(), "up.jpg"));
		// a GET first: it drops a kept-alive connection to the previous test's server (a PUT would not retry)
		new URL(AppConstant.getHeadImgUrl("u1")).openConnection().getHeaderField(0);
		// Uploads under the key u1/u1.jpg, the object that getHeadImgUrl("u1") names.
		assertTrue(BCSUtils.getInstance(app).BCSUploadFile("u1/u1.jpg", upload, app, "u1"));
		final ImageView fetched = new ImageView(app);
		File local = new File(AppConstant.DIR_HEAD_IMG + "u1.jpgz");
		// Deleted so that nothing is on disk and the loader has to fetch from the server.
		local.delete();
		new LoadHeadImgAsync(fetched).execute(local.getPath());
		// a stored head image shows even where the server has none
		final ImageView stored = new ImageView(app);
		File own = jpeg(new File(AppConstant.DIR_HEAD_IMG + "u2.jpgz"));
		new LoadHeadImgAsync(stored).execute(own.getPath());
		waitFor(() -> fetched.getDrawable() != null && stored.getDrawable() != null);
		// The fetch also saved the image at the local path.
		assertTrue(local.isFile());
	}

	@Test
	public void registerRequestKeepsTheAnonymousIdAndRefusesATakenAccount() throws Exception {
		SucRegisterBean ok = new RegisterRequest(null).request("1.0", "anon-1", "mobile", "13900000001", "pw5", "", "番茄",
				"1", "A", "", "setup");
		assertEquals(1, ok.getResult());
		// Registering the same account with a different anonymous id is refused with result 0 and
		// the server's message.
		SucRegisterBean taken = new RegisterRequest(null).request("1.0", "anon-2", "mobile", "13900000001", "pw6", "",
				"番茄", "1", "A", "", "setup");
		assertEquals(0, taken.getResult());
		assertEquals("该账号已被注册", taken.getMessage());
		// The login is posted directly with its m, c and a parameters; the password must match
		// pw5, as registered.
		Map<String, String> login = new HashMap<String, String>();
		login.put("m", "register");
		login.put("c", "api");
		login.put("a", "login");
		login.put("userAccountType", "mobile");
		login.put("userAccount", "13900000001");
		login.put("password", "pw5");
		SucLoginBean in = new IssJsonToBean<SucLoginBean>().parseToBean(IssRequest1.post(login), SucLoginBean.class);
		assertEquals(1, in.getResult());
		// The login returns the first registration's anonymous id, anon-1, not anon-2.
		assertEquals("anon-1", in.getUserBean().getUserId());
		assertEquals("番茄", in.getUserBean().getNickName());
	}

	static File jpeg(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		// Compresses an empty 8x8 ARGB bitmap at quality 90.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}
}
