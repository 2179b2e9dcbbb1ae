/*
 * Drives the music-choosing screen against a local server that is started before each test and
 * stopped after it. Each test checks one source of music: the list the screen opens with, the
 * phone's media store, or the server's online list. It picks a row and taps the title bar's right
 * control. It then checks which screen is started next, the music id saved on the draft's database
 * row, and the length kept on the shared AppConstant.filmBean.
 */
package cn.com.quanefen.tomato.ui.film.film_music;

import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.ui.film.MakeFilm;
import cn.com.quanefen.tomato.ui.film.PhoneMedia;
import cn.com.quanefen.tomato.ui.film.film_music.activity.FilmMusicActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Choosing music: the template's recommended music, the phone's music and the server's online music. */
@RunWith(RobolectricTestRunner.class)
public class FilmMusicTest {

	@Before
	public void setUp() throws Exception {
		AppServer.start();
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	@Test
	public void recommendedMusicIsStoredAndOpeningFollows() {
		// Template index 0 leads on to the opening editor, while index 1 in the tests below leads
		// to the main-part editor, as the asserted next screens show.
		FilmMusicActivity ma = MakeFilm.music(0);
		ListView list = (ListView) ma.findViewById(R.id.lv_music);
		// 温馨时光's own music, then its music class 推荐
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("微风", MakeFilm.text(list, 1, R.id.tv_music_name));
		AppConstant.filmBean.filmMusicId = null; // as a template that names no music leaves the film
		// Row 1 is the 微风 row checked above; picking it must store M002 even though filmMusicId
		// was just cleared.
		MakeFilm.clickItem(list, 1);
		ma.findViewById(R.id.rv_title_right).performClick();

		assertEquals("FilmOpeningEditActivity", MakeFilm.nextStarted());
		FilmBean draft = DBUtil.getFilmByFilmId(ma, AppConstant.filmBean.filmId);
		assertEquals("M002", draft.filmMusicId);
		// The length is kept in seconds: this track runs 45.
		assertEquals(45, AppConstant.filmBean.filmMusicLength);
	}

	@Test
	public void phoneMusicIsStoredAsTheFilmsMusic() {
		PhoneMedia.install();
		// The duration column is in milliseconds, so 70000 becomes the 70 seconds asserted on
		// filmMusicLength below; is_music 1 marks the row as music.
		PhoneMedia.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "title", "雨天", "artist", "我", "album", "家",
				"duration", 70000L, "_data", "/sdcard/Music/rain.mp3", "is_music", 1);
		FilmMusicActivity ma = MakeFilm.music(1);
		ma.findViewById(R.id.category_main_tab_local_music).performClick();
		Launch.idle();
		// The tab swaps in a second fragment, and its list is reached through index 1 of the
		// fragment manager's list after Launch.idle has let the switch run.
		ListView local = (ListView) ma.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_music);
		assertEquals("雨天", MakeFilm.text(local, 0, R.id.tv_music_name));
		MakeFilm.clickItem(local, 0);
		ma.findViewById(R.id.rv_title_right).performClick();

		assertEquals("FilmFormalEditActivity", MakeFilm.nextStarted());
		// The film row holds only the music id, so the music's own row is read by that id to check
		// its name.
		FilmMusicBean stored = DBUtil.getFilmMusicByMusicId(ma, DBUtil.getFilmByFilmId(ma, AppConstant.filmBean.filmId).filmMusicId);
		assertEquals("雨天", stored.filmMusicName);
		assertEquals(70, AppConstant.filmBean.filmMusicLength);
	}

	@Test
	public void onlineMusicIsConfirmedByTheServerAndStored() {
		final FilmMusicActivity ma = MakeFilm.music(1);
		ma.findViewById(R.id.category_main_tab_net_music).performClick();
		Launch.idle();
		ListView net = (ListView) ma.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.lv_music);
		MakeFilm.count(net, 3);
		assertEquals("城市夜色", MakeFilm.text(net, 1, R.id.tv_music_name));
		MakeFilm.clickItem(net, 1);
		ma.findViewById(R.id.rv_title_right).performClick();
		// The choice is confirmed with the server before moving on, so the test waits until some
		// next screen has been started before asking which one.
		Launch.waitFor(() -> MakeFilm.nextStarted() != null);
		// 旅行日记 has no opening: the main part follows
		assertEquals("FilmFormalEditActivity", MakeFilm.nextStarted());
		// The online track gets its own local row under the id OM002, and the film takes both that
		// id and the track's 95 seconds.
		assertNotNull(DBUtil.getFilmMusicBySearch(ma, "OM002"));
		assertEquals("OM002", DBUtil.getFilmByFilmId(ma, AppConstant.filmBean.filmId).filmMusicId);
		assertEquals(95, AppConstant.filmBean.filmMusicLength);
	}
}
