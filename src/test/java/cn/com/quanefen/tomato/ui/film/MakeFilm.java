package cn.com.quanefen.tomato.ui.film;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.UUID;

import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.ElementDescBean;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.service.SyncService;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.film.film_music.activity.FilmMusicActivity;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import static org.robolectric.Shadows.shadowOf;

/** Steps the make-film tests share: a stored user's home screen, a sync pass, the next screen. */
public class MakeFilm {

	/** The app started with a stored user: splash, then the home screen. */
	public static Activity home() {
		AppConstant.isServiceSyncing = false;
		// a phone with free space on its sdcard (the make-film screens check it)
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		return Launch.startWith("u1").get();
	}

	/** The home screen under the make-film screens (the last one opened: the list outlives a test). */
	public static HomeActivity openHome() {
		HomeActivity home = null;
		for (Activity a : AppLication.activities)
			if (a instanceof HomeActivity) home = (HomeActivity) a;
		return home;
	}

	/** Home, the make-a-film control, and the template chooser once the sync has stored the templates. */
	public static FilmTemplateActivity templates() {
		Activity home = home();
		home.findViewById(R.id.tv_make_film).performClick();
		FilmTemplateActivity ta = Launch.openNext();
		sync();
		count((ListView) ta.findViewById(R.id.list_view), 4);
		return ta;
	}

	/** Chooses the template in row (0 温馨时光 with an opening, 1 旅行日记 without) and opens the music screen. */
	public static FilmMusicActivity music(int row) {
		FilmTemplateActivity ta = templates();
		clickItem((ListView) ta.findViewById(R.id.list_view), row);
		return Launch.openNext();
	}

	/** One pass of the app's SyncService (Robolectric records startService without running it). */
	public static void sync() {
		AppConstant.isServiceSyncing = false;
		Robolectric.buildService(SyncService.class, AppConstant.getSyncServiceIntent(RuntimeEnvironment.getApplication()))
				.create().startCommand(0, 1);
		Launch.waitFor(() -> !AppConstant.isServiceSyncing);
	}

	/** Waits until the list shows n rows. */
	public static void count(final AdapterView<?> list, final int n) {
		Launch.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == n);
	}

	public static String text(AdapterView<?> list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	public static String startedService() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getShortClassName()
				.replaceAll(".*\\.", "");
	}

	public static String nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** A draft with one opening text slot, saved as the app saves drafts (FilmBean.addFilm). */
	public static FilmBean textDraft(Context c, String templateId, String text) {
		FilmBean film = new FilmBean();
		film.filmId = UUID.randomUUID().toString();
		film.makeFilmMode = "make_new";
		film.filmTemplateId = templateId;
		film.filmTemplateUse = "FTU001";
		film.parseTemplateElementJson(c, DBUtil.getFilmTemplateById(c, templateId).filmTemplateElementJson);
		FilmElementBean title = new FilmElementBean();
		title.filmElementId = UUID.randomUUID().toString();
		title.mediaType = "text";
		title.isHaveFilmTitleElement = true;
		title.textElementStyleType = "21";
		ElementDescBean desc = new ElementDescBean();
		desc.textName = "21";
		desc.txt = text;
		desc.timeLength = "2";
		title.desc1 = new ArrayList<ElementDescBean>();
		title.desc1.add(desc);
		film.filmElementBeans = new ArrayList<FilmElementBean>();
		film.filmElementBeans.add(title);
		film.filmOpeningElementCount = 1;
		film.addFilm(c);
		return DBUtil.getFilmByFilmId(c, film.filmId);
	}

	public static void clickItem(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
	}
}
