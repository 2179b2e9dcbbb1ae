/*
 * Hosts the forum in a WebView. It logs in through BBSLoginTask, loads the forum redirect URL, and
 * swaps the page for a disconnect notice while the network is down. Other screens drive it through
 * EventBus events handled on the main thread: reload, refresh, and opening the write, notification
 * or search pages. It answers with events of its own for toolbar visibility, page titles,
 * file-chooser callbacks, and main-nav or search requests found as markers in page URLs.
 * isNeedReLoadBBS and AppConstant.BBS_CID decide in initData whether a fresh login runs.
 */
package cn.com.quanefen.tomato.ui.bbs.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.events.OpenBBSNoticeEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSReloadEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSSearchEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSWritePageEvent;
import cn.com.quanefen.tomato.model.events.OpenMainNavMenuEvent;
import cn.com.quanefen.tomato.model.events.RefreshBBSEvent;
import cn.com.quanefen.tomato.model.events.SearchBBSEvent;
import cn.com.quanefen.tomato.model.events.ShowBBSNativeBarEvent;
import cn.com.quanefen.tomato.model.events.TransValueCallBackEvent;
import cn.com.quanefen.tomato.model.events.UpdateBBSWebTitleEvent;
import cn.com.quanefen.tomato.task.api.BBSLoginTask;
import cn.com.quanefen.tomato.task.common.AsyncTaskDelegate;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.BaseFragment;
import cn.com.quanefen.tomato.ui.common.base.LoadingDialog;
import cn.com.quanefen.tomato.ui.home.HomeActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;

import de.greenrobot.event.EventBus;

public class BbsFragment extends BaseFragment {


