/*
 * Covers the last screen of making a film: naming it, choosing a logo and a cover from the album,
 * and making it. Before each test the phone holds one photo. The static overview helper walks from
 * the music screen through the main-part editor, choosing that photo, to the overview screen. The
 * tests then read the shared AppConstant.filmBean and the database row for its film id. The make
 * test also follows the finished film through a sync pass into the home screen's list.
 */
package cn.com.quanefen.tomato.ui.film.film_overview;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.AdjustParamBean;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.film.MakeFilm;
import cn.com.quanefen.tomato.ui.film.PhoneMedia;
import cn.com.quanefen.tomato.ui.film.film_overview.activity.FilmOverviewActivity;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The last step: name, logo and cover, then "make". */
@RunWith(RobolectricTestRunner.class)
public class FilmOverviewTest {

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		PhoneMedia.install();
		// One photo only, so the main-part grid and the logo chooser each expect exactly one item.
		PhoneMedia.photo("a.jpg", 1);
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	/** 旅行日记 with its own music and one photo in the main part. */
	static FilmOverviewActivity overview() {
		// Template index 1 keeps its own music; tapping the title bar's right control accepts it
		// at once and opens the main-part editor.
		MakeFilm.music(1).findViewById(R.id.rv_title_right).performClick();
		Activity fe = Launch.openNext();
		GridView local = (GridView) fe.findViewById(R.id.gv_local);
		MakeFilm.count(local, 1);
		MakeFilm.clickItem(local, 0);
		// The selected grid is checked to hold the one photo before the editor is left, so the
		// overview is reached with a non-empty main part.
		MakeFilm.count((GridView) fe.findViewById(R.id.gv_selected), 1);
		fe.findViewById(R.id.rv_title_right).performClick();
		return Launch.openNext();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void makeFinishesTheFilmAndItShowsInMyFilms() {
		FilmOverviewActivity fo = overview();
		assertEquals("旅行日记", text(fo, R.id.et_film_name));
		((EditText) fo.findViewById(R.id.et_film_name)).setText("海边");
		// A copy is taken before the tap so the loop below can still visit every screen that was
		// open while the film was made.
		ArrayList<Activity> making = new ArrayList<Activity>(AppLication.activities);
		fo.findViewById(R.id.tv_make).performClick();
		Launch.idle();

		FilmBean film = DBUtil.getFilmByFilmId(fo, AppConstant.filmBean.filmId);
		assertEquals(1, film.isFinished);
		assertEquals("海边", film.filmName);
		assertEquals("SyncService", MakeFilm.startedService());
		HomeActivity home = null;
		// Every screen of the make flow must be finishing except the home screen; if no
		// HomeActivity was open, home stays null and the check after the loop throws.
		for (Activity a : making) {
			if (a instanceof HomeActivity) home = (HomeActivity) a;
			else assertTrue(a.getClass().getSimpleName(), a.isFinishing());
		}
		assertFalse(home.isFinishing());
		// listed once the sync has sent it and the server has sent it back
		ListView myFilms = (ListView) home.findViewById(R.id.listView);
		// Right after making, the home list is still empty; it is filled only by the sync pass
		// that follows.
		assertEquals(0, myFilms.getAdapter().getCount());
		MakeFilm.sync();
		assertEquals(1, myFilms.getAdapter().getCount());
		assertEquals("海边", MakeFilm.text(myFilms, 0, R.id.tv_film_name));
	}

	/** Opens the photo chooser of type 1 (logo) or 3 (cover) and crops the album's photo (the cover in a frame pulled smaller). */
	static void choose(FilmOverviewActivity fo, int frame) {
		// Tapping the frame opens the chooser, and picking its single photo opens the crop screen;
		// the half-second idle lets that screen lay out before its handle is touched.
		fo.findViewById(frame).performClick();
		Activity chooser = Launch.openNext();
		GridView photos = (GridView) chooser.findViewById(R.id.gv_logo_element);
		MakeFilm.count(photos, 1);
		MakeFilm.clickItem(photos, 0);
		final Activity crop = Launch.openNext();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		if (frame == R.id.fl_cover) {
			// the 16:9 frame's top-left handle pulled to the middle of the screen and let go
			View lt = crop.findViewById(R.id.iv_crop_pull_lt_logo);
			// Down, move and up are all sent at x = half the root view's width and y = 10, so the
			// handle lands there in a single move.
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
				lt.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, lt.getRootView().getWidth() / 2, 10, 0));
				// Each event gets 50 ms of main-looper time so the crop view has handled it before
				// the next one arrives.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			}
		}
		crop.findViewById(R.id.btn_sure_logo).performClick();
		// Finishing the crop screen is what stores the choice, so the test waits for it before
		// reading the film.
		Launch.waitFor(() -> crop.isFinishing());
	}

	@Test
	public void logoAndCoverComeFromTheAlbumOrTheDefault() {
		FilmOverviewActivity fo = overview();
		assertEquals(fo.getString(R.string.default_logo), text(fo, R.id.tv_logo));
		choose(fo, R.id.fl_logo);
		// Choosing a logo stores one entry and clears the label that stood for the default.
		assertEquals(1, AppConstant.filmBean.endElementBean.userLogoInfo.size());
		assertEquals("", text(fo, R.id.tv_logo));
		choose(fo, R.id.fl_cover);
		assertEquals(1, AppConstant.filmBean.endElementBean.filmCoverInfo.size());
		assertEquals("", text(fo, R.id.tv_cover));
		// the cover keeps what the pulled frame showed, zoomed in twice: the 640x480 photo's right half, rows 240-420
		// (its centre 160, 90 from the photo's; the release anchors 3 px below the frame's bottom edge)
		AdjustParamBean cover = AppConstant.filmBean.endElementBean.filmCoverInfo.get(0).AdjustParam;
		// The tolerances are 0.01 on the scale and 1 px on x, but 5 px on y, because the release
		// point shifts the vertical centre by a few pixels.
		assertEquals(2, Float.parseFloat(cover.zoomScale), 0.01);
		assertEquals(160, Float.parseFloat(cover.centerOffset.offsetX), 1);
		assertEquals(90, Float.parseFloat(cover.centerOffset.offsetY), 5);

		fo.findViewById(R.id.fl_logo).performClick();
		// The chooser's default control empties userLogoInfo and brings back the default label,
		// while the cover chosen earlier stays in the stored element JSON.
		Launch.openNext().findViewById(R.id.tv_default).performClick();
		assertEquals(0, AppConstant.filmBean.endElementBean.userLogoInfo.size());
		assertEquals(fo.getString(R.string.default_logo), text(fo, R.id.tv_logo));
		assertTrue(DBUtil.getFilmByFilmId(fo, AppConstant.filmBean.filmId).filmElementJson.contains("filmCoverInfo"));
	}
}
