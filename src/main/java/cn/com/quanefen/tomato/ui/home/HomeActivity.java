/*
 * Home screen that switches one container between a film-list fragment and a topic (BBS) fragment
 * and hosts search, the make-film entry, the draft box and a navigation menu. Most of its work is
 * posting EventBus events to the fragments and handling the events they post back, such as title
 * updates, the native bar, file callbacks and draft counts. The film fragment is added in
 * initData. The BBS fragment is created on its first selection and after that only hidden or
 * shown, so its state survives tab switches. Drafts are read from the database on each load, and
 * per-film upload progress is kept in memory.
 */
package cn.com.quanefen.tomato.ui.home;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.events.CloseAllListFilmItemsNoSmoothEvent;
import cn.com.quanefen.tomato.model.events.GoToMyMoviesListTopEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSFromLoginEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSNoticeEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSReloadEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSSearchEvent;
import cn.com.quanefen.tomato.model.events.OpenBBSWritePageEvent;
import cn.com.quanefen.tomato.model.events.OpenMainMenuForLoginEvent;
import cn.com.quanefen.tomato.model.events.OpenMainNavMenuEvent;
import cn.com.quanefen.tomato.model.events.RefreshBBSEvent;
import cn.com.quanefen.tomato.model.events.RefreshDraftCountEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmBySearchKeyEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmDraftEvent;
import cn.com.quanefen.tomato.model.events.SearchBBSEvent;
import cn.com.quanefen.tomato.model.events.ShowBBSNativeBarEvent;
import cn.com.quanefen.tomato.model.events.TransValueCallBackEvent;
import cn.com.quanefen.tomato.model.events.UpdateBBSWebTitleEvent;
import cn.com.quanefen.tomato.model.events.UpdateDraftUploadProgressEvent;
import cn.com.quanefen.tomato.ui.bbs.fragment.BbsFragment;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.film.film_list.fragment.FilmFragment;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.ui.setting.login.LoginActivity;
import cn.com.quanefen.tomato.ui.setting.tv.SettingTVListActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页：“我的影片”和“话题”两个标签，制作影片入口，导航菜单
 */
public class HomeActivity extends TitleActivity implements View.OnClickListener {
    private static final int TAB_FILM = 0;
    private static final int TAB_BBS = 1;
    /**
     * Request code that onActivityResult matches before handing the result to uploadMsg.
     */
    public static final int REQUEST_BBS_FILE = 1;

    private TextView tv_tab_film, tv_tab_bbs, tv_menu, tv_make_film, tv_draft_count;
    private TextView tv_search_go, tv_search_cancel;
    private TextView tv_bbs_reload, tv_bbs_write, tv_bbs_notice;
    private LinearLayout ll_search_bar, ll_bbs_native_bar;
    private EditText et_search;

