/*
 * Signs the user in, either with an account and password typed into two fields or through
 * third-party authorization via Umeng's UMShareAPI. The typed path runs checkLogin, then
 * paramsOflogin, then loginRequest. The third-party path calls doOauthVerify with umAuthListener,
 * which fills the shared login bean, then getPlatformInfo with umDataListener, which adds nickname
 * and sex before loginCheckRequest posts paramsOfLogin. A result of 1 on either path leads to
 * loginSuccess, which stores the user, binds a push alias, posts events and opens the home screen
 * or returns to the BBS page. onActivityResult must forward results to mShareAPI so the
 * authorization callbacks arrive.
 */
package cn.com.quanefen.tomato.ui.setting.login;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.LoginBean;
import cn.com.quanefen.tomato.model.bean.success.SucLoginBean;
import cn.com.quanefen.tomato.model.events.OpenBBSFromLoginEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.common.push.PushUtil;
import cn.com.quanefen.tomato.ui.common.views.BottomLineTextView;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckAddInfoThirdPartyActivity;
import cn.com.quanefen.tomato.ui.setting.login.check.CheckRegainPwdActivity;
import cn.com.quanefen.tomato.ui.setting.login.popupwindow.LoginSelectPopupWindowActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.string.MyTextUtils;
import cn.com.quanefen.tomato.utils.ui.GrayOnTouchListener;
import cn.com.quanefen.tomato.utils.ui.TextChangedUtils;

