/*
 * Tests the template-choosing screen as reached from home, from a draft and from a copy, with a
 * local server started and stopped around each test. Templates arrive only through MakeFilm.sync,
 * so a loading dialog covers the empty list until a sync pass has run. Picking a template stores
 * the film through DBUtil and starts the music screen. The back key raises a prompt: its neutral
 * button rolls a draft back or deletes a copy, and its positive button keeps the draft. Results
 * are read from the shared AppConstant.filmBean and from database rows keyed by film id or by user
 * u1.
 */
package cn.com.quanefen.tomato.ui.film.film_templates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.ui.common.base.LoadingDialog;
import cn.com.quanefen.tomato.ui.film.MakeFilm;
import cn.com.quanefen.tomato.ui.film.PhoneMedia;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplatePlayerActivity;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing a template: from the home screen's make-a-film control, with templates the sync downloads. */
@RunWith(RobolectricTestRunner.class)
public class FilmTemplateTest {

	@Before
	public void setUp() throws Exception {
		AppServer.start();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	@Test
	public void waitsForSyncThenListsTemplatesAndGoesToMusic() {
		Activity home = MakeFilm.home();
		home.findViewById(R.id.tv_make_film).performClick();
		FilmTemplateActivity ta = Launch.openNext();
		ListView list = (ListView) ta.findViewById(R.id.list_view);
		// Before any sync the list is empty and the latest dialog is a LoadingDialog that is
		// showing.
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getAdapter().getCount());

		MakeFilm.sync();
		// One sync pass fills the list with four templates and hides the loading dialog.
		MakeFilm.count(list, 4);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// flag 1 first, then 2, then 0; three types of FTU001 in the grid
		String names = "";
		for (int i = 0; i < 4; i++) names += MakeFilm.text(list, i, R.id.tv_template) + ",";
		assertEquals("温馨时光,旅行日记,简单相册,远方大片,", names);
		// each row shown holds its template's picture from the server, not the black placeholder
		Launch.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++)
				if (!(((ImageView) list.getChildAt(i).findViewById(R.id.iv_template)).getDrawable() instanceof GlideBitmapDrawable))
					return false;
			return list.getChildCount() > 0;
		});
		GridView types = (GridView) ta.findViewById(R.id.gv_type);
		assertEquals(View.VISIBLE, types.getVisibility());
		assertEquals(3, types.getAdapter().getCount());

		// 旅行日记 (tver 3.0, no opening): the draft is stored with the template's music, then music
		MakeFilm.clickItem(list, 1);
		assertEquals("FilmMusicActivity", MakeFilm.nextStarted());
		// The draft is the first film stored for user u1, and isFinished 0 marks it as unfinished.
		FilmBean draft = DBUtil.getFilmByUserId(ta, "u1").get(0);
		assertEquals("T002", draft.filmTemplateId);
		assertEquals("M003", draft.filmMusicId);
		assertEquals(0, draft.isFinished);
		// a later sync pass (the next screens start one) leaves the film being made alone
		MakeFilm.sync();
		assertEquals(draft.filmId, AppConstant.filmBean.filmId);
	}

	@Test
	public void draftBackPromptsAndDiscardRollsBack() {
		Activity home = MakeFilm.home();
		MakeFilm.sync();
		// A draft on template T001 with the text 晚安 is reopened in make_draft mode, the same mode
		// the drafts list uses.
		FilmBean draft = MakeFilm.textDraft(home, "T001", "晚安");
		AppGlobal.editVideo(home, draft, "make_draft");
		FilmTemplateActivity ta = Launch.openNext();
		ListView list = (ListView) ta.findViewById(R.id.list_view);
		// another template: saved at once (photo films keep their elements), then music
		MakeFilm.clickItem(list, 1);
		// The new template is written to the film's row at once, before anything is confirmed.
		assertEquals("T002", DBUtil.getFilmByFilmId(ta, draft.filmId).filmTemplateId);
		assertEquals("FilmMusicActivity", MakeFilm.nextStarted());

		ta.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ta.getString(R.string.save_draft_prompt), shadowOf(prompt).getMessage().toString());
		// The neutral button closes the screen and restores the draft's earlier template T001
		// together with its text.
		prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Launch.idle();
		assertTrue(ta.isFinishing());
		FilmBean back = DBUtil.getFilmByFilmId(ta, draft.filmId);
		assertEquals("T001", back.filmTemplateId);
		assertTrue(back.filmElementJson.contains("晚安"));
	}

	@Test
	public void aSavedDraftStaysADraftAndReopensFromTheDraftsList() throws Exception {
		PhoneMedia.install();
		PhoneMedia.photo("a.jpg", 1);
		PhoneMedia.photo("b.jpg", 2);
		FilmTemplateActivity ta = MakeFilm.templates();
		MakeFilm.clickItem((ListView) ta.findViewById(R.id.list_view), 2);
		Launch.openNext().findViewById(R.id.rv_title_right).performClick();
		Activity fe = Launch.openNext();
		GridView local = (GridView) fe.findViewById(R.id.gv_local);
		MakeFilm.count(local, 2);
		MakeFilm.clickItem(local, 0);
		MakeFilm.clickItem(local, 1);
		MakeFilm.count((GridView) fe.findViewById(R.id.gv_selected), 2);
		fe.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// Back on the editor, then back on the template screen; the prompt's positive button keeps
		// the film as a draft.
		ta.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The id is kept so the draft can be looked up after the sync passes.
		String filmId = AppConstant.filmBean.filmId;

		// three sync passes send its photos but keep the film a draft, out of my films
		for (int i = 0; i < 3; i++) MakeFilm.sync();
		FilmBean draft = DBUtil.getFilmByFilmId(ta, filmId);
		assertEquals(0, draft.isFinished);
		// isUpload 1 on each element shows that every photo was sent.
		for (FilmElementBean e : draft.getFilmElementBeans(ta)) assertEquals(1, e.isUpload);
		HomeActivity home = MakeFilm.openHome();
		assertEquals(0, ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount());
		TextView count = (TextView) home.findViewById(R.id.tv_draft_count);
		// The counter shows the home_draft_count format filled with 1.
		assertEquals(String.format(home.getString(R.string.home_draft_count), 1), count.getText().toString());

		// the counter lists the drafts; a tap continues this one with its photos
		count.performClick();
		// Item 0 is the only draft; choosing it reopens template choosing with the same film id
		// and both photos.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FilmTemplateActivity again = Launch.openNext();
		assertEquals("make_draft", again.getIntent().getStringExtra("make_film_mode"));
		assertEquals(filmId, AppConstant.filmBean.filmId);
		assertEquals(2, AppConstant.filmBean.filmElementBeans.size());
	}

	@Test
	public void copyMakesANewDraftThatDiscardDeletes() {
		Activity home = MakeFilm.home();
		MakeFilm.sync();
		FilmBean film = MakeFilm.textDraft(home, "T001", "晚安");
		AppGlobal.copyVideo(home, film);
		FilmTemplateActivity ta = Launch.openNext();
		// The right control saves the copy, which is stored with the original as its parent.
		ta.findViewById(R.id.rv_title_right).performClick();
		// the copy is what the detail screen finds by its parent
		FilmBean copy = DBUtil.getFilmByParentFilmId(ta, film.filmId);
		assertEquals("T001", copy.filmTemplateId);
		assertTrue(copy.filmElementJson.contains("晚安"));

		ta.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		// For a copy, the neutral button deletes it, leaving u1 with only the original film.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Launch.idle();
		assertEquals(1, DBUtil.getFilmByUserId(ta, "u1").size());
		assertEquals(film.filmId, DBUtil.getFilmByUserId(ta, "u1").get(0).filmId);
	}

	@Test
	public void previewPlaysTheTemplateFromTheServer() {
		FilmTemplateActivity ta = MakeFilm.templates();
		ListView list = (ListView) ta.findViewById(R.id.list_view);
		// The adapter builds row 2's view directly, and tapping its picture opens the player.
		list.getAdapter().getView(2, null, list).findViewById(R.id.iv_template).performClick();
		FilmTemplatePlayerActivity tp = Launch.openNext();
		Launch.idle();
		AlertDialog notWifi = ShadowAlertDialog.getLatestAlertDialog();
		// If a dialog is showing, its positive button is pressed so that playback goes on.
		if (notWifi != null && notWifi.isShowing()) notWifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		final VideoView video = (VideoView) tp.findViewById(R.id.buffer);
		// The path is set off the main thread, so it is waited for before checking that it ends
		// with the third template's file name.
		Launch.waitFor(() -> shadowOf(video).getVideoPath() != null);
		assertTrue(shadowOf(video).getVideoPath(), shadowOf(video).getVideoPath().endsWith("T003.mp4"));
	}
}
