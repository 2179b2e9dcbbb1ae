/*
 * Drives TV pairing end to end under Robolectric against a local AppServer, which setUp starts
 * along with a signed-in user "u1" and tearDown stops. Each test first calls openListFromHome,
 * which walks from app start through the home menu to the TV list and keeps that list's controller
 * in the list field. After that, pause().resume() on the field makes the list read its rows again.
 * submit opens the add screen from the list and waits for either success or a notice. tapSwitch
 * clears the list's notice and waits for a new one. Outcomes are checked in the local database
 * through DBUtil, keyed by device id and user "u1", and in the notice text views.
 */
package cn.com.quanefen.tomato.ui.setting.tv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.TVMatchAPPBean;
import cn.com.quanefen.tomato.model.bean.success.UserBean;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.webview.WebViewActivity;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.launch.MainActivity;

import static cn.com.quanefen.tomato.Launch.idle;
import static cn.com.quanefen.tomato.Launch.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TV pairing from the home menu: the add screen and the list with its switches. */
@RunWith(RobolectricTestRunner.class)
public class TVTest {

	/**
	 * Controller of the list that openListFromHome opened last; the tests use it to pause and
	 * resume that same list, so it must be set before any list.pause() call.
	 */
	private ActivityController<SettingTVListActivity> list;

	@Before
	public void setUp() throws Exception {
		// A new server for each test, stopped in tearDown, so pairings made on the server do not
		// carry over; switchErrorsLeaveRowAsItWas relies on a restart forgetting them.
		AppServer.start();
		// a signed-in user, as the login screen leaves it
		UserBean user = new UserBean("u1");
		user.setNickName("小番茄");
		// "u1" is the user id every DBUtil lookup below passes.
		UserInfoUtils.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		((AppLication) RuntimeEnvironment.getApplication()).setLogin(true);
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	@Test
	public void addPairsTvFromHomeMenu() throws Exception {
		SettingTVListActivity l = openListFromHome();
		// With no pairing yet the empty-list image shows.
		assertEquals(View.VISIBLE, l.findViewById(R.id.no_tv_image_layout).getVisibility());
		Activity add = submit(l, "客厅", "123456");
		assertTrue(add.isFinishing());
		// Code 123456 is stored as device "TV001" and code 654321 as "TV002"; matchStatus 1 is
		// connected, 0 disconnected.
		TVMatchAPPBean row = DBUtil.getTVMatchAPP(add, "TV001", "u1");
		assertEquals("客厅", row.TVDeviceAlias);
		assertEquals(1, row.matchStatus);
		// Checked before any pause/resume, so the list itself must hide the empty image once the
		// add screen finishes.
		assertEquals(View.GONE, l.findViewById(R.id.no_tv_image_layout).getVisibility());
		// Makes the list read its rows again before rowName reads row 0.
		list.pause().resume();
		assertEquals("客厅", rowName(l, 0));
	}

	@Test
	public void listSwitchesTvsAndOpensHelp() throws Exception {
		SettingTVListActivity l = openListFromHome();
		submit(l, "客厅", "123456");
		submit(l, "卧室", "654321");
		list.pause().resume();
		assertEquals("卧室", rowName(l, 0)); // newest first
		assertEquals("客厅", rowName(l, 1));

		// Row 1 is "客厅", device TV001; the first tap takes it from 1 to 0 and the second back to
		// 1.
		tapSwitch(l, 1);
		assertEquals(0, DBUtil.getTVMatchAPP(l, "TV001", "u1").matchStatus);
		assertEquals(l.getString(R.string.tv_tv_match_disconnect), notice(l));
		tapSwitch(l, 1);
		assertEquals(1, DBUtil.getTVMatchAPP(l, "TV001", "u1").matchStatus);
		assertEquals(l.getString(R.string.tv_tv_match_connected), notice(l));
		list.pause().resume();
		assertEquals("客厅", rowName(l, 1)); // a switched row keeps its place

		// At this point both rows are at status 1: row 0 is TV002 and row 1 is TV001. Tapping both
		// without waiting in between must still end with both rows at 0, so neither answer may
		// undo the other.
		ListView lv = (ListView) l.findViewById(R.id.tvListView); // both switched before either answer
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_switch).performClick();
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_switch).performClick();
		waitFor(() -> DBUtil.getTVMatchAPP(l, "TV001", "u1").matchStatus == 0
				&& DBUtil.getTVMatchAPP(l, "TV002", "u1").matchStatus == 0);