import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends TitleActivity implements View.OnClickListener{
	public static final String CAUSE_FORGET_PWD = "忘记密码";

	private EditText mEtAccount, mEtPwd;
	private TextView  tv_finsh;
	private BottomLineTextView mTvForgetPwd;
	private String account; // 用户名
	private String pwd; // 密码
	/**
	 * Stays null until checkLogin succeeds; it is then set to "email" when the account contains
	 * '@' and to "mobile" otherwise.
	 */
	private String userAccountType = null;
	private static final String TAG = "LoginActivity";
	private ImageView iv_wechat_icon,	iv_weibo_icon,	iv_qq_icon;
	private	RelativeLayout rlNoAccount;
	private  RelativeLayout inPhoneNumber,inPwd;
	private ImageView  phoneIcon,pwdIcon;
	/**
	 * Either listener's onCancel sets this to true. onActivityResult reads it to skip the progress
	 * dialog and then resets it to false, so it affects only the next result.
	 */
	private boolean cancel=false;
	/**
	 * A new bean is built on each umAuthListener.onComplete and finished by umDataListener.
	 * loginCheckRequest's callback reads it again to fill the registration bundle, so it must stay
	 * the same object across those steps.
	 */
	private	LoginBean login =null;
	private UMShareAPI mShareAPI = null;               // 分享控制器
	/**
	 * onClick sets this, but the listener callbacks use their own platform parameter, which hides
	 * this field inside them.
	 */
	private SHARE_MEDIA platform=null;
	private GrayOnTouchListener grayOnTouchListener = new GrayOnTouchListener();
	/** 登录的监听器 **/
	private UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// Only a missing id for QQ, SINA or WEIXIN sets this to false. Any other platform
			// leaves the bean empty and still goes on to the profile step.
			boolean success = true;
				login=new LoginBean();
				// QQ and SINA return the id under "uid" and WEIXIN under "unionid". The access
				// token is stored as the password, and the server gets the type strings "QQ",
				// "weibo" or "weixin".
				if (platform.equals(SHARE_MEDIA.QQ)) {
					String uid=data.get("uid");
					Log.e("LoginActivity", "[login] uid:"+uid);
					Log.e("LoginActivity", "[login] value:"+data.keySet());
					if(data!=null&&!TextUtils.isEmpty(uid)){
						login.setUserAccount(uid);
						login.setUserAccountType("QQ");
						login.setPassword(data.get("access_token"));
					}
					else{
						success=false;
					}
				} else if (platform.equals(SHARE_MEDIA.SINA)) {
					String uid=data.get("uid");
					Log.e("LoginActivity", "[login] uid:"+uid);
					Log.e("LoginActivity", "[login] value:"+data.keySet());
					if(data!=null&&!TextUtils.isEmpty(uid)){
						login.setUserAccount(uid);
						login.setUserAccountType("weibo");
						login.setPassword(data.get("access_token"));
					}else{
						success=false;
					}
				} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
					String uid=data.get("unionid");
					Log.e("LoginActivity", "[login] unionid:"+uid);
					Log.e("LoginActivity", "[login] value:"+data.keySet());

					if(data!=null&&!TextUtils.isEmpty(uid)){
						login.setUserAccount(uid);
						login.setUserAccountType("weixin");
						login.setPassword(data.get("access_token"));
					}else{
						success=false;
					}
				}
			// The second step fetches the profile; umDataListener then continues the flow.
			if(success){
				mShareAPI.getPlatformInfo(LoginActivity.this, platform,
						umDataListener);
			}else{
				Toast.makeText(LoginActivity.this,
						getString(R.string.authorize_failed), Toast.LENGTH_SHORT)
						.show();
			}

			// Runs after both branches, so the dialog closes even when authorization data was
			// missing.
			dismissProgressDialog();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(),
					getString(R.string.authorize_failed), Toast.LENGTH_SHORT)
					.show();
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			cancel=true;
			dismissProgressDialog();
		}
	};
	/**
	 * 获取用户信息的监听器
	 */
	private UMAuthListener umDataListener = new UMAuthListener() {
		@Override
		public void onComplete(SHARE_MEDIA platform, int action,
				Map<String, String> data) {
			// Any exception while reading the profile counts as failure. For example, if QQ
			// returns no gender, calling equals on the null value throws, and the catch turns that
			// into the failure toast.
			boolean success=true;
				try {
					if (platform.equals(SHARE_MEDIA.QQ)) {
						String app_screen_name = data.get("screen_name");
						String app_gender = data.get("gender");
						String sex;
						// QQ gender is compared with the localized male string: a match gives "1"
						// and anything else gives "0". SINA and WEIXIN values are stored exactly
						// as received.
						if (app_gender
								.equals(getString(R.string.male))) {
							sex = "1";
						} else {
							sex = "0";
						}
						login.setNickName(app_screen_name);
						login.setSex(sex);
					} else if (platform.equals(SHARE_MEDIA.SINA)) {
						String app_screen_name = data.get("screen_name");
						String app_gender = data.get("gender");
						login.setNickName(app_screen_name);
						login.setSex(app_gender);
					} else if (platform.equals(SHARE_MEDIA.WEIXIN)) {
						String app_screen_name = data.get("nickname");
						String app_gender = data.get("sex");
						login.setNickName(app_screen_name);
						login.setSex(app_gender);
					}
				} catch (Exception e) {
					success=false;
				}
				if(success){
					// At this point login holds the account, type, token, nickname and sex; the
					// server decides between signing in and registering.
					loginCheckRequest(paramsOfLogin(login));
				}
				else{
					Toast.makeText(LoginActivity.this,
							getString(R.string.authorize_failed), Toast.LENGTH_SHORT)
							.show();
				}
				dismissProgressDialog();
		}

		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			dismissProgressDialog();
			Toast.makeText(getApplicationContext(), getString(R.string.authorize_failed),
					Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			cancel=true;
			dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppGlobal.CRASH_HANDLER.init(this);
		// The listeners and onActivityResult all use mShareAPI, so they rely on onCreate having
		// run first.
		mShareAPI = UMShareAPI.get(this);
	}

	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		setTitle(s(R.string.tv_login)); // 设置标题
		//判断是否有logout 标记
		if(UserInfoUtils.getLogoutFlag(this)){
			Log.e(TAG, "getLogoutFlag is true" );
			hideButton(rvLeft);
		}
		hideView(ivRight);
		tvRight.setText(getString(R.string.sigin));
		tvRight.setVisibility(View.VISIBLE);
		mTvForgetPwd.setText(getString(R.string.tv_forget_pwd));
		phoneIcon.setImageResource(R.drawable.login_user_normal);
		pwdIcon.setImageResource(R.drawable.login_password_normal);
		mEtAccount.setHint(R.string.input_phone_or_email);
		mEtPwd.setHint(R.string.et_pwd_default);
		// Combining the text class with the password variation masks the typed characters.
		mEtPwd.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		mTvForgetPwd.setText(R.string.tv_forget_pwd);

	}

	@Override
	protected void findViewId() {
		View mainView = View.inflate(this, R.layout.activity_login, null);
		addView(mainView);
		inPhoneNumber=(RelativeLayout) findViewById(R.id.inPhoneNumber);
		phoneIcon=(ImageView) inPhoneNumber.findViewById(R.id.commonLeft1);
		mEtAccount = (EditText)inPhoneNumber.findViewById(R.id.commonLeft2);
		inPwd=(RelativeLayout) findViewById(R.id.inPwd);
		pwdIcon=(ImageView) inPwd.findViewById(R.id.commonLeft1);
		mEtPwd = (EditText)inPwd.findViewById(R.id.commonLeft2);
		mTvForgetPwd = (BottomLineTextView) findViewById(R.id.inTvforgetPwd);
		tv_finsh = (TextView)findViewById(R.id.tv_finsh);
		iv_wechat_icon = (ImageView)findViewById(R.id.iv_wechat_icon);
		iv_weibo_icon = (ImageView)findViewById(R.id.iv_weibo_icon);
		iv_qq_icon = (ImageView)findViewById(R.id.iv_qq_icon);
		rlNoAccount=(RelativeLayout) findViewById(R.id.rlNoAccount);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListener() {
		tv_finsh.setOnClickListener(this);
		mTvForgetPwd.setOnClickListener(this);
		rvLeft.setOnClickListener(this);
		rvRight.setOnClickListener(this);
		mTvForgetPwd.setOnClickListener(this);
		rlNoAccount.setOnClickListener(this);
		iv_wechat_icon.setOnClickListener(this);
		iv_weibo_icon.setOnClickListener(this);
		iv_qq_icon.setOnClickListener(this);
		iv_wechat_icon.setOnTouchListener(grayOnTouchListener);
		iv_weibo_icon.setOnTouchListener(grayOnTouchListener);
		iv_qq_icon.setOnTouchListener(grayOnTouchListener);
		TextChangedUtils textChangedUtils = new TextChangedUtils(
				this, tv_finsh);
		textChangedUtils.
		isEmpty(// 判断输入框内容是否为空
				mEtAccount, mEtPwd);


	}

	@Override
	public void onClick(View view) {
		// Back is handled before the network check so it works offline. Every other click needs
		// isNetwork to be true.
		if (view == rvLeft) {
			finish();
			return;
		}
		if (!isNetwork()) {
			showToast(getString(R.string.network_unavailable));
			return;
		}
		if (view == tv_finsh) { // 登录按钮
			if(this.checkLogin()) {
				loginRequest(paramsOflogin());
			}
		} else if (view == mTvForgetPwd) { // 忘记密码
			gotoActivity(CheckRegainPwdActivity.class); // 跳至找回密码页面
		}else if(view==rvRight){
			super.gotoActivity(LoginSelectPopupWindowActivity.class);
		}
		else if(view==rlNoAccount){
			super.gotoActivity(LoginSelectPopupWindowActivity.class);
		}
		else if (view == iv_wechat_icon) {//微信
			platform = SHARE_MEDIA.WEIXIN;
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
		} else if (view == iv_qq_icon) {//QQ
			platform = SHARE_MEDIA.QQ;
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
		} else if (view == iv_weibo_icon) {//微博
			platform = SHARE_MEDIA.SINA;
			mShareAPI.doOauthVerify(this, platform, umAuthListener);
		}

		// Runs after every click that passed the network check, including clicks that only open
		// another screen. It deletes the cached avatar file named from currentUserId plus ".jpgz".
		if(AppConstant.currentUserId!=null){// 清除头像缓存文件
			File file = new File(AppConstant.DIR_HEAD_IMG+ AppConstant.currentUserId+".jpgz");
			FileUtils.deleteFile(file);
		}

	}

	private boolean checkLogin() {
		account = mEtAccount.getText().toString(); // 手机号码

		if (account != null && !account.equals("")) {
			if(MyTextUtils.isEmail(account)||MyTextUtils.isMobileNO(account)){
				pwd = mEtPwd.getText().toString(); // 密码

				if (pwd != null && !pwd.equals("")) {
					if (account.indexOf("@") > -1) {
						userAccountType = "email";
					} else {
						userAccountType = "mobile";
					}


					return true;

				} else {
					showToast(getString(R.string.et_pwd_default));
				}
			}else {
				showToast(s(R.string.email_or_phone_format_error));
			}

		} else {
			showToast(getString(R.string.et_telephone_default));
		}
		return false;
	}

	/**
	 * 构造点击登录按钮后提交到服务器的参数
	 */
	private Map<String, String> paramsOflogin() {
		// The m, c and a values match paramsOfLogin, so both login paths send the same request
		// shape. The only difference is how the account and password are obtained.
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "register");
		params.put("c", "api");
		params.put("a", "login");
		params.put("APPVer", getAppVer());
		params.put("APPOS", PhoneInfo.OS_VERSION);
		params.put("userAccountType", userAccountType);
		params.put("userAccount", account);
		// The server gets the MD5 string of the typed password, not the raw text.
		params.put("password", Md5Util.getMD5Str(pwd));

		params.put("deviceType", "A");
		params.put("deviceToken", PhoneInfo.DEVICE_TOKEN);
		return params;
	}
	// 登录POST请求
	private void loginRequest(Map<String, String> params) {
		Log.d(TAG, "map:" + params.keySet());
		Request1 request = new Request1() {
			@Override
			public void requestCompleted(String s) {
				Log.d(TAG, "json" + s);
				// 解析成账号类
				SucLoginBean loginBean = new IssJsonToBean<SucLoginBean>()
						.parseToBean(s, SucLoginBean.class);
				Log.d(TAG, "SucLoginBean" + loginBean);

				// The dialog is dismissed before the outcome is checked, so it closes on success,
				// server error and parse failure alike.
				dismissProgressDialog();
				// 判断请求是否成功
				if (loginBean != null) {
					// Only result 1 counts as success. Any other value shows the message returned
					// by the server, and a null bean means the response could not be parsed.
					if(loginBean.getResult()==1) {
						loginSuccess(loginBean);
					}
					else{
						showToast(loginBean.getMessage());// 提示登陆错误信息

					}
				} else {
					showToast(getString(R.string.request_internet_exception));// 提示网络异常
				}
			}
		};
		// RequestAsync runs IssRequest1 with these params, and the response string is passed to
		// requestCompleted above.
		new RequestAsync(new IssRequest1(request), this).execute(params);
	}

	private void loginSuccess(SucLoginBean loginBean) {
		// This is set first because the head image URL, the push alias and the later avatar-file
		// deletion in onClick all read currentUserId.
		AppConstant.currentUserId = loginBean.getUserBean().getUserId();

		//删除原来的缓存
		String url=AppConstant.getHeadImgUrl(AppConstant.currentUserId);
			AppLication.aFB.clearCache(url);


		//绑定 alias,以便于服务端推送
		PushUtil push=new PushUtil();
		// Hyphens in the user id are replaced before binding the alias; for example, "ab-12"
		// becomes "ab_12".
		push.setAlias( this, AppConstant.currentUserId.replaceAll("-", "_"));
		UserInfoUtils.saveUserInfo(this, loginBean); // 保存userInfo数据
		// 保存已登录状态
		setLogin(true);
		// This extra picks the exit. When it is false, any existing HomeActivity is finished and a
		// new one is started with isLogin set to true. When it is true, BBS_CID is set and this
		// screen simply finishes.
		boolean isFromBBS = getIntent().getBooleanExtra("isFromBBS",false);
		if(isFromBBS ==false) {
			// 关闭登录之前的界面
			HomeActivity act = (HomeActivity) ((AppLication)this.getApplication())
					.containActivity(HomeActivity.class);
			if (act != null)
				act.finish();
		}
		// Posted on both exits, so subscribers refresh no matter which screen follows.
		EventBus.getDefault().post(new RefreshFilmEvent());

		//如果是来自话题页，则登陆完成后直接进入话题页 且需设置cid为1.
		if(isFromBBS){
			AppConstant.BBS_CID="1";
			EventBus.getDefault().post(new OpenBBSFromLoginEvent());
			finish();
		}else {
			gotoHomeActivity();
		}
	}
	// 跳到首页
	private void gotoHomeActivity() {
		Bundle b = new Bundle();
		b.putBoolean("isLogin", true);
		super.gotoActivity(HomeActivity.class,b);
		finish();
	}
	//调用服务器，check 第三方账号是否已经注册
	private void loginCheckRequest(Map<String, String> params) {
		Log.d(TAG, "map:" + params.keySet());
		Request1 request = new Request1() {
			@Override
			public void requestCompleted(String s) {
				Log.d(TAG, "SucLoginBean" + s);
				// 解析成账号类
				SucLoginBean loginBean = new IssJsonToBean<SucLoginBean>()
						.parseToBean(s, SucLoginBean.class);
				dismissProgressDialog();
				// 判断请求是否成功
				if (loginBean != null) {
					// Result 1 signs in and result 9 shows the server message. Any other result
					// opens the registration screen, prefilled from the third-party profile.
					if(loginBean.getResult()==1) {
						loginSuccess(loginBean);
					}else if(loginBean.getResult()==9){
						showToast(loginBean.getMessage());
					}
					else{
						//未注册
						Bundle b = new Bundle();
						// These values come from the shared login bean filled by the two
						// listeners. mobileIdentityCode starts out empty for the next screen to
						// complete.
						b.putString("userAccount", login.getUserAccount());
						b.putString("userAccountType", login.getUserAccountType());
						b.putString("password", login.getPassword());
						b.putString("nickName", login.getNickName());
						b.putString("mobileIdentityCode","");
						b.putString("sex", login.getSex());
						gotoActivity(CheckAddInfoThirdPartyActivity.class,b);
					}
				} else {
					showToast(getString(R.string.request_internet_exception));// 提示网络异常
				}
			}
		};
		new RequestAsync(new IssRequest1(request), this,false).execute(params);
	}

	/**
	 * 构造请求提交到服务器的参数
	 */
	private Map<String, String> paramsOfLogin(LoginBean loginBean) {
		String appVer = super.getAppVer();
		// Unlike paramsOflogin, a null app version throws here instead of being placed in the map.
		if (appVer == null)
			throw new RuntimeException("appVer is null");
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "register");
		params.put("c", "api");
		params.put("a", "login");
		params.put("APPVer", appVer);
		params.put("APPOS", PhoneInfo.OS_VERSION);
		params.put("userAccountType", loginBean.getUserAccountType());
		params.put("userAccount", loginBean.getUserAccount());
		// Here the password is the platform access token, sent as stored without the MD5 step used
		// for typed passwords.
		params.put("password", loginBean.getPassword());
		params.put("deviceType", "A");
		params.put("deviceToken", PhoneInfo.DEVICE_TOKEN);
		return params;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		/** 将授权结果交给分享控制器处理 */
		mShareAPI.onActivityResult(requestCode, resultCode, data);
		Log.e(TAG, "requestCode" + requestCode);
		// The dialog opens for any positive request code unless a cancel was recorded. The
		// listener callbacks dismiss it later.
		if (requestCode > 0&&cancel==false) {
			showProgressDialog();
		}
		cancel=false;
		// The password field is cleared on every returning result, including returns from the
		// password recovery and registration screens.
		if (mEtPwd != null) {
			mEtPwd.setText("");
		}
	}

}
