/*
 * Tests FilmDetailActivity on top of Rig, which creates films on the server and in the app
 * database and opens them from my films or the square path. The tests cover what the owner sees on
 * a private film, and the dialogs for deleted and revoked films. They also cover the offline
 * notice and the reload after the network returns, the screen's reaction to EventBus events, and
 * the back key. The back key first leaves landscape and only then closes the screen, whose
 * destruction must remove its sensor listener and rotation observer.
 */
package cn.com.quanefen.tomato.ui.film.film_detail;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.events.*;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;

import de.greenrobot.event.EventBus;

import static cn.com.quanefen.tomato.Launch.waitFor;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The film detail itself (its square mode in SquareTest), its bus and back key. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest extends Rig {

	@Test
	public void myPrivateFilmShowsItsToolbar() throws Exception {
		signIn(ME);
		String id = film(ME, "春游", "T001", false);
		// The head and the cover get distinct sizes, 12x12 and 16x9, so picture() can tell which
		// image landed in which view.
		store(ME + "/" + ME + ".jpg", 12, 12);
		store(ME + "/filmElement/" + id + ".jpg", 16, 9);
		FilmDetailActivity d = openFromMyFilms();
		assertEquals("春游", text(d, R.id.tv_video_name));
		// the author's head image and the film's cover, as the server stores them
		waitFor(() -> picture(d, R.id.iv_film_user_icon).equals("12x12") && picture(d, R.id.play_bg).equals("16x9"));
		// A private film of mine shows the owner's toolbar and hides the comment section.
		assertEquals(View.VISIBLE, shown(d, R.id.ll_video_tool_bar_inline_root));
		assertEquals(View.GONE, shown(d, R.id.ll_comment_content));
		assertEquals("分享到广场", text(d, R.id.btn_share_to_square));
	}

	@Test
	public void deletedRevokedAndOfflineFilms() throws Exception {
		signIn(ME);
		String deleted = film(ME, "春游", "T001", false);
		// Re-uploads the same film id with isDeleted "1", so the server reports it deleted while
		// the local database still lists it for tapMyFilm to open.
		call(ME, "film", "uploadFilm", "filmId", deleted, "userId", ME, "filmElementJson", "{}", "isDeleted", "1");
		FilmDetailActivity d = tapMyFilm();
		assertEquals("该影片已被删除", message());
		// Confirming the deleted-film dialog closes the detail.
		answer(BUTTON_POSITIVE);
		assertTrue(d.isFinishing());
		// OTHER's film was never shared, so opening it as from the square gets the revoked
		// message. wait is false because its content never loads.
		openFromSquare(film(OTHER, "秋天", "T001", false), false);
		assertEquals("该影片已从广场撤回", message());

		film(ME, "夏天", "T001", false);
		// With no network and the server stopped, loading fails and the disconnect notice must
		// appear.
		network(null);
		server.stop();
		FilmDetailActivity offline = tapMyFilm();
		waitFor(() -> shown(offline, R.id.disconnect_notice_layout) == View.VISIBLE);
		server.start();
		network(ConnectivityManager.TYPE_WIFI);
		// Tapping the notice after both are restored reloads the film; loaded waits for the
		// content.
		click(offline, R.id.disconnect_notice_layout);
		assertEquals("夏天", text(loaded(offline), R.id.tv_video_name));
	}

	@Test
	public void busReloadsAndCloses() {
		signIn(ME);
		String id = film(ME, "春游", "T001", false);
		FilmDetailActivity d = openFromMyFilms();
		// The film becomes shared on the server only after the screen has loaded, so the comment
		// section can appear only through the reload the event triggers.
		call(ME, "square", "shareFilm", "filmId", id, "filmDesc", "");
		EventBus.getDefault().post(new ReloadFilmDetailDataEvent());
		waitFor(() -> shown(d, R.id.ll_comment_content) == View.VISIBLE);
		// The pay-result event must leave the screen open. The close event finishes it during post
		// itself, because the check follows with no wait.
		EventBus.getDefault().post(new PayServicePayResultEvent());
		assertFalse(d.isFinishing());
		EventBus.getDefault().post(new CloseFilmDetailActivityEvent());
		assertTrue(d.isFinishing());
	}

	@Test
	public void backLeavesFullScreenFirst() {
		signIn(ME);
		film(ME, "春游", "T001", false);
		FilmDetailActivity d = openFromMyFilms();
		// Full screen switches to landscape. The first back only returns to portrait, and the
		// second back finishes the screen.
		click(d, R.id.mediaController_full);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, d.getRequestedOrientation());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, d.getRequestedOrientation());
		assertFalse(d.isFinishing());
		d.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(d.isFinishing());
		// once gone, it no longer follows the sensor nor the rotation setting
		opened.get(opened.size() - 1).pause().stop().destroy();
		assertTrue(shadowOf((SensorManager) d.getSystemService(Context.SENSOR_SERVICE)).getListeners().isEmpty());
		assertTrue(shadowOf(d.getContentResolver()).getContentObservers(
				Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION)).isEmpty());
	}
}
