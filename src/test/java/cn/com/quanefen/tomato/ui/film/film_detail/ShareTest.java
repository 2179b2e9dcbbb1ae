/*
 * Robolectric tests of sharing from the film detail screen. The share helper opens the title-bar
 * popup, finds an entry by its content-description code and clicks it. The first test taps several
 * entries in turn on one activity, checking the clipboard link, the started activities, the
 * dialogs and the shares recorded on the server. The other tests post a film to the square, which
 * switches the open detail into its square layout, and revoke it. Revoking either reloads the film
 * as the user's own or, when the film was opened from the square, finishes the screen and posts a
 * RefreshSquareListEvent that this class receives.
 */
package cn.com.quanefen.tomato.ui.film.film_detail;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.events.RefreshSquareListEvent;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.*;
import cn.com.quanefen.tomato.ui.film.film_detail.dialog.ShareDialog;
import cn.com.quanefen.tomato.ui.film.film_pay.activity.FilmPayServiceWebViewActivity;
import cn.com.quanefen.tomato.ui.setting.tv.SettingTVListActivity;

import de.greenrobot.event.EventBus;

import static cn.com.quanefen.tomato.Launch.idle;
import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Share, share to the square, revoke from the square. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends Rig {
	/**
	 * Set only by the EventBus handler at the end of the class, so it is meaningful only between
	 * register and unregister in the revoke test.
	 */
	boolean squareRefreshed;

	/** Opens the share sheet from the title bar and taps the entry with the given code. */
	static void share(FilmDetailActivity d, String code) {
		click(d, R.id.rv_title_right2);
		// The popup appears after the click is processed, so the helper waits until the latest
		// popup window exists and is showing before searching it.
		waitFor(() -> popup() != null && popup().isShowing());
		ArrayList<View> found = new ArrayList<View>();
		// Entries are matched by content description, not visible text; if no entry carries the
		// code, found.get(0) throws and the test fails inside the helper.
		popup().getContentView().findViewsWithText(found, code, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
		found.get(0).performClick();
		idle();
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void shareSheetCopiesTheLinkCastsAndChecksThePlatforms() {
		signIn(ME);
		String id = film(ME, "春游", "T001", true);
		FilmDetailActivity d = openFromMyFilms();
		share(d, "G1_6");
		ClipboardManager cm = (ClipboardManager) d.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("http://api.example/webplayer/player.php?filmId=" + id + "&from=",
				cm.getPrimaryClip().getItemAt(0).getText().toString());
		// The share record reaches the server after the click, so it is awaited; this first share
		// must have type "7".
		waitFor(() -> list("shares").size() == 1);
		assertEquals("7", list("shares").get(0).get("shareType"));

		share(d, "G1_7");
		assertEquals(SettingTVListActivity.class.getName(), startedName(d));
		share(d, "G2_2");
		Intent help = started(d);
		assertEquals(FilmPayServiceWebViewActivity.class.getName(), help.getComponent().getClassName());
		assertTrue(help.getStringExtra("url").contains("c=shareManual&type=3&"));
		share(d, "G1_1");
		assertEquals(d.getString(R.string.pay_service_weixin_app_not_install), message());
		// The message is answered with the positive button before the next entry is tried on the
		// same activity.
		answer(DialogInterface.BUTTON_POSITIVE);
		share(d, "G1_5");
		ShareDialog weibo = (ShareDialog) ShadowDialog.getLatestDialog();
		assertEquals("我制作了一部影片：春游", ((EditText) weibo.findViewById(R.id.et_share_comment)).getText().toString());
		weibo.findViewById(R.id.btn_share_finish).performClick();
		idle();
		assertFalse(weibo.isShowing());
		// The share dialog closes when finished, yet the server still holds only the one share
		// recorded for the link copy.
		assertEquals(1, list("shares").size());
	}

	@Test
	public void shareToSquareSwitchesTheDetailToSquareMode() {
		signIn(ME);
		String id = film(ME, "春游", "T001", false);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.btn_share_to_square);
		// The intent captured from the detail screen is opened as a real activity, so its fields
		// and title button can be used.
		Activity share = open(started(d));
		assertTrue(share instanceof FilmShareToSquareActivity);
		((EditText) share.findViewById(R.id.et_film_desc)).setText("我的春游");
		click(share, R.id.rv_title_right);
		waitFor(() -> shown(d, R.id.ll_comment_content) == View.VISIBLE);
		assertTrue(share.isFinishing());
		assertEquals("我的春游", text(d, R.id.tv_film_desc));
		assertFalse(d.findViewById(R.id.btn_share_to_square).isEnabled());
		// After posting, the server copy of the film has checkResult "2"; the revoke test expects
		// "0" after revoking.
		assertEquals("2", serverFilm(id).get("checkResult"));
	}

	@Test
	public void revokeReloadsMyFilmOrClosesTheSquareView() {
		signIn(ME);
		String id = film(ME, "春游", "T001", true);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.rv_title_right);
		click(d, R.id.iv_revoke_film);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> shown(d, R.id.ll_video_tool_bar_inline_root) == View.VISIBLE);
		assertEquals("0", serverFilm(id).get("checkResult"));

		// Shares the film to the square again through a server call, so the detail opened from the
		// square has something to revoke.
		call(ME, "square", "shareFilm", "filmId", id, "filmDesc", "");
		// Registering before the square view opens lets the event posted on revoke reach
		// onEventMainThread; unregistering after the wait keeps this instance off the default bus.
		EventBus.getDefault().register(this);
		FilmDetailActivity fromSquare = openFromSquare(id, true);
		click(fromSquare, R.id.rv_title_right);
		click(fromSquare, R.id.iv_revoke_film);
		answer(DialogInterface.BUTTON_POSITIVE);
		waitFor(fromSquare::isFinishing);
		EventBus.getDefault().unregister(this);
		assertTrue(squareRefreshed);
	}

	/**
	 * EventBus delivers RefreshSquareListEvent to this method on the main thread; it only records
	 * that the refresh was requested.
	 */
	public void onEventMainThread(RefreshSquareListEvent event) {
		squareRefreshed = true;
	}
}
