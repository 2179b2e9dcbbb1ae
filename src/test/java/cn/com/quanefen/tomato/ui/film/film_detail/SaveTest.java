/*
 * Robolectric tests of the save action on the film detail screen, built on helpers from the Rig
 * base class. The main test taps save and waits for an intent aimed at DownloadService. It then
 * runs that service inside the test and checks the database flag, the written file, the recorded
 * share and the button text. The second test walks the refusals in order: not signed in, too
 * little free space, no network, ending with no download intent at all.
 */
package cn.com.quanefen.tomato.ui.film.film_detail;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.service.DownloadService;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;

import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Saving the film to the sdcard. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest extends Rig {

	/**
	 * Scans every service start recorded by the application's shadow and returns the first whose
	 * component class is DownloadService, or null when none was started, so callers can both wait
	 * for it and assert it is absent.
	 */
	static Intent download() {
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices())
			if (i.getComponent().getClassName().equals(DownloadService.class.getName()))
				return i;
		return null;
	}

	@Test
	public void savesThroughTheDownloadServiceAndRemembersIt() {
		signIn(ME);
		String id = film(ME, "春游", "T001", false);
		freeSpace(100);
		network(ConnectivityManager.TYPE_WIFI);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.iv_save);
		waitFor(() -> download() != null);
		Intent download = download();
		// Robolectric only records service starts, so the captured intent is fed to a real
		// DownloadService instance; without this the download never runs and the waits below never
		// succeed.
		Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
		waitFor(() -> "1".equals(DBUtil.getFilmByFilmId(d, id).isDownload));
		waitFor(() -> shown(d, R.id.circleRoadProgress) == View.GONE);
		// The path comes from the intent's filePath extra, so this checks the service wrote bytes
		// exactly where the detail screen asked.
		assertTrue(new File(download.getStringExtra("filePath")).length() > 0);
		assertEquals("8", list("shares").get(0).get("shareType"));
		assertEquals(d.getString(R.string.save_film_done), text(d, R.id.tv_save_film));
		FilmDetailActivity again = openFromMyFilms();
		waitFor(again::isLocal);
	}

	@Test
	public void saveChecksLoginSpaceAndNetwork() {
		user(ME, false);
		film(ME, "春游", "T001", false);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.iv_save);
		assertEquals(LoginActivity.class.getName(), startedName(d));
		signIn(ME);
		// Each refusal is reached only after the previous cause is removed: signing in, then
		// raising free space from 10 to 100, then dropping the network, so each message is tied to
		// one cause.
		freeSpace(10);
		click(d, R.id.iv_save);
		assertEquals(d.getString(R.string.spaceIsLow_content), message());
		freeSpace(100);
		network(null);
		click(d, R.id.iv_save);
		waitFor(() -> d.getString(R.string.network_unavailable).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(download());
	}
}
