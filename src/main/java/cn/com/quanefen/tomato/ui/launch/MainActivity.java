/*
 * Launch screen that shows the logo and chooses the next screen from the stored user id and the
 * first-launch flag. A Handler message sent with an 1800 ms delay then opens login, home or the
 * guide and finishes this screen. On first launch it creates, stores and aliases a new user id
 * before routing to the guide. A returning user's stored id becomes current and is set as the push
 * alias. initData adds a local authorize record when none exists.
 */
package cn.com.quanefen.tomato.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.LocalAuthorizeBean;
import cn.com.quanefen.tomato.model.bean.success.UserBean;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.common.push.PushUtil;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.ui.UI;
import cn.jpush.android.api.JPushInterface;

import com.mobclick.android.MobclickAgent;

import java.util.UUID;

public class MainActivity extends TitleActivity implements View.OnClickListener {
	private Button test, login;
	private ImageView iv_start_logo, iv_yingyongbao;

	/**
	 * Message codes: 0 opens login, 1 opens home, 3 opens the guide.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 已存在用户
				case 0:
					gotoActivity(LoginActivity.class);
					break;
				// 新用户
				case 1:
					gotoActivity(HomeActivity.class);
					break;
				// 首次安装app
				case 3:
					gotoActivity(GuideActivity.class);
					break;
			}
			// finish runs for every message, including codes with no case, so the splash always
			// closes after routing.
			finish();
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		AppGlobal.CRASH_HANDLER.init(this);
		MobclickAgent.onEvent(this, "appStartEvent");
		iv_start_logo = (ImageView) findViewById(R.id.iv_start_logo);
		iv_yingyongbao = (ImageView) findViewById(R.id.iv_yingyongbao);
		// Sizes come from UI helpers fed the dmw and dmh fields that this class inherits from its
		// base class.
		iv_start_logo.setLayoutParams(UI.getLinearLayoutPararmW2LT(dmw, dmh, 180, 0, 150));
		iv_yingyongbao.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 300, 50));

		// 隐藏'应用宝'标识
		iv_yingyongbao.setVisibility(View.GONE);

		// 判断用户当前身份
		if (TextUtils.isEmpty(UserInfoUtils.getUserId(this))) {
			// No stored user id. On first launch a new user is created and stored, then the
			// guide opens. Otherwise the login screen opens.
			if (SharedPreferencesUtil.getInstance(this).isFirstInApp()) {
				// 首次进入app
				String userId = UUID.randomUUID().toString();
				// This id is later replaced, because the guide's button click generates and stores
				// another one.
				AppConstant.currentUserId = userId;
				new PushUtil().setAlias(this, AppConstant.currentUserId.replaceAll("-", "_"));
				
				UserInfoUtils.saveUserInfo(this, new UserBean(userId));
				SharedPreferencesUtil.getInstance(this).putIsFirstInApp(false);

				// Sent with delay 1800, so the guide opens after the logo has shown for 1.8 s.
				handler.sendEmptyMessageDelayed(3, 1800);
			} else {
				// 已存在用户
				handler.sendEmptyMessageDelayed(0, 1800);
			}
		} else {
			// A returning user's alias is set again on every launch, with hyphens replaced by
			// underscores.
			AppConstant.currentUserId = UserInfoUtils.getUserId(this);
			new PushUtil().setAlias(this, AppConstant.currentUserId.replaceAll("-", "_"));
			handler.sendEmptyMessageDelayed(1, 1800);
		}
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// JPush expects onResume and onPause calls paired with the activity lifecycle.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void initData() {
		// A record is created only when none is stored, so later launches keep the first setupId.
		// A new record gets id "1" and localUpdateId 10.
		if (DBUtil.getLocalAuthorize(this) == null) {
			UUID uuid = UUID.randomUUID();
			LocalAuthorizeBean localAuthorizeBean = new LocalAuthorizeBean();
			localAuthorizeBean.setupId = uuid.toString();
			localAuthorizeBean.id = "1";
			localAuthorizeBean.localUpdateId = 10;
			DBUtil.addLocalAuthorize(this, localAuthorizeBean);
		}
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void findViewId() {

	}

	@Override
	protected boolean isLogin() {
		// Login state is read from the Application instance, which is cast to AppLication.
		return ((AppLication) getApplication()).isLogin();
	}

	private boolean isLogouted() {
		return getSharedPreferences("user_info", MODE_PRIVATE).getBoolean("logoutFlag", false);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		if (v == test) {

		} else if (v == login) {
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
		}
	}

	// 启动页屏蔽所有按键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, so Activity's default onKeyDown handling is skipped
		// for every key on this screen.
		return false;
	}
}
