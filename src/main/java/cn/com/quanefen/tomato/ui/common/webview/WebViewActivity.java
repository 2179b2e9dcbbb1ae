package cn.com.quanefen.tomato.ui.common.webview;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quanefen.tomato.ui.common.base.TitleActivity;

/**
 * 网页界面：以extra "title" 为标题显示 extra "url" 的页面
 */
public class WebViewActivity extends TitleActivity {

	private WebView webView;

	@Override
	protected void findViewId() {
		webView = new WebView(this);
		addView(webView);
	}

	@Override
	protected void initView() {
		hideButton(rvRight);
		String title = getIntent().getStringExtra("title");
		setTitle(title == null ? "" : title);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		// 页面内跳转仍在本界面打开
		webView.setWebViewClient(new WebViewClient());
	}

	@Override
	protected void initData() {
		String url = getIntent().getStringExtra("url");
		if (url != null) webView.loadUrl(url);
	}

	@Override
	protected void setListener() {
		rvLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		webView.destroy();
		super.onDestroy();
	}
}
