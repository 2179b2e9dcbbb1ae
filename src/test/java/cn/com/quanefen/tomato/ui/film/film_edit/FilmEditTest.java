package cn.com.quanefen.tomato.ui.film.film_edit;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.ui.film.MakeFilm;
import cn.com.quanefen.tomato.ui.film.PhoneMedia;
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmFormalEditActivity;
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmOpeningEditActivity;
import cn.com.quanefen.tomato.ui.film.film_music.activity.FilmMusicActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The opening slots and the main part, filled from the phone's photos. */
@RunWith(RobolectricTestRunner.class)
public class FilmEditTest {

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		PhoneMedia.install();
		PhoneMedia.photo("a.jpg", 1);
		PhoneMedia.photo("b.jpg", 2);
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	/** The template's recommended music is already chosen; "next" on the music screen. */
	static <T extends android.app.Activity> T afterMusic(int templateRow) {
		FilmMusicActivity ma = MakeFilm.music(templateRow);
		ma.findViewById(R.id.rv_title_right).performClick();
		return Launch.openNext();
	}

	@Test
	public void openingSlotsTakeAPhotoAndATextThenTheMainPart() {
		final FilmOpeningEditActivity oe = afterMusic(0);
		GridView slots = (GridView) oe.findViewById(R.id.dynamic_grid);
		assertEquals(2, slots.getAdapter().getCount());
		oe.findViewById(R.id.rv_title_right).performClick();
		assertEquals(oe.getString(R.string.text_fillm_titles_element_no_enough), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// the photo tab lists the album's photos; a tap opens the photo crop screen for the first photo slot
		final GridView photos = (GridView) oe.findViewById(R.id.gv_element);
		Launch.waitFor(() -> {
			oe.findViewById(R.id.category_main_tab_photo).performClick();
			return photos.getAdapter().getCount() == 2;
		});
		MakeFilm.clickItem(photos, 0);
		Launch.<android.app.Activity>openNext().findViewById(R.id.rv_title_right).performClick();
		Launch.idle();
		assertTrue(AppConstant.filmBean.filmElementBeans.get(0).isHaveFilmTitleElement);

		MakeFilm.clickItem(slots, 1);
		android.app.Activity text = Launch.openNext();
		((EditText) text.findViewById(R.id.et_text)).setText("你好");
		text.findViewById(R.id.rv_title_right).performClick();
		Launch.idle();

		oe.findViewById(R.id.rv_title_right).performClick();
		assertEquals("FilmFormalEditActivity", MakeFilm.nextStarted());

		// back keeps the draft and starts the sync
		oe.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		FilmBean draft = DBUtil.getFilmByFilmId(oe, AppConstant.filmBean.filmId);
		assertTrue(draft.filmElementJson, draft.filmElementJson.contains("你好"));
		assertTrue(draft.filmElementJson.contains(AppConstant.filmBean.filmElementBeans.get(0).filmElementId));
		assertEquals("SyncService", MakeFilm.startedService());
	}

	@Test
	public void mainPartTakesPhotosAndGoesToTheOverview() {
		FilmFormalEditActivity fe = afterMusic(1);
		GridView local = (GridView) fe.findViewById(R.id.gv_local);
		GridView chosen = (GridView) fe.findViewById(R.id.gv_selected);
		MakeFilm.count(local, 2);
		int max = AppConstant.filmBean.getMaxElementsize(fe, null);
		MakeFilm.clickItem(local, 0);
		MakeFilm.clickItem(local, 1);
		MakeFilm.count(chosen, 2);
		assertEquals(String.format(fe.getString(R.string.formal_edit_count), 2, max),
				((TextView) fe.findViewById(R.id.tv_formal_count)).getText().toString());

		fe.findViewById(R.id.rv_title_right).performClick();
		assertEquals("FilmOverviewActivity", MakeFilm.nextStarted());
		FilmBean draft = DBUtil.getFilmByFilmId(fe, AppConstant.filmBean.filmId);
		assertEquals("-2", draft.filmLength);
	}
}
