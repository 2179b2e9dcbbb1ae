/*
 * Tests where the splash MainActivity routes at start: a first run goes to the guide, a stored
 * user goes to home, and no user after the first run goes to login. The first test also follows
 * the guide's make-video control into home. It checks that home carries the make_new mode on to
 * the template screen that it starts straight away.
 */
package cn.com.quanefen.tomato.ui.launch;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.success.UserBean;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start path: splash routing, the guide, the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunOpensGuideThenHome() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Starting the splash screen leaves a local authorization entry in the database.
		assertNotNull(DBUtil.getLocalAuthorize(main));
		Activity guide = Launch.next(main);
		assertEquals(GuideActivity.class, guide.getClass());
		guide.findViewById(R.id.tv_make_video).performClick();
		Intent home = shadowOf(guide).getNextStartedActivity();
		assertEquals("make_new", home.getStringExtra("make_film_mode"));
		// Home is built from the guide's own intent, so the make_new extra it carries is what
		// makes home start template choosing at once.
		Activity h = Robolectric.buildActivity(HomeActivity.class, home).setup().get();
		assertTrue(AppLication.activities.contains(h));
		Intent make = shadowOf(h).getNextStartedActivity();
		assertEquals(FilmTemplateActivity.class.getName(), make.getComponent().getClassName());
		assertEquals("make_new", make.getStringExtra("make_film_mode"));
	}

	@Test
	public void storedUserOpensHome() {
		// With a user id stored, the splash screen routes straight to home.
		UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), new UserBean("u1"));
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(HomeActivity.class, Launch.next(main).getClass());
	}

	@Test
	public void noUserAfterFirstRunOpensLogin() {
		// With the first run marked done and no user stored, the splash screen routes to login.
		SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).putIsFirstInApp(false);
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class, Launch.next(main).getClass());
	}
}