		// The help entry starts WebViewActivity; building it from that same Intent checks the
		// title it shows and the url extra it was given.
		l.findViewById(R.id.rv_tv_help).performClick();
		Intent help = shadowOf(l).getNextStartedActivity();
		Activity web = Robolectric.buildActivity(WebViewActivity.class, help).setup().get();
		assertEquals(l.getString(R.string.tv_how_to_connect_to_tv), web.getTitle().toString());
		assertTrue(help.getStringExtra("url").startsWith("http"));
	}

	@Test
	public void addRejectsEmptyOrWrongInputAndRematchKeepsStoredAlias() throws Exception {
		SettingTVListActivity l = openListFromHome();
		// Each call starts a fresh add screen, so every empty-input case is judged alone and gets
		// its own notice.
		Activity add = submit(l, "", "");
		assertEquals(add.getString(R.string.tv_input_empty_tv_name_and_match_code), notice(add));
		add = submit(l, "客厅", "");
		assertEquals(add.getString(R.string.tv_input_empty_tv_match_code), notice(add));
		add = submit(l, "", "123456");
		assertEquals(add.getString(R.string.tv_input_empty_tv_name), notice(add));

		// The server rejects code 000000: the add screen stays open and nothing is stored.
		add = submit(l, "客厅", "000000");
		assertFalse(add.isFinishing());
		assertTrue(notice(add).contains("匹配码错误"));
		assertEquals(0, DBUtil.getTVMatchAPPBeanList(add, "u1").size());
		// After three seconds of simulated main-looper time the notice bar is expected to be
		// hidden again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, add.findViewById(R.id.tv_list_notice_bar).getVisibility());

		submit(l, "客厅", "123456");
		// Pairing a code that is already paired keeps the stored alias "客厅" rather than the typed
		// one, and the notice names the stored alias.
		submit(l, "别名", "123456"); // result 2: already paired
		assertEquals("客厅", DBUtil.getTVMatchAPP(l, "TV001", "u1").TVDeviceAlias);
		assertEquals(l.getString(R.string.tv_tv) + "客厅" + l.getString(R.string.tv_matched_msg_1), notice(l));

		list.pause().resume();
		// Row 0 is the only row here. After disconnecting it, submitting the same code sets
		// matchStatus back to 1. The notice uses the second message and still names the stored
		// alias.
		tapSwitch(l, 0); // disconnect, then pairing again is result 3
		submit(l, "别名", "123456");
		assertEquals(1, DBUtil.getTVMatchAPP(l, "TV001", "u1").matchStatus);
		assertEquals(l.getString(R.string.tv_tv) + "客厅" + l.getString(R.string.tv_matched_msg_2), notice(l));
	}

	@Test
	public void switchErrorsLeaveRowAsItWas() throws Exception {
		SettingTVListActivity l = openListFromHome();
		submit(l, "客厅", "123456");
		list.pause().resume();
		// With the server down, the switch reports a request error.
		AppServer.stop();
		tapSwitch(l, 0);
		assertEquals(l.getString(R.string.request_internet_exception), notice(l));
		AppServer.start(); // fresh records: the server no longer knows this pairing
		tapSwitch(l, 0);
		// The tap is refused here too, and the row stays at matchStatus 1.
		assertEquals("没有找到该电视", notice(l));
		assertEquals(1, DBUtil.getTVMatchAPP(l, "TV001", "u1").matchStatus);
	}

	/** App start -> home -> menu item "connect TV" -> the TV list. */
	private SettingTVListActivity openListFromHome() {
		// Starting from MainActivity with a signed-in user is expected to lead straight to
		// HomeActivity.
		Activity home = Launch.next(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(HomeActivity.class, home.getClass());
		home.findViewById(R.id.tv_menu).performClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The second menu item is the one that starts the TV list, as the next assertion checks.
		shadowOf(menu).clickOnItem(1);
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(SettingTVListActivity.class.getName(), intent.getComponent().getClassName());
		// setup() creates, starts and resumes the list; the controller is kept so the tests can
		// pause and resume it later.
		list = Robolectric.buildActivity(SettingTVListActivity.class, intent).setup();
		return list.get();
	}

	/** "+" on the list, fill in the add screen, tap finish and wait for the server's answer. */
	private Activity submit(SettingTVListActivity l, String alias, String code) throws Exception {
		// The title's right button is the "+" that starts the add screen; the started Intent is
		// then built into a real activity.
		l.findViewById(R.id.rv_title_right).performClick();
		Intent intent = shadowOf(l).getNextStartedActivity();
		final Activity add = Robolectric.buildActivity(SettingTVAddActivity.class, intent).setup().get();
		((TextView) add.findViewById(R.id.etTVDeviceAlias)).setText(alias);
		((TextView) add.findViewById(R.id.etTvMatchCode)).setText(code);
		shadowOf((View) add.findViewById(R.id.tv_finsh)).checkedPerformClick(); // as a user taps: shown and enabled
		// Success finishes the add screen, while a rejection leaves a notice, so waiting for
		// either covers both outcomes.
		waitFor(() -> add.isFinishing() || !notice(add).isEmpty());
		return add;
	}

	private void tapSwitch(final SettingTVListActivity l, int row) throws Exception {
		ListView lv = (ListView) l.findViewById(R.id.tvListView);
		final TextView bar = (TextView) l.findViewById(R.id.tv_result_notice);
		// Clearing the notice first lets the wait below tell the new answer from the text of an
		// earlier one.
		bar.setText("");
		// getView builds a fresh row view from the adapter, not the one on screen, so this works
		// only because the adapter wires the switch's click handler in getView.
		lv.getAdapter().getView(row, null, lv).findViewById(R.id.tv_switch).performClick();
		waitFor(() -> bar.getText().length() > 0);
	}

	private static String rowName(SettingTVListActivity l, int row) {
		ListView lv = (ListView) l.findViewById(R.id.tvListView);
		// A fresh view per call, so the name reflects the adapter's data as of the last
		// pause/resume.
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(R.id.tv_name)).getText().toString();
	}

	private static String notice(Activity a) {
		return ((TextView) a.findViewById(R.id.tv_result_notice)).getText().toString();
	}
}
