/*
 * Tests the detail actions that change the film or leave the screen: delete, edit, copy and make
 * the same. Before each test, template T001 is stored and 100 MB of free space is registered.
 * template(d, mode) checks that the next started screen is FilmTemplateActivity with the expected
 * make_film_mode. The copy and make-the-same actions refuse an anonymous user with three films.
 * The copy test registers itself on the EventBus to see the resulting login request.
 */
package cn.com.quanefen.tomato.ui.film.film_detail;

import android.content.*;
import android.widget.ListView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.*;
import cn.com.quanefen.tomato.model.events.OpenMainMenuForLoginEvent;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import de.greenrobot.event.EventBus;

import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.*;

/** Delete, edit, copy and edit, make the same. */
@RunWith(RobolectricTestRunner.class)
public class EditDeleteTest extends Rig {
	/**
	 * Set by onEventMainThread; it can turn true only while the test is registered on the
	 * EventBus.
	 */
	boolean askedToLogIn;

	@Before
	public void template() {
		// The make-film screens check free space, so every test starts with 100 MB on the sdcard.
		freeSpace(100);
		FilmTemplateBean template = new FilmTemplateBean();
		template.filmTemplateId = "T001";
		template.filmTemplateUse = "FTU001";
		DBUtil.addFilmTemplate(RuntimeEnvironment.getApplication(), template);
	}

	static Intent template(FilmDetailActivity d, String mode) {
		// getNextStartedActivity removes the intent it returns, so each call checks a newer start
		// than the one before.
		Intent i = started(d);
		assertEquals(FilmTemplateActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(mode, i.getStringExtra("make_film_mode"));
		return i;
	}

	/**
	 * An anonymous user who already has three films; this is the case the copy and make-the-same
	 * actions answer with the three-film message.
	 */
	static void threeFilmsWithoutLogin() {
		user(ME, false);
		film(ME, "春游", "T001", false);
		film(ME, "夏天", "T001", false);
		film(ME, "冬天", "T001", false);
	}

	/**
	 * EventBus finds this handler by its name, onEventMainThread, and calls it on the main thread.
	 */
	public void onEventMainThread(OpenMainMenuForLoginEvent event) {
		askedToLogIn = true;
	}

	@Test
	public void deleteAsksTheServerThenDeletesLocally() {
		signIn(ME);
		String id = film(ME, "春游", "T001", true);
		FilmDetailActivity d = openFromMyFilms();
		// The first attempt goes through the title menu on a film shared to the square, which must
		// be refused with the revoke-first message.
		click(d, R.id.rv_title_right);
		click(d, R.id.iv_delete_pop);
		assertEquals("影片已分享到广场,请先撤回再删除", message());
		answer(DialogInterface.BUTTON_POSITIVE);

		// Once the film is revoked on the server, a freshly opened detail offers delete directly
		// and asks for confirmation.
		call(ME, "square", "revokeFilm", "filmId", id);
		FilmDetailActivity mine = openFromMyFilms();
		click(mine, R.id.rl_delete_root);
		assertEquals(mine.getString(R.string.cancel_film_sure), message());
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(mine::isFinishing);
		// The delete is a soft delete: the local row stays with isDeleted "1", while the home list
		// of the latest tapMyFilm shows no rows.
		assertEquals("1", DBUtil.getFilmByFilmId(mine, id).isDeleted);
		assertEquals(0, ((ListView) home.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void editOpensTheMakeFlowAndClosesTheDetail() {
		signIn(ME);
		film(ME, "春游", "T001", false);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.iv_film_edit);
		// Edit closes the detail, and the template screen is started in make_edit mode.
		waitFor(d::isFinishing);
		template(d, "make_edit");
	}

	@Test
	public void copyMakesANewFilmOrContinuesTheCopy() {
		threeFilmsWithoutLogin();
		EventBus.getDefault().register(this);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.iv_copy);
		assertEquals(d.getString(R.string.text_not_login_offical_account_only_three_film), message());
		answer(DialogInterface.BUTTON_POSITIVE);
		EventBus.getDefault().unregister(this);
		assertTrue(askedToLogIn);

		// The same screen, now signed in, asks to copy. The copy goes into AppConstant.filmBean
		// with parentFilmId set to the opened film's id.
		signIn(ME);
		click(d, R.id.iv_copy);
		assertEquals(d.getString(R.string.copy_film), message());
		answer(DialogInterface.BUTTON_POSITIVE);
		template(d, "make_copy");
		assertEquals(d.getIntent().getStringExtra("filmId"), AppConstant.filmBean.parentFilmId);

		// Storing the copy as not deleted makes the next copy tap offer to continue it, started in
		// make_draft mode with the copy's own filmId.
		FilmBean copy = AppConstant.filmBean;
		copy.isDeleted = "0";
		DBUtil.addFilm(d, copy);
		click(d, R.id.iv_copy);
		assertEquals(d.getString(R.string.is_copy_continue_edit), message());
		answer(DialogInterface.BUTTON_POSITIVE);
		template(d, "make_draft");
		assertEquals(copy.filmId, AppConstant.filmBean.filmId);
	}

	@Test
	public void makeTheSameOpensTheTemplateOfAnotherUsersFilm() {
		threeFilmsWithoutLogin();
		// Another user's film shared to the square, opened with its content loaded.
		FilmDetailActivity d = openFromSquare(film(OTHER, "秋天", "T002", true), true);
		click(d, R.id.tv_btn_do_action);
		// The refusal dialog is left unanswered; message() in later steps reads only the newest
		// dialog.
		assertEquals(d.getString(R.string.text_not_login_offical_account_only_three_film), message());
		signIn(ME);
		click(d, R.id.tv_btn_do_action);
		Intent i = template(d, "make_new");
		// Make the same reuses the square film's template, T002, and flags it as coming from the
		// square.
		assertEquals("T002", i.getStringExtra("templateId"));
		assertTrue(i.getBooleanExtra("isUseSameTemplateOfSquare", false));
	}
}
