package cn.com.quanefen.tomato.ui.film.film_detail;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import org.junit.*;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.util.*;

import cn.com.quanefen.tomato.*;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.*;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.success.UserBean;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.ui.launch.MainActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.*;
import cn.com.quanefen.tomato.utils.network.upload.BCSUtils;
import server.TomatoServer;

import static cn.com.quanefen.tomato.Launch.idle;
import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.robolectric.Shadows.shadowOf;

/** Base of the film detail tests: films on the server stand-in and in the app's database, the way in from my films. */
public abstract class Rig {
	public static final String ME = "u1", OTHER = "u2";
	static final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();
	static TomatoServer server;
	public static Activity home;

	@Before
	public void startServer() throws Exception {
		System.setProperty("tomato.server.renderMs", "10");
		server = AppServer.start();
	}

	@After
	public void stopAll() {
		for (ActivityController<?> c : opened)
			if (!c.get().isDestroyed())
				c.pause().stop().destroy();
		opened.clear();
		AppServer.stop();
	}

	/** A stored user: with a nickname the app takes as logged in, without one the anonymous user of the first start. */
	public static void user(String userId, boolean loggedIn) {
		UserBean user = new UserBean(userId);
		user.setNickName(loggedIn ? "用户" + userId : null);
		UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		AppConstant.currentUserId = userId;
		AppLication.getInstance().setLogin(loggedIn);
	}

	public static void signIn(String userId) {
		user(userId, true);
	}

	/** A built film of userId on the server, on the square if asked, and in the app's database if it is mine. */
	public static String film(String userId, String name, String templateId, boolean onSquare) {
		FilmBean film = new FilmBean();
		film.filmId = UUID.randomUUID().toString();
		film.filmMakeTime = String.valueOf(System.currentTimeMillis());
		new IssRequest().uploadFilm("1.0", "", userId, film.filmId, userId, "{}", name, film.filmMakeTime, "65", "0",
				templateId, "M001", "0", "0", "", "", "0", "setup", "0", "1", "");
		for (int i = 0; i < 100 && !new IssRequest().getFilmFinishTime("1.0", "", film.filmId).contains("\"buildStatus\":1"); i++)
			nap(20);
		if (onSquare)
			call(userId, "square", "shareFilm", "filmId", film.filmId, "filmDesc", "好看");
		if (userId.equals(ME)) {
			film.userId = userId;
			film.filmName = name;
			film.filmElementJson = "{}";
			film.filmLength = "65";
			film.filmTemplateId = templateId;
			film.isFinished = film.buildStatus = 1;
			film.isDeleted = film.isDownload = "0";
			DBUtil.addFilm(RuntimeEnvironment.getApplication(), film);
		}
		return film.filmId;
	}

	/** A w x h picture stored on the server stand-in under key, uploaded as the app uploads. */
	public static void store(String key, int w, int h) throws Exception {
		File f = File.createTempFile("store", ".jpg");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Assert.assertTrue(BCSUtils.getInstance(RuntimeEnvironment.getApplication()).BCSUploadFile(key, f,
				RuntimeEnvironment.getApplication(), key.substring(0, key.indexOf('/'))));
	}

	/** A user's call to the server through the app's own client. */
	public static String call(String userId, String m, String a, String... nameValues) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		p.put("m", m);
		p.put("c", "api");
		p.put("a", a);
		p.put("currentUserId", userId);
		for (int i = 0; i < nameValues.length; i += 2)
			p.put(nameValues[i], nameValues[i + 1]);
		return IssRequest1.post(p);
	}

	public static FilmDetailActivity openFromMyFilms() {
		return loaded(tapMyFilm());
	}

	/** Splash -> home -> tap the first row of my films. */
	public static FilmDetailActivity tapMyFilm() {
		home = track(Launch.nextScreen(track(Robolectric.buildActivity(MainActivity.class).setup())));
		ListView list = (ListView) home.findViewById(R.id.listView);
		View row = list.getAdapter().getView(0, null, list).findViewById(R.id.root_scale_anim_layout);
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		return (FilmDetailActivity) open(started(home));
	}

	/** The detail opened with the extras a square list would send (this app has none). */
	public static FilmDetailActivity openFromSquare(String filmId, boolean wait) {
		FilmDetailActivity d = (FilmDetailActivity) open(new Intent(RuntimeEnvironment.getApplication(),
				FilmDetailActivity.class).putExtra("filmId", filmId).putExtra("isFromSquare", true));
		return wait ? loaded(d) : d;
	}

	static FilmDetailActivity loaded(FilmDetailActivity a) {
		waitFor(() -> shown(a, R.id.ll_content) == View.VISIBLE);
		return a;
	}

	/** Opens a started screen; it is destroyed after the test. */
	public static Activity open(Intent intent) {
		return track(Launch.screen(intent));
	}

	static <T extends Activity> T track(ActivityController<T> c) {
		opened.add(c);
		return c.get();
	}

	static void nap(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	public static String startedName(Activity a) {
		return started(a).getComponent().getClassName();
	}

	/** The message of the newest dialog, once shown. */
	public static String message() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Clicks a button of the newest dialog. */
	public static void answer(int which) {
		message();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		idle();
	}

	/** Records kept by the server stand-in: shares, reports, comments. */
	public static List<Map<String, Object>> list(String name) {
		return records(name);
	}

	public static Map<String, Object> serverFilm(String filmId) {
		return Rig.<Map<String, Map<String, Object>>>records("films").get(filmId);
	}

	@SuppressWarnings("unchecked")
	static <T> T records(String name) {
		try {
			Field f = TomatoServer.class.getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(server);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The phone's network: a ConnectivityManager type, or null for none. */
	public static void network(Integer type) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
						NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Free space on the sdcard, in MB. */
	public static void freeSpace(int mb) {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), mb * 256, mb * 256, mb * 256);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	public static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/** The size of the picture an ImageView shows, as "WxH" ("" when it shows no bitmap). */
	public static String picture(Activity a, int id) {
		Drawable d = ((ImageView) a.findViewById(id)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() + "x" + ((BitmapDrawable) d).getBitmap().getHeight() : "";
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
