/*
 * Tests playback in FilmDetailActivity through Robolectric's VideoView and MediaPlayer shadows. In
 * the first test, on a mobile network the off-wifi prompt comes first. Answering it starts the
 * server stream and counts the play both in the local database and on the server. prepared stands
 * in for the player's ready callback, which shows the media controller. The other tests check that
 * a failed play address restores the play icon and that a downloaded copy plays from its file
 * without a network.
 */
package cn.com.quanefen.tomato.ui.film.film_detail;

import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.*;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.network.server.LocalFileOperator;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import static cn.com.quanefen.tomato.Launch.idle;
import static cn.com.quanefen.tomato.Launch.waitFor;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Playing the film. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest extends Rig {

	/**
	 * The VideoView is the first child of player_container; getChildAt returns null until the
	 * screen adds one.
	 */
	static VideoView video(FilmDetailActivity d) {
		return (VideoView) ((ViewGroup) d.findViewById(R.id.player_container)).getChildAt(0);
	}

	/** The video's stream made ready, as the player reports it to the screen. */
	static MediaPlayer prepared(VideoView v) throws IOException {
		// The MediaPlayer is given the same path the VideoView received and is handed to the
		// view's OnPreparedListener as the platform would. The test sets ShadowMediaPlayer's media
		// info provider before calling this, which gives the player its duration.
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(shadowOf(v).getVideoPath());
		player.prepare();
		shadowOf(v).getOnPreparedListener().onPrepared(player);
		return player;
	}

	@Test
	public void playsTheStreamAfterTheOffWifiPromptAndCountsIt() throws Exception {
		signIn(ME);
		String id = film(ME, "春游", "T001", true);
		// A mobile connection makes the first play tap ask before streaming.
		network(ConnectivityManager.TYPE_MOBILE);
		FilmDetailActivity d = openFromMyFilms();
		click(d, R.id.play_icon);
		assertEquals(d.getString(R.string.notwifi_prompt), message());
		answer(BUTTON_NEUTRAL);
		VideoView v = video(d);
		waitFor(() -> shadowOf(v).getVideoPath() != null);
		// The stream address is SERVER_URL + "storage/" + user id + "/film/" + film id + ".mp4".
		assertEquals(AppConstant.SERVER_URL + "storage/" + ME + "/film/" + id + ".mp4", shadowOf(v).getVideoPath());
		// A play counts twice: as playCountApp in the local row and as playCount in the server's
		// films record.
		waitFor(() -> DBUtil.getFilmByFilmId(d, id).playCountApp == 1);
		assertEquals("1", String.valueOf(serverFilm(id).get("playCount")));

		// Every source reports a 65000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(65000, 0));
		MediaPlayer player = prepared(v);
		assertEquals(View.VISIBLE, shown(d, R.id.mediacontroller));
		assertEquals(View.GONE, shown(d, R.id.play_icon));
		// The controller's button toggles the video between paused and started.
		click(d, R.id.mediacontroller_play_pause);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(v).getCurrentVideoState());
		click(d, R.id.mediacontroller_play_pause);
		assertEquals(ShadowVideoView.START, shadowOf(v).getCurrentVideoState());
		// put in the background at 30 s, then played to the end
		v.seekTo(30000);
		// Pausing and resuming at 30 s, then reporting completion, must bring the play icon back.
		opened.get(opened.size() - 1).pause().resume();
		shadowOf(v).getOnCompletionListener().onCompletion(player);
		assertEquals(View.VISIBLE, shown(d, R.id.play_icon));

		// the answer is kept for a day: the next play asks nothing
		click(d, R.id.play_icon);
		waitFor(() -> video(d) != null);
		// The latest dialog is still the first prompt, now dismissed; no new one was shown.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> DBUtil.getFilmByFilmId(d, id).playCountApp == 2);
		// and it plays from the start
		MediaPlayer again = prepared(v);
		idle();
		// Playback starts at 0 even though the video was sought to 30000 ms before completing.
		assertEquals(0, again.getCurrentPosition());
	}

	@Test
	public void aFailedPlayAddressLetsTheUserTapAgain() throws Exception {
		signIn(ME);
		String id = film(ME, "春游", "T001", false);
		network(ConnectivityManager.TYPE_WIFI);
		FilmDetailActivity d = openFromMyFilms();
		// The server stops after the detail has loaded, so only fetching the play address fails.
		// The play icon comes back and the pb_cache spinner is hidden.
		server.stop();
		click(d, R.id.play_icon);
		waitFor(() -> shown(d, R.id.play_icon) == View.VISIBLE);
		assertEquals(View.GONE, shown(d, R.id.pb_cache));
		server.start();
		click(d, R.id.play_icon);
		waitFor(() -> shadowOf(video(d)).getVideoPath() != null);
		assertEquals(AppConstant.SERVER_URL + "storage/" + ME + "/film/" + id + ".mp4", shadowOf(video(d)).getVideoPath());
	}

	@Test
	public void aSavedCopyPlaysFirstWithoutNetwork() throws Exception {
		signIn(ME);
		String id = film(ME, "春游", "T001", false);
		FilmBean film = DBUtil.getFilmByFilmId(RuntimeEnvironment.getApplication(), id);
		// The saved name is the film name plus its make time in seconds, formatted as
		// (yyyyMMdd_HHmmss). For example, filmMakeTime "1700000000123" becomes "1700000000" before
		// formatting.
		File saved = new File(LocalFileOperator.getLocalFilePath(film.filmName
				+ TimeUtils.timeStamp2Date(String.valueOf(Long.parseLong(film.filmMakeTime) / 1000), "(yyyyMMdd_HHmmss)")));
		saved.getParentFile().mkdirs();
		new FileOutputStream(saved).write(new byte[]{1, 2, 3});
		// Download status "1" together with the file on disk lets the screen report isLocal.
		DBUtil.updateFilmDownloadStatus(RuntimeEnvironment.getApplication(), id, "1");
		FilmDetailActivity d = openFromMyFilms();
		waitFor(d::isLocal);
		// The network goes away only after the screen has loaded, so the play tap must use the
		// saved file.
		network(null);
		click(d, R.id.play_icon);
		waitFor(() -> shadowOf(video(d)).getVideoPath() != null);
		assertEquals(saved.getAbsolutePath(), shadowOf(video(d)).getVideoPath());
	}
}
