/*
 * Guide screen that plays a looping full-screen video with two buttons. Either button creates a
 * new random user id, makes it current, sets it as the push alias with hyphens turned into
 * underscores, saves it, and clears the first-launch flag. It then opens the home screen and
 * finishes the guide. The make-video button also passes the extra make_film_mode = "make_new".
 */
package cn.com.quanefen.tomato.ui.launch;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.success.UserBean;
import cn.com.quanefen.tomato.ui.common.push.PushUtil;
import cn.com.quanefen.tomato.ui.common.views.FullScreenVideoView;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;

import java.util.UUID;

/**
 * 引导界面
 */
public class GuideActivity extends Activity implements View.OnClickListener {
	private FullScreenVideoView video_view;
	private TextView tv_enter_home, tv_make_video;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come after requestWindowFeature, because Android rejects feature requests once
		// content has been set.
		setContentView(R.layout.activity_guide);
		AppGlobal.CRASH_HANDLER.init(this);

		video_view = (FullScreenVideoView) findViewById(R.id.video_view);
		video_view.start();
		video_view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Looping is set in the prepared callback, where the MediaPlayer instance is
				// handed over.
				mp.setLooping(true);
			}
		});
		tv_enter_home = (TextView) findViewById(R.id.tv_enter_home);
		tv_make_video = (TextView) findViewById(R.id.tv_make_video);

		tv_enter_home.setOnClickListener(this);
		tv_make_video.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		video_view.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback pauses when the screen leaves the foreground, and onResume starts it again.
		video_view.pause();
	}

	@Override
	public void onClick(View v) {
		// A fresh id is made on every click and replaces any stored one. For the alias, "ab-cd"
		// becomes "ab_cd".
		String userId = UUID.randomUUID().toString();
		AppConstant.currentUserId = userId;
		new PushUtil().setAlias(this, AppConstant.currentUserId.replaceAll("-", "_"));
		
		UserInfoUtils.saveUserInfo(this, new UserBean(userId));
		// With the flag cleared, the launch screen sends later starts without a stored user id to
		// login instead of this guide.
		SharedPreferencesUtil.getInstance(this).putIsFirstInApp(false);
		
		Intent intent = null;
		// Both cases finish this screen, so the back key from home does not return to the guide.
		switch (v.getId()) {
			case R.id.tv_enter_home:
				intent = new Intent(this, HomeActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.tv_make_video:
				intent = new Intent(this, HomeActivity.class);
				intent.putExtra("make_film_mode", "make_new");
				startActivity(intent);
				finish();
				break;
		}
	}
}
