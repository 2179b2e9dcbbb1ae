/*
 * Robolectric tests of the film-making flow from the music screen onward: the opening editor's
 * slots, the main-part editor and the final step that builds the film. Each test starts a local
 * AppServer and a fake phone media store holding two photos, and stops the server afterwards.
 * Screens are passed by clicking the right title button and opening the next started activity.
 * AppConstant.filmBean holds the film being edited, so assertions read it directly and look up the
 * stored draft by its filmId. Helpers fill the opening slots and walk from a template screen back
 * to the opening editor to read the saved text.
 */
package cn.com.quanefen.tomato.ui.film.film_edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;


import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.ui.film.MakeFilm;
import cn.com.quanefen.tomato.ui.film.PhoneMedia;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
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

	/**
	 * Runs before each test, so every test sees a running server and the same two album photos
	 * that the photo tab waits for.
	 */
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
	static <T extends Activity> T afterMusic(int templateRow) {
		// templateRow selects the template: row 0 leads to the opening editor and row 1 to the
		// main-part editor, as the callers' types show; a wrong T fails with a ClassCastException
		// at the caller's assignment.
		FilmMusicActivity ma = MakeFilm.music(templateRow);
		ma.findViewById(R.id.rv_title_right).performClick();
		return Launch.openNext();
	}

	@Test
	public void openingSlotsTakeAPhotoAndATextThenTheMainPart() {
		final FilmOpeningEditActivity oe = afterMusic(0);
		GridView slots = (GridView) oe.findViewById(R.id.dynamic_grid);
		// This template has two opening slots; pressing next before they are filled shows the
		// not-enough-elements alert.
		assertEquals(2, slots.getAdapter().getCount());
		oe.findViewById(R.id.rv_title_right).performClick();
		assertEquals(oe.getString(R.string.text_fillm_titles_element_no_enough), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		fillOpening(oe);
		assertTrue(AppConstant.filmBean.filmElementBeans.get(0).isHaveFilmTitleElement);
		assertEquals("text", AppConstant.filmBean.filmElementBeans.get(1).mediaType);

		oe.findViewById(R.id.rv_title_right).performClick();
		assertEquals("FilmFormalEditActivity", MakeFilm.nextStarted());

		// back keeps the draft and starts the sync
		oe.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// The stored draft's element JSON must hold the opening text and the id of the first
		// element, the photo slot.
		FilmBean draft = DBUtil.getFilmByFilmId(oe, AppConstant.filmBean.filmId);
		assertTrue(draft.filmElementJson, draft.filmElementJson.contains("你好"));
		assertTrue(draft.filmElementJson.contains(AppConstant.filmBean.filmElementBeans.get(0).filmElementId));
		assertEquals("SyncService", MakeFilm.startedService());

		// continued from the drafts box, it keeps its opening text too
		MakeFilm.sync();
		MakeFilm.openHome().findViewById(R.id.tv_draft_count).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("你好", openingTextAfterNext(Launch.openNext()));
	}

	/** 温馨时光's opening: the album's first photo in slot 0, the text 你好 in slot 1. */
	static void fillOpening(final FilmOpeningEditActivity oe) {
		GridView slots = (GridView) oe.findViewById(R.id.dynamic_grid);
		// the photo tab lists the album's photos; a tap opens the photo crop screen for the first photo slot
		final GridView photos = (GridView) oe.findViewById(R.id.gv_element);
		// The photo tab click sits inside the wait, so it is repeated until both album photos are
		// loaded into the element grid.
		Launch.waitFor(() -> {
			oe.findViewById(R.id.category_main_tab_photo).performClick();
			return photos.getAdapter().getCount() == 2;
		});
		MakeFilm.clickItem(photos, 0);
		// The screen opened by the photo tap is confirmed with its right title button, and idle
		// lets the result reach the opening editor before slot 1 is used.
		Launch.<Activity>openNext().findViewById(R.id.rv_title_right).performClick();
		Launch.idle();

		// Slot 1 takes text; openingTextAfterNext later reads the same slot back to check that the
		// text was kept.
		MakeFilm.clickItem(slots, 1);
		Activity text = Launch.openNext();
		((EditText) text.findViewById(R.id.et_text)).setText("你好");
		text.findViewById(R.id.rv_title_right).performClick();
		Launch.idle();
	}

	@Test
	public void aFilmWithOpeningTextAndAVideoIsBuiltAndListed() throws Exception {
		// A real mp4 is copied into the external camera folder, registered in the video media
		// store and given a 64x48 frame for the metadata retriever, so the local grid counts 3
		// items and the test picks position 2.
		File clip = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/c.mp4");
		Files.copy(new File("stubs/server/placeholder.mp4").toPath(), clip.toPath());
		PhoneMedia.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id", 3, "_data", clip.getPath(), "bucket_id", "2",
				"bucket_display_name", "Camera", "width", 640, "height", 480, "duration", 3000, "datetaken", 1700000000003L);
		ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
		FilmOpeningEditActivity oe = afterMusic(0);
		fillOpening(oe);
		oe.findViewById(R.id.rv_title_right).performClick();
		FilmFormalEditActivity fe = Launch.openNext();
		GridView local = (GridView) fe.findViewById(R.id.gv_local);
		MakeFilm.count(local, 3);
		MakeFilm.clickItem(local, 2);
		MakeFilm.count((GridView) fe.findViewById(R.id.gv_selected), 1);
		fe.findViewById(R.id.rv_title_right).performClick();
		Activity fo = Launch.openNext();
		((EditText) fo.findViewById(R.id.et_film_name)).setText("晚霞");
		fo.findViewById(R.id.tv_make).performClick();
		// Captured in a final local so the wait below keeps polling this film's id; each round
		// runs a sync, with up to 15000 ms for the server build to set buildStatus to 1.
		final String filmId = AppConstant.filmBean.filmId;

		// sent, built by the server, and listed in my films
		Launch.waitFor(15000, () -> {
			MakeFilm.sync();
			return DBUtil.getFilmByFilmId(fe, filmId).buildStatus == 1;
		});
		assertEquals("0", DBUtil.getFilmByFilmId(fe, filmId).isDeleted);
		ListView mine = (ListView) MakeFilm.openHome().findViewById(R.id.listView);
		assertEquals("晚霞", MakeFilm.text(mine, 0, R.id.tv_film_name));

		// edited from its detail screen on its own template: no text prompt, the opening text is still in slot 2
		View row = mine.getAdapter().getView(0, null, mine).findViewById(R.id.root_scale_anim_layout);
		// A down and an up event at (10,10) on the row's front layout make the tap; the detail
		// screen is then awaited until its content is visible before edit is clicked.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		FilmDetailActivity d = Launch.openNext();
		Launch.waitFor(() -> d.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.iv_film_edit).performClick();
		// waitForStart(d) gives the activity started from the detail screen, which is opened and
		// handed to the helper as the template screen.
		assertEquals("你好", openingTextAfterNext(Launch.screen(Launch.waitForStart(d)).get()));
	}

	/** "next" on the template screen goes to music without the text prompt; then the opening editor's text slot. */
	static String openingTextAfterNext(Activity template) {
		template.findViewById(R.id.rv_title_right).performClick();
		// Reaching the music screen directly shows that no text prompt was raised; the opening
		// text is then read from item 1 of the slot grid.
		assertEquals("FilmMusicActivity", MakeFilm.nextStarted());
		Launch.<FilmMusicActivity>openNext().findViewById(R.id.rv_title_right).performClick();
		GridView slots = (GridView) Launch.<FilmOpeningEditActivity>openNext().findViewById(R.id.dynamic_grid);
		return MakeFilm.text(slots, 1, R.id.tv_text);
	}

	@Test
	public void mainPartTakesPhotosAndGoesToTheOverview() {
		FilmFormalEditActivity fe = afterMusic(1);
		GridView local = (GridView) fe.findViewById(R.id.gv_local);
		GridView chosen = (GridView) fe.findViewById(R.id.gv_selected);
		MakeFilm.count(local, 2);
		// The maximum comes from the film bean with a null second argument and is shown together
		// with the chosen count through the formal_edit_count format, here 2 of max.
		int max = AppConstant.filmBean.getMaxElementsize(fe, null);
		MakeFilm.clickItem(local, 0);
		MakeFilm.clickItem(local, 1);
		MakeFilm.count(chosen, 2);
		assertEquals(String.format(fe.getString(R.string.formal_edit_count), 2, max),
				((TextView) fe.findViewById(R.id.tv_formal_count)).getText().toString());

		fe.findViewById(R.id.rv_title_right).performClick();
		assertEquals("FilmOverviewActivity", MakeFilm.nextStarted());
		FilmBean draft = DBUtil.getFilmByFilmId(fe, AppConstant.filmBean.filmId);
		// After next on the main part, the stored draft's filmLength is "-2".
		assertEquals("-2", draft.filmLength);
	}
}
