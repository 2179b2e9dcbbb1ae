package cn.com.quanefen.tomato.ui.film.film_list;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.service.SyncService;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.ui.film.film_list.fragment.FilmFragment;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** "My films" on the home screen (FilmFragment, FilmAdapter). */
@RunWith(RobolectricTestRunner.class)
public class FilmListTest {
	// Noon UTC, so the date text is the same in every time zone near UTC.
	static final String DAY_2015 = "1420113600000", DAY_2016 = "1464782400000";

	ActivityController<?> home;

	@After
	public void closeHome() {
		if (home != null)
			home.pause().stop().destroy();
	}

	/** The app's start with a stored user: splash, then the home screen hosting FilmFragment. */
	HomeActivity openHome(String userId) {
		home = Launch.startWith(userId);
		assertEquals(HomeActivity.class, home.get().getClass());
		return (HomeActivity) home.get();
	}

	/** A film as the sync stores a downloaded one. */
	static void storeFilm(String userId, String filmId, String name, String makeTime, int finished) {
		FilmBean film = new FilmBean();
		film.filmId = filmId;
		film.userId = userId;
		film.filmName = name;
		film.filmMakeTime = makeTime;
		film.filmTemplateId = "T001";
		film.isFinished = finished;
		film.isDeleted = "0";
		DBUtil.addFilm(RuntimeEnvironment.getApplication(), film);
	}

	static View filmView(HomeActivity h, int id) {
		for (Object f : h.getSupportFragmentManager().getFragments())
			if (f instanceof FilmFragment)
				return ((FilmFragment) f).getView().findViewById(id);
		throw new AssertionError("no FilmFragment");
	}

	static ListView list(HomeActivity h) {
		return (ListView) filmView(h, R.id.listView);
	}

	static String names(HomeActivity h) {
		ListView lv = list(h);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(((FilmBean) lv.getAdapter().getItem(i)).filmName).append(' ');
		return sb.toString().trim();
	}

	static void search(HomeActivity h, String key) {
		((EditText) h.findViewById(R.id.et_search)).setText(key);
		h.findViewById(R.id.tv_search_go).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void touch(View v, int action, float x) {
		MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 10, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	static View front(HomeActivity h, int row) {
		return list(h).getChildAt(row).findViewById(R.id.root_scale_anim_layout);
	}

	static void refresh(long ms) {
		EventBus.getDefault().post(new RefreshFilmEvent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void listsFinishedFilmsSearchesAndOpensDetail() {
		storeFilm("u1", "f1", "生日", DAY_2015, 1);
		storeFilm("u1", "f2", "旅行", DAY_2016, 1);
		storeFilm("u1", "f3", "草稿", DAY_2016, 0);
		storeFilm("u2", "f4", "别人的", DAY_2016, 1);
		HomeActivity h = openHome("u1");

		assertEquals("旅行 生日", names(h));
		assertEquals(View.GONE, filmView(h, R.id.rl_no_video).getVisibility());
		TextView drafts = (TextView) h.findViewById(R.id.tv_draft_count);
		assertEquals(View.VISIBLE, drafts.getVisibility());
		assertTrue(drafts.getText().toString().contains("1"));
		Intent sync = shadowOf(h).getNextStartedService();
		assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());

		// The search bar of the title: by name, then by the date text; a miss shows no placeholder.
		h.findViewById(R.id.rv_title_right).performClick();
		search(h, "生日");
		assertEquals("生日", names(h));
		search(h, "2015-01");
		assertEquals("生日", names(h));
		search(h, "没有");
		assertEquals("", names(h));
		assertEquals(View.GONE, filmView(h, R.id.rl_no_video).getVisibility());
		h.findViewById(R.id.tv_search_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals("旅行 生日", names(h));
		// films the search only hid are not new: no animation
		assertTrue(shadowOf(front(h, 0)).getAnimations().isEmpty() && shadowOf(front(h, 1)).getAnimations().isEmpty());

		// A tap on a row opens the film's detail as one of the user's own films.
		View row = front(h, 1);
		touch(row, MotionEvent.ACTION_DOWN, 100);
		touch(row, MotionEvent.ACTION_UP, 100);
		Intent detail = shadowOf(h).getNextStartedActivity();
		assertEquals(FilmDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("f1", detail.getStringExtra("filmId"));
		assertFalse(detail.getBooleanExtra("isFromSquare", true));
	}

	@Test
	public void rowsSwipeOpenOneAtATime() {
		storeFilm("u3", "f1", "一", DAY_2015, 1);
		storeFilm("u3", "f2", "二", DAY_2016, 1);
		HomeActivity h = openHome("u3");
		int open = -h.getResources().getDisplayMetrics().widthPixels / 4;

		for (int row = 0; row < 2; row++) {
			View v = front(h, row);
			touch(v, MotionEvent.ACTION_DOWN, 300);
			touch(v, MotionEvent.ACTION_MOVE, 260);
			touch(v, MotionEvent.ACTION_MOVE, 300 + open);
			touch(v, MotionEvent.ACTION_UP, 300 + open);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
		assertEquals(0f, front(h, 0).getTranslationX(), 0.5f);
		assertEquals(open, front(h, 1).getTranslationX(), 0.5f);

		// A tap while a row is open only closes it.
		touch(front(h, 0), MotionEvent.ACTION_DOWN, 100);
		touch(front(h, 0), MotionEvent.ACTION_UP, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertNull(shadowOf(h).getNextStartedActivity());
		assertEquals(0f, front(h, 1).getTranslationX(), 0.5f);
	}

	@Test
	public void newFilmAnimatesAndTipShowsOnce() {
		HomeActivity h = openHome("u4");
		View tips = filmView(h, R.id.rl_home8_tips);
		assertEquals(View.VISIBLE, filmView(h, R.id.rl_no_video).getVisibility());

		// A film finished by the sync: the list reloads and the new row plays the scale animation.
		storeFilm("u4", "f1", "旧片", DAY_2015, 1);
		refresh(600);
		assertEquals(View.GONE, filmView(h, R.id.rl_no_video).getVisibility());
		assertTrue(shadowOf(front(h, 0)).getAnimations().get(0) instanceof ScaleAnimation);

		// The tip comes a second after a reload that shows films; a tap dismisses it for good.
		refresh(1000);
		assertEquals(View.VISIBLE, tips.getVisibility());
		tips.performClick();
		assertEquals(View.GONE, tips.getVisibility());
		assertFalse(SharedPreferencesUtil.getInstance(h).showHome8Tips());

		// Only the film new since the last load animates.
		shadowOf(front(h, 0)).clearAnimations();
		storeFilm("u4", "f2", "新片", DAY_2016, 1);
		refresh(600);
		assertEquals("新片 旧片", names(h));
		assertTrue(shadowOf(front(h, 0)).getAnimations().get(0) instanceof ScaleAnimation);
		assertTrue(shadowOf(front(h, 1)).getAnimations().isEmpty());
		refresh(2000);
		assertEquals(View.GONE, tips.getVisibility());
	}
}
