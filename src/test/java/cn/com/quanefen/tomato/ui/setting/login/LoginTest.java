/*
 * Tests the account screens that the app opens after its first run when no user is stored, against
 * a local server started before each test. Accounts are created and checked directly through call,
 * which posts the parameters the screens post and parses a SucLoginBean. register picks email or
 * mobile from the account's @, and login yields result 1 for an account the server accepts. The
 * tests type into the screens' rows and tap finish. They then check the toasts, the next started
 * screen, the stored user info, the app's login state, the push alias and the events posted on
 * EventBus.
 */
package cn.com.quanefen.tomato.ui.setting.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import cn.com.quanefen.tomato.AppServer;
import cn.com.quanefen.tomato.Launch;
import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.ui.bbs.fragment.BbsFragment;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.launch.MainActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoEmailActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoThirdPartyActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckRegainPwdActivity;
import cn.com.quanefen.tomato.ui.setting.login.popupwindow.LoginSelectPopupWindowActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.jpush.android.api.JPushInterface;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.com.quanefen.tomato.Launch.waitFor;
import static cn.com.quanefen.tomato.Launch.waitForStart;
import static org.robolectric.Shadows.shadowOf;

/** Accounts from the app's start (not the first run, no user): log in, register, third-party sign-in, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Robolectric's application, whose preferences, stored user and login state the tests read.
	 */
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppServer.start();
		// With the first run marked done and no user stored, MainActivity opens login rather than
		// the guide.
		SharedPreferencesUtil.getInstance(app).putIsFirstInApp(false);
	}

	@After
	public void tearDown() {
		AppServer.stop();
	}

	/**
	 * Counts RefreshFilmEvent posts; the older greenrobot EventBus finds onEventMainThread by its
	 * name on a public method and calls it on the main thread.
	 */
	public static class FilmRefresh {
		int count;

		public void onEventMainThread(RefreshFilmEvent e) {
			count++;
		}
	}

	@Test
	public void accountLoginStoresUserAndOpensHome() {
		String userId = register("13800000001", "abc123").getUserBean().getUserId();
		Activity login = start();
		FilmRefresh films = new FilmRefresh();
		// Registered only around the login, so the count holds exactly what that login posts.
		EventBus.getDefault().register(films);
		type(login, R.id.inPhoneNumber, "13800000001");
		type(login, R.id.inPwd, "abc123");
		login.findViewById(R.id.tv_finsh).performClick();
		// The server's answer comes back off the main thread, so the test waits for the next
		// started intent before checking it.
		Intent home = waitForStart(login);
		EventBus.getDefault().unregister(films);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(home.getBooleanExtra("isLogin", false));
		assertEquals(userId, UserInfoUtils.getUserId(app));
		assertEquals(userId, AppConstant.currentUserId);
		// The push alias is the user id with every - changed to _; for example, a-b-c becomes
		// a_b_c.
		assertEquals(userId.replace("-", "_"), JPushInterface.getAlias());
		assertTrue(((AppLication) app).isLogin());
		assertEquals(1, films.count);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginChecksInputAndShowsServerMessage() {
		register("someone@example.com", "abc123");
		Activity login = start();
		assertTrue(login.findViewById(R.id.tv_finsh).isEnabled()); // a tap on empty fields reaches the checks
		// Each tap fills one more field, so each toast names the first check still failing: empty
		// account, then empty password, then an account that is neither an email nor a phone
		// number.
		login.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.et_telephone_default), ShadowToast.getTextOfLatestToast());
		type(login, R.id.inPhoneNumber, "someone@example.com");
		login.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.et_pwd_default), ShadowToast.getTextOfLatestToast());
		type(login, R.id.inPhoneNumber, "12345");
		type(login, R.id.inPwd, "abc123");
		login.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.email_or_phone_format_error), ShadowToast.getTextOfLatestToast());
		type(login, R.id.inPhoneNumber, "someone@example.com");
		type(login, R.id.inPwd, "wrong1");
		login.findViewById(R.id.tv_finsh).performClick();
		// A wrong password shows the server's own message as a toast, starts no screen and stores
		// no user id.
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", UserInfoUtils.getUserId(app));
	}

	@Test
	public void loginFromForumReopensForum() {
		String userId = register("13800000005", "abc123").getUserBean().getUserId();
		Activity home = Launch.startWith("anonymous").get();
		home.findViewById(R.id.tv_tab_bbs).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Fragment 1 is the forum; its WebView client is told that a page finished at the unlogin
		// anchor, which opens login marked isFromBBS.
		WebView web = ((BbsFragment) ((HomeActivity) home).getSupportFragmentManager().getFragments().get(1)).webView;
		shadowOf(web).getWebViewClient().onPageFinished(web, AppConstant.BBS_REDIRECT_URL + "#app_bbs_unlogin");
		Activity login = Launch.openNext();
		assertTrue(login.getIntent().getBooleanExtra("isFromBBS", false));
		type(login, R.id.inPhoneNumber, "13800000005");
		type(login, R.id.inPwd, "abc123");
		login.findViewById(R.id.tv_finsh).performClick();
		// A login begun from the forum only finishes the login screen, so no next screen is
		// started and home stays open.
		waitFor(login::isFinishing);
		assertEquals(userId, UserInfoUtils.getUserId(app));
		assertEquals("", AppConstant.BBS_CID); // "1" set by the login, used up by the forum's new login
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(home.isFinishing());
	}

	@Test
	public void thirdPartyIconsShowAuthorizeFailedWithoutTheApps() {
		Activity login = start();
		for (int id : new int[]{R.id.iv_wechat_icon, R.id.iv_qq_icon, R.id.iv_weibo_icon}) {
			// The toast is reset before each icon so that a toast left by the previous icon cannot
			// satisfy the check.
			ShadowToast.reset();
			login.findViewById(id).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(app.getString(R.string.authorize_failed), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void thirdPartySignInHandsOnTheAccessTokenAsPassword() throws Exception {
		Activity login = start();
		Map<String, String> auth = new HashMap<>(); // as WeChat answers the authorization, then the profile
		auth.put("unionid", "wx-union-2");
		auth.put("access_token", "token-2");
		Map<String, String> profile = new HashMap<>();
		profile.put("nickname", "小番茄");
		profile.put("sex", "1");
		// The private listeners are fetched by reflection and called in order: first the
		// authorization with the unionid and the access token, then the profile.
		listener(login, "umAuthListener").onComplete(SHARE_MEDIA.WEIXIN, 0, auth);
		listener(login, "umDataListener").onComplete(SHARE_MEDIA.WEIXIN, 2, profile);
		Intent add = waitForStart(login); // an account the server does not know
		assertEquals(CheckAddInfoThirdPartyActivity.class.getName(), add.getComponent().getClassName());
		// The access token is handed on as the password and the profile's nickname as nickName.
		assertEquals("token-2", add.getStringExtra("password"));
		assertEquals("小番茄", add.getStringExtra("nickName"));
	}

	static UMAuthListener listener(Activity login, String name) throws Exception {
		// getDeclaredField sees only fields declared on LoginActivity itself, so a renamed field
		// throws NoSuchFieldException; setAccessible lets the private field be read.
		Field f = LoginActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return (UMAuthListener) f.get(login);
	}

	@Test
	public void thirdPartyAddInfoRegistersAndOpensHome() {
		Bundle b = new Bundle(); // as LoginActivity hands on an account the server does not know
		b.putString("userAccount", "wx-union-1");
		b.putString("userAccountType", "weixin");
		b.putString("password", "小番茄");
		b.putString("nickName", "小番茄");
		b.putString("mobileIdentityCode", "");
		b.putString("sex", "0");
		Activity add = Robolectric.buildActivity(CheckAddInfoThirdPartyActivity.class,
				new Intent(app, CheckAddInfoThirdPartyActivity.class).putExtras(b)).setup().get();
		// The nickName extra fills the name field.
		assertEquals("小番茄", ((EditText) add.findViewById(R.id.nickName)).getText().toString());
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(HomeActivity.class.getName(), waitForStart(add).getComponent().getClassName());
		assertEquals("weixin", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("userAccountType", ""));
		assertEquals("0", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("sex", ""));
		// The server then accepts the new account with the password extra that was handed on.
		assertEquals(1, login("weixin", "wx-union-1", "小番茄").getResult());
	}

	@Test
	public void registerByPhoneOpensHome() {
		Activity login = start();
		login.findViewById(R.id.rlNoAccount).performClick();
		Activity select = Launch.openNext();
		assertEquals(LoginSelectPopupWindowActivity.class, select.getClass());
		// Choosing phone takes only the account here; the nickname and passwords are entered on
		// the next screen.
		select.findViewById(R.id.tv_select_phone).performClick();
		((EditText) select.findViewById(R.id.et_account)).setText("13800000002");
		select.findViewById(R.id.tv_next).performClick();
		Activity add = Launch.openNext();
		assertEquals(CheckAddInfoActivity.class, add.getClass());
		((EditText) add.findViewById(R.id.nickName)).setText("番茄");
		((EditText) add.findViewById(R.id.etSettingPwd)).setText("abc123");
		((EditText) add.findViewById(R.id.etConfirmPwd)).setText("abc123");
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(HomeActivity.class.getName(), waitForStart(add).getComponent().getClassName());
		assertEquals("番茄", UserInfoUtils.getNickName(app));
		assertEquals(UserInfoUtils.getUserId(app), AppConstant.currentUserId);
		assertTrue(((AppLication) app).isLogin());
		// A direct server login with the new account answers 1.
		assertEquals(1, login("mobile", "13800000002", "abc123").getResult());
	}

	@Test
	public void registerByEmailOpensHome() {
		Activity login = start();
		// The title bar's right control opens the same chooser as the no-account row; on the email
		// path the passwords are entered on the chooser itself.
		login.findViewById(R.id.rv_title_right).performClick();
		Activity select = Launch.openNext();
		select.findViewById(R.id.tv_select_email).performClick();
		((EditText) select.findViewById(R.id.et_account)).setText("new@example.com");
		((EditText) select.findViewById(R.id.et_pwd)).setText("abc123");
		((EditText) select.findViewById(R.id.et_confirm_pwd)).setText("abc123");
		select.findViewById(R.id.tv_next).performClick();
		Activity add = Launch.openNext();
		assertEquals(CheckAddInfoEmailActivity.class, add.getClass());
		((EditText) add.findViewById(R.id.nickName)).setText("番茄");
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(HomeActivity.class.getName(), waitForStart(add).getComponent().getClassName());
		assertEquals("email", app.getSharedPreferences("user_info", Context.MODE_PRIVATE).getString("userAccountType", ""));
		assertTrue(((AppLication) app).isLogin());
		assertEquals(1, login("email", "new@example.com", "abc123").getResult());
	}

	@Test
	public void registerChecksInputAndTakenAccount() {
		register("13800000003", "abc123");
		Activity login = start();
		login.findViewById(R.id.rlNoAccount).performClick();
		Activity select = Launch.openNext();
		select.findViewById(R.id.tv_select_phone).performClick();
		((EditText) select.findViewById(R.id.et_account)).setText("1380000");
		select.findViewById(R.id.tv_next).performClick();
		assertEquals(app.getString(R.string.email_or_phone_format_error), ShadowToast.getTextOfLatestToast());
		((EditText) select.findViewById(R.id.et_account)).setText("13800000003");
		select.findViewById(R.id.tv_next).performClick();
		Activity add = Launch.openNext();
		// Finish runs its checks in order: empty nickname, then a nickname over 8 characters (nine
		// are given), password length 6 to 16 ("abc" has 3), letters and digits only ("abc_123"
		// has _), matching confirmation, and finally the server's answer for a taken account.
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.et_nick_name_default), ShadowToast.getTextOfLatestToast());
		EditText nick = add.findViewById(R.id.nickName), pwd = add.findViewById(R.id.etSettingPwd),
				confirm = add.findViewById(R.id.etConfirmPwd);
		nick.setText("一二三四五六七八九");
		pwd.setText("abc123");
		confirm.setText("abc123");
		add.findViewById(R.id.tv_finsh).performClick();
		// The expected message is the max-length text, then the number 8, then the word text.
		assertEquals(app.getString(R.string.et_nick_name_maxlength) + 8 + app.getString(R.string.word),
				ShadowToast.getTextOfLatestToast());
		nick.setText("番茄");
		pwd.setText("abc");
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.input_pwd_6_16_length), ShadowToast.getTextOfLatestToast());
		pwd.setText("abc_123");
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.input_pwd_a_z_0_9), ShadowToast.getTextOfLatestToast());
		pwd.setText("abc124");
		add.findViewById(R.id.tv_finsh).performClick();
		assertEquals(app.getString(R.string.confirm_pwd_difference), ShadowToast.getTextOfLatestToast());
		pwd.setText("abc123");
		add.findViewById(R.id.tv_finsh).performClick();
		waitFor(() -> "该账号已被注册".equals(ShadowToast.getTextOfLatestToast()));
		// A taken account leaves the add-info screen without starting a next screen.
		assertNull(shadowOf(add).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsTheAccount() {
		register("13800000004", "abc123");
		Activity login = start();
		login.findViewById(R.id.inTvforgetPwd).performClick();
		Activity regain = Launch.openNext();
		assertEquals(CheckRegainPwdActivity.class, regain.getClass());
		((EditText) regain.findViewById(R.id.et_account)).setText("13800000004");
		regain.findViewById(R.id.tv_finsh).performClick();
		// The regain screen finishes once the server has answered, and the server's message is the
		// last toast.
		waitFor(regain::isFinishing);
		assertEquals("已收到找回密码的申请", ShadowToast.getTextOfLatestToast());
	}

	/** The login screen as the app opens it after the first run. */
	public static Activity start() {
		// Launch.next follows what MainActivity starts; with no user and the first run done, that
		// must be login.
		Activity login = Launch.next(Robolectric.buildActivity(MainActivity.class).setup().get());
		assertEquals(LoginActivity.class, login.getClass());
		return login;
	}

	/**
	 * Each row is a container whose text field has the id commonLeft2, so the field is looked up
	 * inside the row.
	 */
	public static void type(Activity a, int row, String text) {
		((EditText) a.findViewById(row).findViewById(R.id.commonLeft2)).setText(text);
	}


	/** Calls the server the way the app's screens do. */
	static SucLoginBean call(String action, String type, String account, String pwd) {
		// The m, c and a keys select the server's register API and the action; the password is
		// sent as its MD5 hash, and the nickname is always 番茄.
		Map<String, String> p = new HashMap<>();
		p.put("m", "register");
		p.put("c", "api");
		p.put("a", action);
		p.put("userAccountType", type);
		p.put("userAccount", account);
		p.put("password", Md5Util.getMD5Str(pwd));
		p.put("nickName", "番茄");
		return new IssJsonToBean<SucLoginBean>().parseToBean(IssRequest1.post(p), SucLoginBean.class);
	}

	static SucLoginBean register(String account, String pwd) {
		// An account containing @ registers as email and any other as mobile.
		return call("register", account.contains("@") ? "email" : "mobile", account, pwd);
	}

	static SucLoginBean login(String type, String account, String pwd) {
		return call("login", type, account, pwd);
	}
}