    private RelativeLayout bbs_root_layout;
    //论坛
    public WebView webView;
    public LinearLayout disconnect_notice_layout;//网络连接失败
    /**
     * Starts true so the first initData logs in. It is cleared after a successful login and set
     * again whenever the offline notice is shown.
     */
    private boolean isNeedReLoadBBS = true;//是否需要重新登陆BBS 刷新WebView
    private boolean isDoGoBack = false;
    private LoadingDialog loadingBBSDialog;
    /**
     * Updated by shouldOverrideUrlLoading, onPageStarted and onPageFinished, and read only by
     * onProgressChanged.
     */
    private String currentUrl = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // fire only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    protected void initView() {

    }

    @Override
    protected void findViewId() {
        RelativeLayout lLayout = (RelativeLayout) View.inflate(getActivity(),
                R.layout.activity_bbs, null);
        bbs_root_layout = (RelativeLayout) lLayout.findViewById(R.id.bbs_root_layout);
        webView = (WebView) lLayout.findViewById(R.id.webView);
        disconnect_notice_layout = (LinearLayout) lLayout.findViewById(R.id.disconnect_notice_layout);
        loadingBBSDialog = new LoadingDialog(getActivity(), false);
        // The WebView stays hidden until a load reaches 100% progress with the network up.
        webView.setVisibility(View.INVISIBLE);

        // Wide viewport with overview mode lays pages out at their own width and then zooms out to
        // fit the screen.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setSupportZoom(true);

        addView(lLayout);
    }

    /**
     * 论坛刷新
     *
     * @param event
     */
    public void onEventMainThread(OpenBBSReloadEvent event) {

        // Goes through a full re-login, unlike RefreshBBSEvent, which only reloads the current
        // page.
        restartBBSLoginTask();
    }

    public void onEventMainThread(RefreshBBSEvent event) {
        webView.reload();
    }

    public void onEventMainThread(OpenBBSWritePageEvent event) {

        webView.loadUrl(AppConstant.BBS_URL + "mobile_write.php");

    }


    public void onEventMainThread(OpenBBSNoticeEvent event) {

        webView.loadUrl(AppConstant.BBS_URL + "notification.php");

    }

    /**
     * 发送搜索词到BBS
     */

    public void onEventMainThread(SearchBBSEvent event) {
        // Uri.encode percent-escapes the key so characters such as spaces or & cannot break the q
        // parameter; for example, "a b" becomes "a%20b".
        webView.loadUrl(AppConstant.BBS_URL + "search.php?q=" + Uri.encode(event.searchKey));
    }


    @Override
    protected void initData() {

        // Login is skipped only when an earlier login succeeded and BBS_CID is not "1". On first
        // display the flag is true, so it logs in; a BBS_CID of "1" also forces a login, which
        // consumes the "1".
        if (!isNeedReLoadBBS && !(AppConstant.BBS_CID.equals("1"))) {
            loadingBBSDialog.dismiss();
        } else {
            restartBBSLoginTask();
        }

    }


    @Override
    protected void setListener() {
        // An empty listener still makes the root clickable, so taps on it are consumed rather than
        // reaching views behind it.
        bbs_root_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                Log.e("BJX", "onProgressChanged: progress" + newProgress);
                // While the current URL is the redirect URL, with or without an empty cid query,
                // the WebView is kept hidden.
                if(currentUrl.equals(AppConstant.BBS_REDIRECT_URL + "?cid=") || currentUrl.equals(AppConstant.BBS_REDIRECT_URL)){
                    webView.setVisibility(View.INVISIBLE);
                }

                // Only a finished load decides between page and notice. Passing true to
                // setBBSNativeToolBarVisibility also marks the forum for re-login.
                if (newProgress == 100) {
                    ShowBBSNativeBarEvent event = new ShowBBSNativeBarEvent();
                    if (!NetUtils.isNetworkConnected(getActivity())) {
                        event.show = true;
                        disconnect_notice_layout.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.INVISIBLE);
                    } else {
                        event.show = false;
                        disconnect_notice_layout.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    }
                    EventBus.getDefault().post(event);
                    setBBSNativeToolBarVisibility(event.show);
                    loadingBBSDialog.dismiss();

                }
            }

            // The chooser result goes to the activity under REQUEST_BBS_FILE rather than to this
            // fragment, so the ValueCallback is handed over by event. acceptType and capture are
            // ignored and only images are offered.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                           String acceptType, String capture) {
                // 弹出文件选择选项(网页的回调)
                TransValueCallBackEvent event = new TransValueCallBackEvent();
                event.uploadMsg = uploadMsg;
                EventBus.getDefault().post(event);
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                getActivity().startActivityForResult(Intent.createChooser(i,
                        "File Chooser"), HomeActivity.REQUEST_BBS_FILE);
            }


            public void onReceivedTitle(WebView view, String title) {
                UpdateBBSWebTitleEvent event = new UpdateBBSWebTitleEvent();
                event.title = title;
                EventBus.getDefault().post(event);
            }
        });


        webView.setWebViewClient(new WebViewClient() {
            // 网页跳转回调

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // android webView与h5交互方式:拦截url地址解析
                currentUrl = url;
                // Markers are tested in this order, and only the first match acts. Returning true
                // for every URL means the WebView never navigates on its own: plain links are
                // loaded through loadUrl, so onPageStarted still sees them. A #app_bbs_unlogin
                // link falls to the else branch and is handled in the page callbacks.
                if (url.contains("#app_open_system_browser")) {

                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse(url);
                    intent.setData(content_url);
                    startActivity(intent);
                } else if (url.contains("http://app_mainnav_open.com")) {
                    OpenMainNavMenuEvent event = new OpenMainNavMenuEvent();
                    EventBus.getDefault().post(event);
                } else if (url.contains("#app_show_bbs_search")) {
                    OpenBBSSearchEvent event = new OpenBBSSearchEvent();
                    EventBus.getDefault().post(event);
                } else {
                    view.loadUrl(url);
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                currentUrl = url;
                loadingBBSDialog.show();
                // The markers are checked again here because URLs opened with loadUrl, such as the
                // redirect after login, do not pass through shouldOverrideUrlLoading.
                if (url.contains("http://app_mainnav_open.com")) {
                    OpenMainNavMenuEvent event = new OpenMainNavMenuEvent();
                    EventBus.getDefault().post(event);
                } else if (url.contains("#app_show_bbs_search")) {
                    OpenBBSSearchEvent event = new OpenBBSSearchEvent();
                    EventBus.getDefault().post(event);
                    loadingBBSDialog.dismiss();//发送给主界面处理
                } else if (url.contains("#app_bbs_unlogin")) {
                    //判断是否已经登录
                    if (!AppLication.app.isLogin()) {
                        Intent loginItent = new Intent(getActivity(), LoginActivity.class);
                        // Sends from=bbs_write, while onPageFinished sends isFromBBS=true for the
                        // same marker, so LoginActivity can receive either extra.
                        loginItent.putExtra("from", "bbs_write");
                        startActivity(loginItent);
                    }
                }
            }

            //结束载入页面调用的方法
            public void onPageFinished(WebView view, String url) {

                currentUrl = url;
                // Only the offline case is handled here; switching back to the page when online
                // happens at 100% progress.
                if (!NetUtils.isNetworkConnected(getActivity())) {
                    ShowBBSNativeBarEvent event = new ShowBBSNativeBarEvent();
                    event.show = true;
                    EventBus.getDefault().post(event);
                    setBBSNativeToolBarVisibility(event.show);
                }
                loadingBBSDialog.dismiss();

                // A marker URL that actually loads posts its event from onPageStarted and again
                // here, so receivers can see it twice for one load.
                if (url.contains("http://app_mainnav_open.com")) {
                    OpenMainNavMenuEvent event = new OpenMainNavMenuEvent();
                    EventBus.getDefault().post(event);
                } else if (url.contains("#app_show_bbs_search")) {
                    OpenBBSSearchEvent event = new OpenBBSSearchEvent();
                    EventBus.getDefault().post(event);
                    loadingBBSDialog.dismiss();
                } else if (url.contains("#app_bbs_unlogin")) {
                    //判断是否已经登录
                    if (!AppLication.app.isLogin()) {
                        Intent loginItent = new Intent(getActivity(), LoginActivity.class);
                        loginItent.putExtra("isFromBBS", true);
                        startActivity(loginItent);
                    }
                }
            }


        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /*********************************************************************
     *
     * BBS start
     *
     *********************************************************************/
    /**
     * 重启BBS登陆追踪
     */
    public void restartBBSLoginTask() {

        webView.stopLoading();//清掉上一个loading状态
        // Failures while hiding the notice are swallowed so the restart continues.
        try {
            disconnect_notice_layout.setVisibility(View.GONE);
        } catch (Exception e) {

        }

        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
            webView.clearHistory();//更新论坛的时候把history 刷新

            // BBS_CID "1" is consumed: it is reset to "" before logging in with cid "1", so the
            // next restart uses an empty cid unless "1" is set again.
            if (AppConstant.BBS_CID.equals("1")) {
                AppConstant.BBS_CID = "";
                BBSLoginTask("1");
            } else {
                BBSLoginTask("");
            }
        }
    }

    /**
     * BBS登陆追踪
     */

    private void BBSLoginTask(String cid) {
        // A new task is built on each call because an AsyncTask instance can be executed only
        // once.
        BBSLoginTask doTask = new BBSLoginTask(new AsyncTaskDelegate<String>() {

            @Override
            public void willStart(AsyncTask<?, ?, ?> task) {
                loadingBBSDialog.show();
            }

            @Override
            public void onSuccess(AsyncTask<?, ?, ?> task, String HttpStatus) {
                try {
                    // The redirect URL is loaded whatever HttpStatus holds. Clearing
                    // isNeedReLoadBBS lets the next initData skip the login.
                    if (HttpStatus != null) {
                        webView.loadUrl(AppConstant.BBS_REDIRECT_URL);
                    } else {
                        webView.loadUrl(AppConstant.BBS_REDIRECT_URL);
                    }
                    isNeedReLoadBBS = false;
                } catch (Exception e) {

                }

                loadingBBSDialog.dismiss();
            }

            @Override
            public void onFailed(AsyncTask<?, ?, ?> task, Throwable ex, String errMsg) {
                //连接BBS失败
                loadingBBSDialog.dismiss();

            }
        });
        // Offline, no task starts. The notice is shown, and setBBSNativeToolBarVisibility sets
        // isNeedReLoadBBS so the next initData retries the login.
        if (NetUtils.isNetworkConnected(getActivity())) {

            doTask.start(getActivity(), cid);
        } else {
            ShowBBSNativeBarEvent event = new ShowBBSNativeBarEvent();
            event.show = true;
            EventBus.getDefault().post(event);
            setBBSNativeToolBarVisibility(event.show);
        }

    }

    /**
     * true is the offline state: notice visible, WebView GONE so it takes no layout space, and the
     * re-login flag set. false restores the page without touching the flag.
     */
    public void setBBSNativeToolBarVisibility(boolean show) {
        if (show) {
            isNeedReLoadBBS = true;
            disconnect_notice_layout.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        } else {
            disconnect_notice_layout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }
    /*********************************************************************
     *
     * BBS end
     *
     *********************************************************************/

}
