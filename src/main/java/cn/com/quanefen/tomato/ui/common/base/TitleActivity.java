/*
 * Base class for screens with a title bar. onCreate loads the shared title layout, finds the bar's
 * views, and records the screen size in pixels. It then calls the subclass hooks in the order
 * findViewId, initView, initData, setListener, so every hook can use those fields. Subclasses put
 * their body under the bar with addView. Network and login state are read from and written to
 * AppLication.
 */
package cn.com.quanefen.tomato.ui.common.base;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.common.AppLication;

/**
 * 带标题栏的界面基类：findViewId -> initView -> initData -> setListener
 */
public abstract class TitleActivity extends BaseActivity {

	protected RelativeLayout rvLeft;
	protected RelativeLayout rvRight;
	protected ImageView ivRight;
	protected TextView tvRight;
	protected RelativeLayout rv_tv_help;
	protected RelativeLayout rv_template_help;
	protected RelativeLayout rl_navi_bar_mask;
	/**
	 * Screen width and height in pixels, measured in onCreate before the hooks run.
	 */
	protected int dmw, dmh;

	private TextView tvTitle;
	private FrameLayout flContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared layout must be set before the view lookups below and before a subclass calls
		// addView.
		setContentView(R.layout.activity_title);
		rvLeft = (RelativeLayout) findViewById(R.id.rv_title_left);
		rvRight = (RelativeLayout) findViewById(R.id.rv_title_right);
		ivRight = (ImageView) findViewById(R.id.iv_title_right);
		tvRight = (TextView) findViewById(R.id.tv_title_right);
		rv_tv_help = (RelativeLayout) findViewById(R.id.rv_tv_help);
		rv_template_help = (RelativeLayout) findViewById(R.id.rv_template_help);
		rl_navi_bar_mask = (RelativeLayout) findViewById(R.id.rl_navi_bar_mask);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		flContent = (FrameLayout) findViewById(R.id.fl_title_content);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		dmw = dm.widthPixels;
		dmh = dm.heightPixels;

		// The title views and screen size are ready before these hooks, which run only once per
		// onCreate.
		findViewId();
		initView();
		initData();
		setListener();
	}

	protected abstract void findViewId();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void setListener();

	/** 把界面主体放到标题栏下面 */
	public void addView(View view) {
		// The body fills the content frame below the title bar.
		flContent.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setTitle(String title) {
		tvTitle.setText(title);
		// Sets both the title bar text and the activity's own title.
		super.setTitle(title);
	}

	/** 隐藏按钮，保留其位置 */
	public void hideButton(View view) {
		// INVISIBLE keeps the button's space, so the title stays where it is; hideView uses GONE
		// and frees the space.
		view.setVisibility(View.INVISIBLE);
	}

	public void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	/** 右侧按钮显示图标 */
	public void setImageRight(int resId) {
		ivRight.setImageResource(resId);
		ivRight.setVisibility(View.VISIBLE);
		// The icon and the text share the right-hand slot, so the text is hidden.
		tvRight.setVisibility(View.GONE);
	}

	public void gotoActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	public void gotoActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		// A null bundle starts the activity with no extras.
		if (bundle != null) intent.putExtras(bundle);
		startActivity(intent);
	}

	public boolean isNetwork() {
		return ((AppLication) getApplication()).isNetwork();
	}

	/** 无网络时提示并返回false */
	public boolean checkNetwork() {
		// Returns true at once when online; otherwise it shows the network_unavailable toast.
		if (isNetwork()) return true;
		showToast(getString(R.string.network_unavailable));
		return false;
	}

	protected boolean isLogin() {
		return ((AppLication) getApplication()).isLogin();
	}

	public void setLogin(boolean isLogin) {
		((AppLication) getApplication()).setLogin(isLogin);
	}
}