    private FilmFragment filmFragment;
    private BbsFragment bbsFragment;
    /**
     * -1 means no tab is selected yet, so the first selectTab(TAB_FILM) in initData is not skipped
     * by its early return.
     */
    private int currentTab = -1;
    /**
     * Last title reported by the BBS page; when it is empty, the BBS tab shows the default tab
     * name.
     */
    private String bbsTitle;
    private ValueCallback<Uri> uploadMsg;   // 话题页选图的回调
    private ArrayAdapter<String> draftAdapter;   // 草稿箱列表
    /**
     * Rows of drafts match rows of draftAdapter one to one, so the dialog's which index points
     * straight into drafts.
     */
    private final List<FilmBean> drafts = new ArrayList<FilmBean>();
    /**
     * Maps a filmId to its formatted upload-progress text. Entries are only added or overwritten
     * here, never removed.
     */
    private final HashMap<String, String> draftProgress = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.CRASH_HANDLER.init(this);
        AppLication.addActivity(this);
        EventBus.getDefault().register(this);
        // A make_new extra starts the new-film flow as soon as the activity is created.
        if ("make_new".equals(getIntent().getStringExtra("make_film_mode"))) {
            makeFilm();
        }
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_home, null));
        tv_tab_film = (TextView) findViewById(R.id.tv_tab_film);
        tv_tab_bbs = (TextView) findViewById(R.id.tv_tab_bbs);
        tv_menu = (TextView) findViewById(R.id.tv_menu);
        tv_make_film = (TextView) findViewById(R.id.tv_make_film);
        tv_draft_count = (TextView) findViewById(R.id.tv_draft_count);
        ll_search_bar = (LinearLayout) findViewById(R.id.ll_search_bar);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_search_go = (TextView) findViewById(R.id.tv_search_go);
        tv_search_cancel = (TextView) findViewById(R.id.tv_search_cancel);
        ll_bbs_native_bar = (LinearLayout) findViewById(R.id.ll_bbs_native_bar);
        tv_bbs_reload = (TextView) findViewById(R.id.tv_bbs_reload);
        tv_bbs_write = (TextView) findViewById(R.id.tv_bbs_write);
        tv_bbs_notice = (TextView) findViewById(R.id.tv_bbs_notice);
    }

    @Override
    protected void initView() {
        hideView(rvLeft);
        tvRight.setText(getString(R.string.home_search));
    }

    @Override
    protected void initData() {
        filmFragment = new FilmFragment();
        // Only the film fragment is added here. selectTab then shows it and sets the title and the
        // tab styles.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_home_content, filmFragment).commit();
        selectTab(TAB_FILM);
    }

    @Override
    protected void setListener() {
        rvRight.setOnClickListener(this);
        tv_tab_film.setOnClickListener(this);
        tv_tab_bbs.setOnClickListener(this);
        tv_menu.setOnClickListener(this);
        tv_make_film.setOnClickListener(this);
        tv_draft_count.setOnClickListener(this);
        tv_search_go.setOnClickListener(this);
        tv_search_cancel.setOnClickListener(this);
        tv_bbs_reload.setOnClickListener(this);
        tv_bbs_write.setOnClickListener(this);
        tv_bbs_notice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == tv_tab_film) {
            // Tapping the tab that is already active does not switch tabs. Instead it asks the
            // film list to go to the top, or the BBS page to refresh.
            if (currentTab == TAB_FILM) EventBus.getDefault().post(new GoToMyMoviesListTopEvent());
            else selectTab(TAB_FILM);
        } else if (v == tv_tab_bbs) {
            if (currentTab == TAB_BBS) EventBus.getDefault().post(new RefreshBBSEvent());
            else selectTab(TAB_BBS);
        } else if (v == tv_menu) {
            showNavMenu();
        } else if (v == tv_make_film) {
            makeFilm();
        } else if (v == tv_draft_count) {
            showDrafts();
        } else if (v == rvRight) {
            // The right title button toggles the search bar.
            ll_search_bar.setVisibility(ll_search_bar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v == tv_search_go) {
            search(et_search.getText().toString().trim());
        } else if (v == tv_search_cancel) {
            et_search.setText("");
            ll_search_bar.setVisibility(View.GONE);
            // On the film tab, cancel also posts an empty search key to the film list. On the BBS
            // tab it only hides the bar.
            if (currentTab == TAB_FILM) search("");
        } else if (v == tv_bbs_reload) {
            EventBus.getDefault().post(new OpenBBSReloadEvent());
        } else if (v == tv_bbs_write) {
            EventBus.getDefault().post(new OpenBBSWritePageEvent());
        } else if (v == tv_bbs_notice) {
            EventBus.getDefault().post(new OpenBBSNoticeEvent());
        }
    }

    /** 切换标签，话题页第一次打开时才创建 */
    private void selectTab(int tab) {
        // The early return stops a repeated selection from re-running the transaction and
        // resetting the title and search bar.
        if (currentTab == tab) return;
        currentTab = tab;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (tab == TAB_FILM) {
            if (bbsFragment != null) ft.hide(bbsFragment);
            ft.show(filmFragment);
            setTitle(getString(R.string.home_tab_film));
            ll_bbs_native_bar.setVisibility(View.GONE);
        } else {
            EventBus.getDefault().post(new CloseAllListFilmItemsNoSmoothEvent());
            ft.hide(filmFragment);
            // The BBS fragment is created lazily on its first selection and only shown afterwards.
            if (bbsFragment == null) {
                bbsFragment = new BbsFragment();
                ft.add(R.id.fl_home_content, bbsFragment);
            } else {
                ft.show(bbsFragment);
            }
            setTitle(TextUtils.isEmpty(bbsTitle) ? getString(R.string.home_tab_bbs) : bbsTitle);
        }
        // commitAllowingStateLoss lets event handlers switch tabs even after the state is saved,
        // at the cost of the change being lost if the activity is restored.
        ft.commitAllowingStateLoss();
        tv_tab_film.setSelected(tab == TAB_FILM);
        tv_tab_bbs.setSelected(tab == TAB_BBS);
        // Every switch hides the search bar; OpenBBSSearchEvent shows it again after calling this
        // method.
        ll_search_bar.setVisibility(View.GONE);
    }

    private void search(String key) {
        // The search key goes to the current tab only: the BBS page gets a SearchBBSEvent and the
        // film list gets a RefreshFilmBySearchKeyEvent.
        if (currentTab == TAB_BBS) {
            SearchBBSEvent event = new SearchBBSEvent();
            event.searchKey = key;
            EventBus.getDefault().post(event);
        } else {
            RefreshFilmBySearchKeyEvent event = new RefreshFilmBySearchKeyEvent();
            event.search_key = key;
            EventBus.getDefault().post(event);
        }
    }

    /** 新建一部影片：进入模板选择 */
    private void makeFilm() {
        AppConstant.MAKE_FILM_TYPE = "FILM_TYPE_VIDEO_PHOTOS";
        Intent intent = new Intent(this, FilmTemplateActivity.class);
        intent.putExtra("make_film_mode", "make_new");
        startActivity(intent);
    }

    /** 草稿箱：未完成的影片和还在上传的影片，点一部继续制作 */
    private void showDrafts() {
        // A new adapter is made for each dialog. Once it is non-null, RefreshFilmDraftEvent and
        // UpdateDraftUploadProgressEvent reload it. It stays non-null after the dialog is
        // dismissed, so later events keep reloading it.
        draftAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        loadDrafts();
        new AlertDialog.Builder(this).setTitle(R.string.home_drafts).setAdapter(draftAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes drafts because loadDrafts fills drafts and the adapter in the same
                // order. The film is opened in make_draft mode.
                AppGlobal.editVideo(HomeActivity.this, drafts.get(which), "make_draft");
            }
        }).show();
        AppGlobal.updateDraftUploadInfo(this);
    }

    private void loadDrafts() {
        drafts.clear();
        draftAdapter.clear();
        for (FilmBean film : DBUtil.getFilmByUserId(this, AppConstant.currentUserId)) {
            // A film counts as a draft when it is unfinished or when localUpdateId is nonzero. For
            // example, a finished film with localUpdateId 3 is listed and one with 0 is not. Each
            // row reads type name, make date and, if known, the stored progress text.
            if (film.isFinished == 0 || film.localUpdateId != 0) {
                drafts.add(film);
                String progress = draftProgress.get(film.filmId);
                draftAdapter.add(AppGlobal.getFilmTypeNameByFilmTemplateUse(this, film.filmTemplateUse) + " "
                        + TimeUtils.getDate(film.filmMakeTime) + (progress == null ? "" : " " + progress));
            }
        }
    }

    /** 导航菜单：登录、连接电视 */
    private void showNavMenu() {
        String[] items = {getString(R.string.home_menu_login), getString(R.string.home_menu_tv)};
        new AlertDialog.Builder(this).setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is login and index 1 is the TV list, matching the order of items.
                gotoActivity(which == 0 ? LoginActivity.class : SettingTVListActivity.class);
            }
        }).show();
    }

    public void onEventMainThread(OpenBBSFromLoginEvent event) {
        // 登录页已把BBS_CID设为"1"：新建的话题页自己会登录，已有的话题页重新登录
        boolean existed = bbsFragment != null;
        selectTab(TAB_BBS);
        if (existed) EventBus.getDefault().post(new OpenBBSReloadEvent());
    }

    public void onEventMainThread(ShowBBSNativeBarEvent event) {
        // The native bar is shown only while the BBS tab is current; an event arriving while the
        // film tab is active hides it.
        ll_bbs_native_bar.setVisibility(event.show && currentTab == TAB_BBS ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(UpdateBBSWebTitleEvent event) {
        // The title is stored even when the film tab is current so a later switch can show it. An
        // empty title is stored but not applied, and selectTab then falls back to the default
        // name.
        bbsTitle = event.title;
        if (currentTab == TAB_BBS && !TextUtils.isEmpty(bbsTitle)) setTitle(bbsTitle);
    }

    public void onEventMainThread(OpenBBSSearchEvent event) {
        selectTab(TAB_BBS);
        ll_search_bar.setVisibility(View.VISIBLE);
        et_search.requestFocus();
    }

    public void onEventMainThread(TransValueCallBackEvent event) {
        // The callback is held until onActivityResult. A newer event replaces any pending one.
        uploadMsg = event.uploadMsg;
    }

    public void onEventMainThread(OpenMainNavMenuEvent event) {
        showNavMenu();
    }

    public void onEventMainThread(OpenMainMenuForLoginEvent event) {
        gotoActivity(LoginActivity.class);
    }

    public void onEventMainThread(RefreshDraftCountEvent event) {
        // Only films with isFinished 0 are counted, unlike the draft list, which also includes
        // films with a nonzero localUpdateId. For example, two unfinished films give
        // home_draft_count formatted with 2, and the view becomes visible; a count of 0 hides it.
        int count = 0;
        List<FilmBean> films = DBUtil.getFilmByUserId(this, AppConstant.currentUserId);
        if (films != null) {
            for (FilmBean film : films) {
                if (film.isFinished == 0) count++;
            }
        }
        tv_draft_count.setText(String.format(getString(R.string.home_draft_count), count));
        tv_draft_count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    public void onEventMainThread(RefreshFilmDraftEvent event) {
        // The list reloads only after the draft dialog has been opened at least once.
        if (draftAdapter != null) loadDrafts();
    }

    public void onEventMainThread(UpdateDraftUploadProgressEvent event) {
        // index and size are formatted through home_draft_progress and stored under the filmId; a
        // later event for the same film overwrites the text.
        draftProgress.put(event.filmId, String.format(getString(R.string.home_draft_progress), event.index, event.size));
        if (draftAdapter != null) loadDrafts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_BBS_FILE && uploadMsg != null) {
            // A cancelled pick or missing data sends null to the callback. Clearing uploadMsg
            // afterwards means each callback is answered only once.
            uploadMsg.onReceiveValue(resultCode == RESULT_OK && data != null ? data.getData() : null);
            uploadMsg = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops events reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
        AppLication.removeActivity(this);
    }
}
