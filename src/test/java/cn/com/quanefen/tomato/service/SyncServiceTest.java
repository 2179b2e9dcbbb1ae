/*
 * Drives the app's sync service end to end against the local AppServer, opening screens through
 * Robolectric as a user would. Each sync() call runs the service the app last asked to start and
 * waits for its pass to finish. setUp starts the server and calls reinstall, which destroys the
 * screens kept in the screens list, deletes the database, clears preferences and the sdcard
 * folder, and resets the AppConstant statics. Each test therefore starts from nothing, and so does
 * the second install in the first test. The helpers made, photo and write store films, elements
 * and files as the app's screens would; get asks the server for a stored key and returns the HTTP
 * status.
 */
package cn.com.quanefen.tomato.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.database.sqlite.TomatoDB;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.UserBean;
import cn.com.quanefen.tomato.model.bean.success.SucRegisterBean;
import cn.com.quanefen.tomato.task.async.request.RegisterRequest;
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmOpeningEditActivity;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.launch.MainActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.global.AppGlobal;

import static cn.com.quanefen.tomato.Launch.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SyncService's pass against the server stand-in, started as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {
	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every controller opened by firstStartHome or open is kept here, so reinstall can pause, stop
	 * and destroy them before the database is removed.
	 */
	ArrayList<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		// Set before AppServer.start, so the property is already in place when the server starts.
		System.setProperty("tomato.server.renderMs", "10");
		AppServer.start();
		reinstall();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	@Test
	public void filmMadeOnOneInstallReachesASecondInstallOfTheSameUser() throws Exception {
		// install 1: first start makes an anonymous user, who registers an account; home starts a sync
		firstStartHome();
		String user = AppConstant.currentUserId;
		// Registers the account under the anonymous user's id, with the MD5 of the password, so
		// the films this install makes under that id belong to the account.
		SucRegisterBean reg = new RegisterRequest(null).request(PhoneInfo.getAppVersion(app), user, "email",
				"fan@example.com", Md5Util.getMD5Str("abc123"), "", "番茄", "1", "A", "", PhoneInfo.getSetupId(app));
		// Result 1 means the account was created; the login on install 2 relies on it.
		assertEquals(1, reg.getResult());
		// Runs the sync that opening home asked for; its pass has to bring template T001 down
		// before the asserts below.
		sync();
		assertNotNull(DBUtil.getFilmTemplateById(app, "T001"));
		UserBean me = DBUtil.getUser(app, user);

		// a new nickname and head image (as the crop screen stores them), a local song and a one-photo film
		me.nickName = "小番茄";
		// The row is stored again with a local update id from the database; install 2 later
		// reading the new nickname shows the pass sent it.
		me.localUpdateId = DBUtil.getMaxEvenNumLocalUpdateId(app);
		DBUtil.addUser(app, me);
		// The head image is written where the app keeps it; the pass is expected to upload it
		// under the key user/user.jpg.
		write(AppConstant.DIR_HEAD_IMG + user + ".jpgz", "head");
		FilmMusicBean song = new FilmMusicBean();
		song.filmMusicId = UUID.randomUUID().toString();
		song.userId = user;
		song.filmMusicName = "春天";
		song.filmMusicType = "mp3";
		song.filmMusicLength = "30";
		song.originalFilePath = write(AppConstant.BJX_PATH_SDCARD + "music/spring.mp3", "song");
		// A nonzero local update id marks the song as not yet sent; after the pass it is expected
		// back at 0.
		song.localUpdateId = 1;
		DBUtil.addFilmMusic(app, song);
		FilmElementBean photo = photo(user);
		FilmBean film = new FilmBean();
		film.filmId = UUID.randomUUID().toString();
		film.filmName = "春游";
		film.filmTemplateId = "T001";
		film.filmTemplateUse = "FTU001";
		film.tver = "3.0";
		film.filmMusicId = song.filmMusicId;
		film.filmElementBeans = new ArrayList<FilmElementBean>();
		film.filmElementBeans.add(photo);
		// the photo fills the template's opening photo slot
		film.filmOpeningElementCount = 1;
		made(film);
		// made stores the film but starts no sync, and sync() fails when no start was asked for,
		// so the start is requested here.
		AppConstant.startSyncService(app);
		sync();
		// After the pass the film and the song are back at local update id 0, and the photo is
		// marked uploaded with isUpload 1.
		assertEquals(0, DBUtil.getFilmByFilmId(app, film.filmId).localUpdateId);
		assertEquals(1, DBUtil.getFilmElementBeanById(app, photo.filmElementId, user).isUpload);
		assertEquals(0, DBUtil.getFilmMusicByMusicId(app, song.filmMusicId).localUpdateId);
		// The server keeps each element as .jpg and _s.jpg, although the local files end in .jpgz
		// and _s.jpgz. The song goes under DEFAULT_UUID rather than under the user's folder.
		assertEquals(200, get(user + "/filmElement/" + photo.filmElementId + ".jpg"));
		assertEquals(200, get(user + "/filmElement/" + photo.filmElementId + "_s.jpg"));
		assertEquals(200, get(AppConstant.DEFAULT_UUID + "/filmMusic/" + song.filmMusicId + ".mp3"));
		assertEquals(200, get(user + "/" + user + ".jpg"));

		// install 2: a fresh start, then the same user logs in from the home menu
		reinstall();
		// The new install's first start creates another anonymous user, which is checked to differ
		// from the account's id.
		HomeActivity anonymous = firstStartHome();
		assertFalse(user.equals(AppConstant.currentUserId));
		anonymous.findViewById(R.id.tv_menu).performClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the home menu starts the login screen.
		shadowOf(menu).clickOnItem(0);
		Activity login = open(shadowOf(anonymous).getNextStartedActivity());
		((EditText) login.findViewById(R.id.inPhoneNumber).findViewById(R.id.commonLeft2)).setText("fan@example.com");
		((EditText) login.findViewById(R.id.inPwd).findViewById(R.id.commonLeft2)).setText("abc123");
		login.findViewById(R.id.tv_finsh).performClick();
		// Waits until the login screen starts its next screen; by then currentUserId has switched
		// to the account's id.
		Intent next = Launch.waitForStart(login);
		assertEquals(user, AppConstant.currentUserId);
		HomeActivity mine = (HomeActivity) open(next);
		// The sync asked for after login pulls down the first install's film, element row, song
		// and user.
		sync();

		FilmBean got = DBUtil.getFilmByFilmId(app, film.filmId);
		assertEquals("春游", got.filmName);
		assertEquals(1, got.isFinished);
		assertEquals(1, DBUtil.getFilmElementBeanById(app, photo.filmElementId, user).isUpload);
		assertEquals("春天", DBUtil.getFilmMusicByMusicId(app, song.filmMusicId).filmMusicName);
		assertEquals("小番茄", DBUtil.getUser(app, user).nickName);
		assertEquals("小番茄", UserInfoUtils.getNickName(app));
		assertTrue(new File(AppConstant.DIR_HEAD_IMG + user + ".jpgz").isFile());
		// Once films have been pulled, the "film" sync id holds a server update id above 0.
		assertTrue(DBUtil.getSyncId(app, user, "film").serverUpdateId > 0);
		ListView films = (ListView) mine.findViewById(R.id.listView);
		// The pulled film is the home list's only entry.
		assertEquals(1, films.getAdapter().getCount());
		assertEquals(film.filmId, ((FilmBean) films.getAdapter().getItem(0)).filmId);

		// editing it here: template, music, then the opening, which downloads the photo this install lacks
		File photoFile = new File(AppConstant.TOMATO_FILE_PATH_SDCARD + user + "/" + photo.filmElementId + ".jpgz");
		// The photo file is absent on this install, so the opening editor has to download it.
		assertFalse(photoFile.exists());
		// Reports 100000 total, free and available blocks for external storage, so a free-space
		// query there during editing sees room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AppGlobal.editVideo(mine, got, "make_edit");
		// The first editor's title-right button opens the music screen, and that screen's
		// title-right button opens the opening editor.
		open(shadowOf(app).getNextStartedActivity()).findViewById(R.id.rv_title_right).performClick();
		Activity music = open(shadowOf(app).getNextStartedActivity());
		music.findViewById(R.id.rv_title_right).performClick();
		assertEquals(FilmOpeningEditActivity.class, open(shadowOf(app).getNextStartedActivity()).getClass());
		Launch.waitFor(photoFile::isFile);
		// The downloaded bytes are the ones install 1 wrote, so the file came from the server
		// copy.
		assertEquals("photo", new String(Files.readAllBytes(photoFile.toPath()), "UTF-8"));
		// The film being edited, held in AppConstant.filmBean, now points its element at the
		// downloaded file.
		assertEquals(photoFile.getPath(), AppConstant.filmBean.filmElementBeans.get(0).originalFilePath);

		// the opening again without the photo; the back key while its download waits to run closes the editor without a failure prompt
		assertTrue(photoFile.delete());
		// From here AsyncTask work waits in this executor until runAll, so the back key below
		// lands while the download is still queued.
		PausedExecutorService downloads = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(downloads);
		music.findViewById(R.id.rv_title_right).performClick();
		Activity opening = open(shadowOf(app).getNextStartedActivity());
		// Clears earlier dialogs, so the check below sees only one raised after the back key.
		ShadowAlertDialog.reset();
		opening.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Runs the held download only after the screen is finishing; it must neither raise a
		// prompt nor leave the file behind.
		downloads.runAll();
		idle();
		assertTrue(opening.isFinishing());
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// If a dialog appeared, its message becomes the failure text.
		assertNull(prompt == null ? null : shadowOf(prompt).getMessage().toString(), prompt);
		assertFalse(photoFile.exists());
	}

	@Test
	public void missingElementsAreSentAgainAndAnUnknownOneDeletesTheFilm() throws Exception {
		firstStartHome();
		String user = AppConstant.currentUserId;
		// the photo counts as uploaded here, but the server has never had it; the second element has no row
		FilmElementBean photo = photo(user);
		// Marks the element uploaded in the local database without sending it; the pass is still
		// expected to send it, as checked below.
		DBUtil.updateFilmElement(app, photo.filmElementId);
		FilmElementBean lost = new FilmElementBean();
		lost.filmElementId = UUID.randomUUID().toString();
		lost.mediaType = "jpg";
		// lost is never passed to DBUtil.addFilmElement, so it has neither a row nor a file.
		lost.isInsert = true;
		FilmBean film = new FilmBean();
		film.filmId = UUID.randomUUID().toString();
		film.filmElementBeans = new ArrayList<FilmElementBean>();
		film.filmElementBeans.add(photo);
		film.filmElementBeans.add(lost);
		made(film);
		sync();

		assertEquals(200, get(user + "/filmElement/" + photo.filmElementId + ".jpg"));
		FilmBean got = DBUtil.getFilmByFilmId(app, film.filmId);
		// The film with the unknown element ends marked deleted, with "1" as a string, and has
		// nothing left to send.
		assertEquals("1", got.isDeleted);
		assertEquals(0, got.localUpdateId);
	}

	@Test
	public void aFailingPassEndsInsteadOfRestartingWithoutEnd() throws Exception {
		firstStartHome();
		// offline, with a restart asked for while the pass runs
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored later in the test.
		NetworkInfo online = cm.getActiveNetworkInfo();
		ShadowConnectivityManager net = shadowOf(cm);
		net.setActiveNetworkInfo(null);
		// Set while offline; the pass must still end rather than start another one.
		AppConstant.needRestartSync = true;
		sync();
		// A syncEndTime above 0 shows the failing pass reached its end.
		assertTrue(AppConstant.syncEndTime > 0);
		// online, but the server does not answer
		net.setActiveNetworkInfo(online);
		// The network is up but the server is down; sync() still requires the pass to end within
		// its wait.
		AppServer.stop();
		AppConstant.startSyncService(app);
		sync();
	}

	/** Stored as the overview's "make" stores a film: saved as a draft, then finished. */
	void made(FilmBean film) {
		film.addFilm(app);
		// Set after the draft save, so only the second write carries the finished flag.
		film.isFinished = 1;
		DBUtil.addFilm(app, film);
	}

	/** The app started for the first time: splash, guide, home (whose film list starts a sync). */
	HomeActivity firstStartHome() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		screens.add(main);
		// Launch.next returns the activity MainActivity started, here the guide screen.
		Activity guide = Launch.next(main.get());
		guide.findViewById(R.id.tv_enter_home).performClick();
		return (HomeActivity) open(shadowOf(guide).getNextStartedActivity());
	}

	Activity open(Intent intent) {
		// The controller is recorded so reinstall can tear the screen down.
		ActivityController<? extends Activity> c = Launch.screen(intent);
		screens.add(c);
		return c.get();
	}

	/** Runs the service the app asked to start and waits until its passes are over (at most 20 s). */
	void sync() throws Exception {
		Intent started = null;
		// Drains every queued service start and keeps the last one, so repeated requests run a
		// single service.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
			started = i;
		assertNotNull("the app started no sync", started);
		assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
		// startCommand with flags 0 and start id 1 delivers the intent as a first start.
		Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
		// 400 rounds, each an idle plus a 50 ms sleep, make the 20 s limit; each idle runs
		// main-looper work posted while the pass goes on.
		for (int i = 0; i < 400 && AppConstant.isServiceSyncing; i++) {
			idle();
			Thread.sleep(50);
		}
		// One more idle delivers anything posted as the pass ended.
		idle();
		assertFalse("the sync did not end", AppConstant.isServiceSyncing);
	}

	/** A photo element with its file and thumbnail, stored as the crop screen stores it. */
	FilmElementBean photo(String user) throws Exception {
		FilmElementBean photo = new FilmElementBean();
		photo.filmElementId = UUID.randomUUID().toString();
		photo.userId = user;
		photo.mediaType = "jpg";
		photo.mediaTakeTime = String.valueOf(System.currentTimeMillis());
		photo.mediaWidth = "640";
		photo.mediaHeight = "480";
		photo.mediaLength = "0";
		photo.mediaOriginalFile = "md5";
		photo.isInsert = true;
		String dir = AppConstant.TOMATO_FILE_PATH_SDCARD + user + "/";
		// The local files use .jpgz and _s.jpgz; the server copies checked in the first test end
		// in .jpg and _s.jpg.
		write(dir + photo.filmElementId + ".jpgz", "photo");
		write(dir + photo.filmElementId + "_s.jpgz", "thumb");
		DBUtil.addFilmElement(app, photo);
		return photo;
	}

	static String write(String path, String text) throws Exception {
		File f = new File(path);
		// Creates the folders, since reinstall deletes the sdcard tree.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		// Returns the path so a caller can store it, as the song's originalFilePath does.
		return path;
	}

	static int get(String key) throws Exception {
		// Only the status code matters here: 200 when the server holds the key.
		HttpURLConnection c = (HttpURLConnection) new URL(AppConstant.STORAGE_URL + key).openConnection();
		try {
			return c.getResponseCode();
		} finally {
			// Disconnects even when reading the response code throws.
			c.disconnect();
		}
	}

	/** What a reinstall clears: the screens, the database, the settings, the sdcard folder, the process state. */
	void reinstall() throws Exception {
		for (ActivityController<?> c : screens)
			c.pause().stop().destroy();
		screens.clear();
		// The database is closed before its file is deleted, so the next getDatabase opens a new,
		// empty one.
		TomatoDB.getDatabase(app).close();
		app.deleteDatabase("tomato.db");
		File[] prefs = new File(app.getApplicationInfo().dataDir, "shared_prefs").listFiles();
		// A prefs file name without ".xml" is the name getSharedPreferences takes; commit writes
		// the clear synchronously before the next start.
		for (int i = 0; prefs != null && i < prefs.length; i++)
			app.getSharedPreferences(prefs[i].getName().replace(".xml", ""), Context.MODE_PRIVATE).edit().clear().commit();
		delete(new File(AppConstant.BJX_PATH_SDCARD));
		// These statics live for the whole process, so a reinstall has to reset them by hand.
		AppConstant.currentUserId = null;
		AppConstant.filmBean = null;
		AppConstant.isServiceSyncing = false;
		AppConstant.needRestartSync = false;
		AppConstant.syncEndTime = 0;
		while (shadowOf(app).getNextStartedService() != null) ;
	}

	static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, so the recursion stops there
		// and f.delete removes the entry.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
