/*
 * Exercises the forum tab of HomeActivity with the local AppServer. openHome starts the server and
 * opens home for user anon-1, and close destroys home and stops the server. Each test reaches the
 * WebView through the BbsFragment found among home's fragments. Tests call the WebView's client
 * callbacks by hand, with URLs carrying the forum's #app_ markers, then check which activity
 * starts, which bar shows and what the WebView loads. get and cookie let a test fetch a page with
 * the WebView's cookie, to see what the server would serve it.
 */
package cn.com.quanefen.tomato.ui.bbs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.bbs.fragment.BbsFragment;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The forum tab of the home screen (BbsFragment) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BbsTest {
	/**
	 * openForum ends once the WebView has loaded this URL.
	 */
	static final String FORUM = AppConstant.BBS_REDIRECT_URL;

	ActivityController<?> home;
	HomeActivity h;

	@Before
	public void openHome() throws Exception {
		AppServer.start();
		home = Launch.startWith("anon-1");
		assertEquals(HomeActivity.class, home.get().getClass());
		h = (HomeActivity) home.get();
	}

	@After
	public void close() {
		// home stays null when Launch.startWith throws; the server is stopped either way.
		if (home != null)
			home.pause().stop().destroy();
		AppServer.stop();
	}

	WebView webView() {
		// The fragment exists only once the forum tab has been opened; otherwise an AssertionError
		// is thrown.
		for (Object f : h.getSupportFragmentManager().getFragments())
			if (f instanceof BbsFragment)
				return ((BbsFragment) f).webView;
		throw new AssertionError("no BbsFragment");
	}

	View bbsView(int id) {
		// Searches from the WebView's root view, so views outside the WebView, such as the
		// disconnect notice, are found.
		return webView().getRootView().findViewById(id);
	}

	/** The forum's logins go through the server twice: up to 10 s. */
	static void waitFor(BooleanSupplier done) {
		Launch.waitFor(10000, done);
	}

	/** Opens the forum tab and waits for the forum login and the redirect page. */
	void openForum() throws Exception {
		h.findViewById(R.id.tv_tab_bbs).performClick();
		// Idling the main looper lets the fragment attach and start its forum login before the
		// wait.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> FORUM.equals(shadowOf(webView()).getLastLoadedUrl()));
	}

	static String get(String url, String cookie) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// With a null cookie the request goes out without a Cookie header.
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	static String cookie() {
		// The WebView's cookies for the server; the forum session appears here after login.
		return CookieManager.getInstance().getCookie(AppConstant.SERVER_URL);
	}

	@Test
	public void loggedOutForumLogsInThroughLoginScreen() throws Exception {
		Map<String, String> reg = new HashMap<String, String>();
		reg.put("m", "register");
		reg.put("c", "api");
		reg.put("a", "register");
		reg.put("userAccountType", "mobile");
		reg.put("userAccount", "13800138000");
		reg.put("password", Md5Util.getMD5Str("abc123"));
		reg.put("nickName", "番茄君");
		// Registers the account directly on the server with the MD5 of abc123; the login screen
		// below then types the plain password.
		IssRequest1.post(reg);

		openForum();
		// The stand-in's page offers its login link (#app_bbs_unlogin) to a user the forum does not know.
		assertTrue(get(FORUM, cookie()).contains("#app_bbs_unlogin"));
		// Reports a finished page on the marker URL, as following the page's link would; the
		// fragment reacts by starting the login screen.
		shadowOf(webView()).getWebViewClient().onPageFinished(webView(), FORUM + "#app_bbs_unlogin");
		Intent login = shadowOf(h).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// isFromBBS marks the login screen as opened from the forum.
		assertTrue(login.getBooleanExtra("isFromBBS", false));

		Activity l = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		View phone = l.findViewById(R.id.inPhoneNumber), pwd = l.findViewById(R.id.inPwd);
		((EditText) phone.findViewById(R.id.commonLeft2)).setText("13800138000");
		((EditText) pwd.findViewById(R.id.commonLeft2)).setText("abc123");
		l.findViewById(R.id.tv_finsh).performClick();
		// The login screen finishes once the login has gone through.
		waitFor(l::isFinishing);

		// Back on the forum: a second forum login (cid 1) gives the WebView the session of the account.
		waitFor(() -> cookie() != null && cookie().contains("bbs_session"));
		waitFor(() -> FORUM.equals(shadowOf(webView()).getLastLoadedUrl()));
		// BBS_CID is empty again after the second login.
		assertEquals("", AppConstant.BBS_CID);
		assertTrue(get(FORUM, cookie()).contains("欢迎, 番茄君"));
		// No further screen is started after the login.
		assertNull(shadowOf(h).getNextStartedActivity());
	}

	@Test
	public void pageMarkersAndHomeBarDriveTheForum() throws Exception {
		openForum();
		WebView web = webView();
		WebViewClient client = shadowOf(web).getWebViewClient();

		String outside = AppConstant.SERVER_URL + "bbs/link.php#app_open_system_browser";
		// A true return means the WebView does not load the link itself; the system browser gets
		// the same URL through ACTION_VIEW.
		assertTrue(client.shouldOverrideUrlLoading(web, outside));
		Intent browser = shadowOf(h).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(outside, browser.getDataString());

		// The app_mainnav_open host opens the home menu dialog, which shows after an idle.
		client.shouldOverrideUrlLoading(web, "http://app_mainnav_open.com");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(menu.isShowing());
		menu.dismiss();

		// The search marker shows home's search bar.
		client.shouldOverrideUrlLoading(web, FORUM + "#app_show_bbs_search");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, h.findViewById(R.id.ll_search_bar).getVisibility());

		String thread = AppConstant.SERVER_URL + "bbs/thread.php?id=7";
		// An ordinary forum URL loads in the same WebView.
		client.shouldOverrideUrlLoading(web, thread);
		assertEquals(thread, shadowOf(web).getLastLoadedUrl());

		// Logged in, the login marker opens nothing.
		((AppLication) h.getApplication()).setLogin(true);
		// With the login flag set, the unlogin marker starts no screen.
		client.onPageFinished(web, FORUM + "#app_bbs_unlogin");
		assertNull(shadowOf(h).getNextStartedActivity());

		// The page title goes to the home title bar.
		shadowOf(web).getWebChromeClient().onReceivedTitle(web, "精华帖");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("精华帖", h.getTitle().toString());

		// Search, write, notice and refresh from the home screen.
		((EditText) h.findViewById(R.id.et_search)).setText("番茄 视频");
		h.findViewById(R.id.tv_search_go).performClick();
		String search = shadowOf(web).getLastLoadedUrl();
		// The query is UTF-8 percent-encoded with the space as %20, not +: the two words and the
		// space become %E7%95%AA%E8%8C%84%20%E8%A7%86%E9%A2%91 after search.php?q=.
		assertEquals(AppConstant.BBS_URL + "search.php?q=%E7%95%AA%E8%8C%84%20%E8%A7%86%E9%A2%91", search);
		// The server answers the search URL with a forum page.
		assertTrue(get(search, cookie()).contains("<h1>论坛</h1>"));
		h.findViewById(R.id.tv_bbs_write).performClick();
		assertEquals(AppConstant.BBS_URL + "mobile_write.php", shadowOf(web).getLastLoadedUrl());
		h.findViewById(R.id.tv_bbs_notice).performClick();
		assertEquals(AppConstant.BBS_URL + "notification.php", shadowOf(web).getLastLoadedUrl());
		h.findViewById(R.id.tv_tab_bbs).performClick();
		// Tapping the forum tab while it is shown calls reload on the WebView exactly once.
		assertEquals(1, shadowOf(web).getReloadInvocations());
	}

	@Test
	public void offlineShowsNoticeAndNativeBarUntilReload() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) h.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network, the tab must show its offline state without loading anything.
		shadowOf(cm).setActiveNetworkInfo(null);
		h.findViewById(R.id.tv_tab_bbs).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bbsView(R.id.disconnect_notice_layout).getVisibility());
		assertEquals(View.GONE, webView().getVisibility());
		assertEquals(View.VISIBLE, h.findViewById(R.id.ll_bbs_native_bar).getVisibility());
		assertNull(shadowOf(webView()).getLastLoadedUrl());

		// Back online, the bar's reload logs in again and the loaded page replaces the notice.
		shadowOf(cm).setActiveNetworkInfo(online);
		h.findViewById(R.id.tv_bbs_reload).performClick();
		waitFor(() -> FORUM.equals(shadowOf(webView()).getLastLoadedUrl()));
		// The page-start and page-finish callbacks, followed by progress 100, bring the WebView
		// back in place of the notice and the native bar.
		shadowOf(webView()).performSuccessfulPageLoadClientCallbacks();
		shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, bbsView(R.id.disconnect_notice_layout).getVisibility());
		assertEquals(View.VISIBLE, webView().getVisibility());
		assertEquals(View.GONE, h.findViewById(R.id.ll_bbs_native_bar).getVisibility());
		// the forum index is hidden while it loads
		shadowOf(webView()).getWebViewClient().onPageStarted(webView(), FORUM, null);
		shadowOf(webView()).getWebChromeClient().onProgressChanged(webView(), 50);
		// A new page start at progress 50 hides the WebView as INVISIBLE, not GONE as in the
		// offline state.
		assertEquals(View.INVISIBLE, webView().getVisibility());
	}
}
