/*
 * Shows the page from the url extra in a WebView with JavaScript enabled and navigation kept
 * inside the view. The title comes from the title extra, or, when that is absent, from each title
 * the loaded pages report. The title-bar back button and the hardware back key both go through
 * goBack, which walks the page history only when allowed.
 */
package cn.com.quanefen.tomato.ui.film.film_pay.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;

/**
 * 增值服务的帮助网页。Extras: url, title (else the page's own title), canGoBack (back walks
 * the page history first).
 */
public class FilmPayServiceWebViewActivity extends TitleActivity {

    private WebView wv_pay_service;
    /**
     * Read from the canGoBack extra, which defaults to false.
     */
    private boolean canGoBack;

    @Override
    protected void findViewId() {
        addView(getLayoutInflater().inflate(R.layout.activity_film_pay_service_web_view, null));
        wv_pay_service = (WebView) findViewById(R.id.wv_pay_service);
    }

    @Override
    protected void initView() {
        hideButton(rvRight);
    }

    @Override
    protected void initData() {
        canGoBack = getIntent().getBooleanExtra("canGoBack", false);
        final String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        wv_pay_service.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        wv_pay_service.setWebViewClient(new WebViewClient());
        wv_pay_service.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                // title is the captured extra, so a title passed by the caller wins over every
                // page title.
                if (title == null) {
                    setTitle(pageTitle);
                }
            }
        });
        wv_pay_service.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    private void goBack() {
        // Example: with canGoBack false, the first back closes the screen even after following
        // links. With canGoBack true and two pages visited, the first back returns to the first
        // page and the second back closes.
        if (canGoBack && wv_pay_service.canGoBack()) {
            wv_pay_service.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            // Consuming the key stops the default back handling from closing the screen past the
            // page history.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
