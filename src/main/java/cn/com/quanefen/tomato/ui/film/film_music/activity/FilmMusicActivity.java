/*
 * Lets the user pick background music for the film being made, using three tabs (recommended,
 * local, online) whose fragments are swapped in one container. A choice arrives as a
 * FilmMusicSelectEvent on EventBus, and the handler stores it in fields keyed by a numeric type.
 * The right title button, or a later event asking to auto-advance, runs goToNextStep. That step
 * may first confirm online music through a background request or match local music against the
 * database. setFilmMusic then writes the music id and length onto the shared film, saveFilmStatus
 * stores it, and gotoNextProgressActivity picks the next editing screen from the template's
 * version and enable flags.
 */
package cn.com.quanefen.tomato.ui.film.film_music.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.success.SucConfirmOnlineMusicBean;
import cn.com.quanefen.tomato.model.events.CloseAllMakeFilmProgressActivityEvent;
import cn.com.quanefen.tomato.model.events.CloseFilmTemplateAndMusicActivityEvent;
import cn.com.quanefen.tomato.model.events.FilmLocalMusicSelectEvent;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.model.events.UpdateMusicIdEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmFormalEditActivity;
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmOpeningEditActivity;
import cn.com.quanefen.tomato.ui.film.film_music.fragment.FilmMusicLocalFragment;
import cn.com.quanefen.tomato.ui.film.film_music.fragment.FilmMusicNetFragment;
import cn.com.quanefen.tomato.ui.film.film_music.fragment.FilmMusicRecommendFragment;
import cn.com.quanefen.tomato.ui.film.film_overview.activity.FilmOverviewActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.message.ToastAlone;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssAsyncTask;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.com.quanefen.tomato.utils.ui.UI;

import de.greenrobot.event.EventBus;

import java.util.Iterator;
import java.util.List;

/**
 * 功能：电影音乐选择
 */
public class FilmMusicActivity extends TitleActivity implements View.OnClickListener {
    /**
     * Outer tab bar; findViewId sizes it with the UI helper from the screen size and a 480 by 64
     * design size.
     */
    private LinearLayout ll_category_main_tab_layout;
    private LinearLayout category_main_tab_layout;

    /**
     * The three tab buttons; setCategoryTab gives the chosen one its tab background and the others
     * nocolor.
     */
    private LinearLayout category_main_tab_local_music;
    private LinearLayout category_main_tab_net_music;
    private LinearLayout category_main_tab_recommend_music;
    /**
     * Tab labels; the chosen tab's label turns bg_dark and the other two turn bg_yellow.
     */
    private TextView tv_element_type_local_music;
    private TextView tv_element_type_net_music;
    private TextView tv_element_type_recommend_music;

    private FilmMusicLocalFragment filmMusicLocalFragment;
    private FilmMusicNetFragment filmMusicNetFragment;
    private FilmMusicRecommendFragment filmMusicRecommendFragment;

    /**
     * Fragment the tab handlers last switched to, compared by reference so tapping the current tab
     * again does nothing. It starts null although onCreate shows the recommend fragment, so the
     * first tap on the recommend tab still runs a transaction.
     */
    private Fragment mContent; // Fragment看作轻量级的activity，fragment用户同一时间只保留一个。

    /**
     * Read from the launching intent's "make_film_mode" extra and passed unchanged to the next
     * screen.
     */
    private String makeFilmMode = "";

    /**
     * The film in progress, taken from AppConstant.filmBean; gotoNextProgressActivity stores it
     * back there.
     */
    private FilmBean filmBean;
    private FilmMusicBean filmMusicBean;
    private String filmMusicId;// 音乐id
    private String filmMusicLength;
    private FilmMusicBySearchBean filmMusicBySearchBean;

    /**
     * This numbering differs from setCategoryTab's, where 1 is recommended, 2 local and 3 online.
     */
    private int type = 1;// 1选择的是推荐音乐，2选择的是线上音乐，3选择的是线上音乐搜索，4选择的是本地音乐

    private String musicName;// 选择的音乐名称
    private String filmSinger;// 选择的音乐歌手

    /**
     * The first FilmMusicSelectEvent after opening only records the choice and never advances.
     * Later events advance when autoGoToNextStep is set.
     */
    private boolean isFirstInActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 设置不可锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The flag is added to the window before the base onCreate builds the content.
        super.onCreate(savedInstanceState);

        filmBean = AppConstant.filmBean;

        // 处理程序异常
        AppGlobal.CRASH_HANDLER.init(this);

        // Places the recommend fragment only on a fresh start; after recreation the fragment
        // manager restores the fragments it already held.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            filmMusicRecommendFragment = new FilmMusicRecommendFragment();
            transaction.replace(R.id.fl_layout, filmMusicRecommendFragment);
            transaction.commit();
        }

        // 制作模式
        makeFilmMode = getIntent().getStringExtra("make_film_mode");

        // Needed for the onEventMainThread handlers below; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // Highlights the recommend tab to match the fragment shown first. The tab views are looked
        // up in findViewId, so the base onCreate must already have run it.
        setCategoryTab(1);
    }

    /**
     * 描述：关闭电影制作进度界面事件回调
     */
    public void onEventMainThread(CloseAllMakeFilmProgressActivityEvent event) {
        // Closes this screen when the whole film-making flow is closed.
        finish();
    }

    /**
     * 描述：关闭模板音乐界面事件回调
     */
    public void onEventMainThread(CloseFilmTemplateAndMusicActivityEvent event) {
        // Closes this screen when the template and music screens are closed together.
        finish();
    }

    /**
     * 描述：电影音乐选择事件回调
     */
    public void onEventMainThread(FilmMusicSelectEvent event) {
        if (event != null) {
            // Each event overwrites type, so goToNextStep acts on the source of the most recent
            // choice.
            type = event.type;
            switch (type) {
                case 1:
                    // Recommended music: the bean is kept, and setFilmMusic later reads its id and
                    // length from it.
                    filmMusicBean = event.filmMusicBean;
                    filmMusicId = filmMusicBean.filmMusicId;
                    filmSinger = filmMusicBean.filmMusicSinger;
                    break;
                case 2:
                    // Online music: id, name and singer are kept as the three arguments
                    // ConfirmOnlineMusicTask sends; filmMusicBean is left unchanged.
                    filmMusicId = event.musicBean.musicId;
                    musicName = event.musicBean.musicName;
                    filmSinger = event.musicBean.singer;
                    break;
                case 3:
                    // Search result: filmMusicBean is cleared because setFilmMusic checks it
                    // before the search bean.
                    filmMusicBySearchBean = event.filmMusicBySearchBean;
                    if (filmMusicBySearchBean != null
                            && filmMusicBySearchBean.filmMusicId != null) {
                        filmMusicBean = null;
                    }
                    filmMusicId = filmMusicBySearchBean.filmMusicId;
                    break;
                case 4:
                    // Local music: only the bean is kept; its index chooses the path in
                    // goToNextStep.
                    filmMusicBean = event.filmMusicBean;
                    break;
            }

            // For example, the first event with autoGoToNextStep true only records; a second such
            // event advances at once.
            if (!isFirstInActivity && event.autoGoToNextStep)
                goToNextStep();

            isFirstInActivity = false;
        }
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.select_music));
    }

    @Override
    protected void findViewId() {
        // Adds this activity to AppLication's list; onDestroy removes it.
        AppLication.addActivity(this);
        // The layout is inflated and passed to addView, the base title screen's content method.
        View view = getLayoutInflater().inflate(R.layout.activity_film_music,
                null);
        addView(view);

        ll_category_main_tab_layout = (LinearLayout) findViewById(R.id.ll_category_main_tab_layout);
        category_main_tab_layout = (LinearLayout) findViewById(R.id.category_main_tab_layout);
        category_main_tab_local_music = (LinearLayout) findViewById(R.id.category_main_tab_local_music);
        category_main_tab_net_music = (LinearLayout) findViewById(R.id.category_main_tab_net_music);
        category_main_tab_recommend_music = (LinearLayout) findViewById(R.id.category_main_tab_recommend_music);
        // Both tab bars are sized by the UI helpers from dmw and dmh with design sizes 480 by 64
        // and 460 by 44.
        ll_category_main_tab_layout.setLayoutParams(UI.getRelativeLayoutPararmWHByWidth(dmw, dmh, 480, 64));
        category_main_tab_layout.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 460, 44));

        tv_element_type_local_music = (TextView) findViewById(R.id.tv_element_type_local_music);
        tv_element_type_recommend_music = (TextView) findViewById(R.id.tv_element_type_recommend_music);
        tv_element_type_net_music = (TextView) findViewById(R.id.tv_element_type_net_music);
    }

    /**
     * 描述：设置显示标签
     */
    private void setCategoryTab(int type) {
        // 1 selects the recommend tab, 2 the local tab and 3 the online tab; any other value
        // changes nothing.
        switch (type) {
            case 1:
                category_main_tab_local_music
                        .setBackgroundResource(R.drawable.nocolor);
                category_main_tab_recommend_music
                        .setBackgroundResource(R.drawable.edit_phototab_bg);
                category_main_tab_net_music
                        .setBackgroundResource(R.drawable.nocolor);
                tv_element_type_local_music.setTextColor(getResources()
                        .getColor(R.color.bg_yellow));
                tv_element_type_recommend_music.setTextColor(getResources()
                        .getColor(R.color.bg_dark));
                tv_element_type_net_music.setTextColor(getResources().getColor(
                        R.color.bg_yellow));
                break;
            case 2:
                category_main_tab_local_music
                        .setBackgroundResource(R.drawable.edit_videotab_bg);
                category_main_tab_recommend_music
                        .setBackgroundResource(R.drawable.nocolor);
                category_main_tab_net_music
                        .setBackgroundResource(R.drawable.nocolor);
                tv_element_type_local_music.setTextColor(getResources()
                        .getColor(R.color.bg_dark));
                tv_element_type_recommend_music.setTextColor(getResources()
                        .getColor(R.color.bg_yellow));
                tv_element_type_net_music.setTextColor(getResources().getColor(
                        R.color.bg_yellow));
                break;
            case 3:
                category_main_tab_local_music
                        .setBackgroundResource(R.drawable.nocolor);
                category_main_tab_recommend_music
                        .setBackgroundResource(R.drawable.nocolor);
                category_main_tab_net_music
                        .setBackgroundResource(R.drawable.edit_texttab_bg);
                tv_element_type_local_music.setTextColor(getResources()
                        .getColor(R.color.bg_yellow));
                tv_element_type_recommend_music.setTextColor(getResources()
                        .getColor(R.color.bg_yellow));
                tv_element_type_net_music.setTextColor(getResources().getColor(
                        R.color.bg_dark));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppLication.removeActivity(this);
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initData() {
        // Re-reads the mode from the intent, the same extra onCreate reads.
        makeFilmMode = getIntent().getStringExtra("make_film_mode");
        // The null checks keep any fragment already created, so the recommend fragment made in
        // onCreate is reused if it exists.
        if (filmMusicRecommendFragment == null)
            filmMusicRecommendFragment = new FilmMusicRecommendFragment();
        if (filmMusicLocalFragment == null)
            filmMusicLocalFragment = new FilmMusicLocalFragment();
        if (filmMusicNetFragment == null)
            filmMusicNetFragment = new FilmMusicNetFragment();
    }

    @Override
    protected void setListener() {
        // Title buttons are handled by onClick below: left goes back, right goes to the next step.
        rvLeft.setOnClickListener(this);
        rvRight.setOnClickListener(this);

        // 推荐音乐
        category_main_tab_recommend_music
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setCategoryTab(1);

                        FragmentTransaction transaction = getSupportFragmentManager()
                                .beginTransaction();
                        // Same switching pattern for each tab: hide whichever fragment is visible,
                        // then add the target on first use or show it again afterwards. Adding
                        // only once keeps each fragment's state between tab switches.
                        if (mContent != filmMusicRecommendFragment) {
                            mContent = filmMusicRecommendFragment;
                            if (!filmMusicRecommendFragment.isAdded()) {
                                // commitAllowingStateLoss lets a tap after the state has been
                                // saved commit without an IllegalStateException.
                                transaction
                                        .hide(getVisibleFragment())
                                        .add(R.id.fl_layout,
                                                filmMusicRecommendFragment)
                                        .commitAllowingStateLoss();
                            } else {
                                transaction.hide(getVisibleFragment())
                                        .show(filmMusicRecommendFragment)
                                        .commitAllowingStateLoss();
                            }
                        }
                    }
                });

        // 本地音乐
        category_main_tab_local_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCategoryTab(2);

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                // Local tab follows the same hide, then add or show pattern as the recommend tab.
                if (mContent != filmMusicLocalFragment) {
                    mContent = filmMusicLocalFragment;
                    if (!filmMusicLocalFragment.isAdded()) {
                        transaction
                                .hide(getVisibleFragment())
                                .add(R.id.fl_layout, filmMusicLocalFragment)
                                .commitAllowingStateLoss();
                    } else {
                        transaction.hide(getVisibleFragment())
                                .show(filmMusicLocalFragment)
                                .commitAllowingStateLoss();
                    }
                }
            }
        });

        // 网络音乐
        category_main_tab_net_music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCategoryTab(3);
                // Runs on every tap of the online tab, even when that tab is already shown.
                filmMusicNetFragment.showSearchList();

                FragmentTransaction transaction = getSupportFragmentManager()
                        .beginTransaction();
                // Online tab follows the same hide, then add or show pattern.
                if (mContent != filmMusicNetFragment) {
                    mContent = filmMusicNetFragment;
                    if (!filmMusicNetFragment.isAdded()) {
                        transaction.hide(getVisibleFragment())
                                .add(R.id.fl_layout, filmMusicNetFragment)
                                .commitAllowingStateLoss();
                    } else {
                        transaction.hide(getVisibleFragment())
                                .show(filmMusicNetFragment)
                                .commitAllowingStateLoss();
                    }
                }
            }
        });
    }

    /**
     * Scans the manager's fragment list in order and returns the first non-null visible fragment,
     * or null if none is visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        Iterator<Fragment> iterator = fragments.iterator();
        while (iterator.hasNext()) {
            Fragment fragment = iterator.next();
            if (fragment != null && fragment.isVisible())
                return fragment;
        }
        return null;
    }

    private void backAction() {
        // Posts an UpdateMusicIdEvent before finishing; both the back key and the left title
        // button go through here.
        EventBus.getDefault().post(new UpdateMusicIdEvent());
        finish();
    }

    private void goToNextStep() {
        // Online music needs network access; the confirm task runs in the background and continues
        // in its onPostExecute rather than here.
        if (type == 2) {
            if (!NetUtils.isNetworkConnected(this)) {
                DialogUtils.showDialog(this,
                        getString(R.string.network_unavailable));
            } else {
                new ConfirmOnlineMusicTask(FilmMusicActivity.this).execute(
                        filmMusicId, musicName, filmSinger);
            }
        } else if (type == 3) {
            // A search result already carries a server id, so it goes straight on.
            setFilmMusic();
            saveFilmStatus();
            gotoNextProgressActivity();
        } else if (type == 4) {
            // Index 0 goes straight on; index 1 first looks in the database for this user's music
            // with the same name and length. Any other index does nothing.
            if (filmMusicBean.index == 0) {
                setFilmMusic();
                saveFilmStatus();
                gotoNextProgressActivity();
            } else if (filmMusicBean.index == 1) {
                final List<FilmMusicBean> MusicBeans = DBUtil
                        .getFilmMusicByUserIdMusicName(FilmMusicActivity.this,
                                filmMusicBean.userId,
                                filmMusicBean.filmMusicName,
                                filmMusicBean.filmMusicLength, "0");
                if (MusicBeans != null) {
                    // No stored match: the music is saved as a new record before going on.
                    if (MusicBeans.size() == 0) {
                        DBUtil.addFilmMusic(FilmMusicActivity.this,
                                filmMusicBean);
                        setFilmMusic();
                        saveFilmStatus();
                        gotoNextProgressActivity();
                    } else {
                        // Matches exist: the dialog asks whether to reuse the stored record or
                        // keep the new one.
                        DialogUtils.showDialog(
                                FilmMusicActivity.this,
                                getString(R.string.prompt),
                                getString(R.string.is_select_history_or_new),
                                getString(R.string.sure),
                                getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // Positive uses the first stored match and posts it as a
                                        // FilmLocalMusicSelectEvent; negative saves the new music.
                                        // Any other button takes neither branch, yet all of them
                                        // continue.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            filmMusicBean = MusicBeans.get(0);
                                            FilmLocalMusicSelectEvent event = new FilmLocalMusicSelectEvent();
                                            event.filmMusicBean = filmMusicBean;
                                            EventBus.getDefault().post(event);
                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            DBUtil.addFilmMusic(
                                                    FilmMusicActivity.this,
                                                    filmMusicBean);
                                        }
                                        setFilmMusic();
                                        saveFilmStatus();
                                        gotoNextProgressActivity();
                                    }
                                });
                    }
                }
            }
        } else {
            // Goes on with the music just selected, or else the id already stored on filmBean.
            // setFilmMusic then overwrites it with filmMusicBean's id when that bean is set.
            if (filmBean == null || (TextUtils.isEmpty(filmBean.filmMusicId) && TextUtils.isEmpty(filmMusicId))) {
                // For example, filmBean.filmMusicId "12" with no new selection passes, while both
                // empty stops here with a prompt.
                DialogUtils.showDialog(this, getString(R.string.music_null));
            } else {
                setFilmMusic();
                saveFilmStatus();
                gotoNextProgressActivity();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs backAction. The method returns false for every key, the back key
        // included.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backAction();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dispatches the two title buttons registered in setListener.
        switch (v.getId()) {
            case R.id.rv_title_left:
                backAction();
                break;
            case R.id.rv_title_right:
                goToNextStep();
                break;
        }
    }

    private void gotoNextProgressActivity() {
        Intent intent = null;
        // tver is parsed as a number. At 3 or more, the opening, formal and end flags are checked
        // in that order and the first "1" picks the screen. Below 3 the formal editor is always
        // used. For example, tver "3" with opening "0" and formal "1" opens
        // FilmFormalEditActivity, and "2.5" opens it directly.
        if (Double.parseDouble(filmBean.filmTemplateElementJsonBean.tver) >= 3) {
            if (filmBean.filmTemplateElementJsonBean.openingInfo.openingInfoEnable
                    .equals("1"))
                intent = new Intent(this, FilmOpeningEditActivity.class);
            else if (filmBean.filmTemplateElementJsonBean.formalInfo.formalInfoEnable
                    .equals("1"))
                intent = new Intent(this, FilmFormalEditActivity.class);
            else if (filmBean.filmTemplateElementJsonBean.endInfo.endInfoEnable
                    .equals("1"))
                intent = new Intent(this, FilmOverviewActivity.class);
        } else {
            intent = new Intent(this, FilmFormalEditActivity.class);
        }
        // Stores the film back into the shared AppConstant field that the next screen reads.
        AppConstant.filmBean = filmBean;
        // When the template enables no section, no screen is opened and this one finishes.
        if (intent != null) {
            intent.putExtra("make_film_mode", makeFilmMode);
            // An instance already on top of the task receives the intent instead of a new one
            // being created.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//不重新实例化
            startActivity(intent);
        } else
            finish();

    }

    /**
     * 设置选择的音乐id
     */
    public void setFilmMusic() {
        // The selected bean takes precedence over the search bean. If neither is set, filmMusicId
        // stays as the event set it.
        if (filmMusicBean != null) {
            filmMusicId = filmMusicBean.filmMusicId;
            filmMusicLength = filmMusicBean.filmMusicLength;
        } else if (filmMusicBySearchBean != null) {
            filmMusicId = filmMusicBySearchBean.filmMusicId;
            filmMusicLength = filmMusicBySearchBean.filmMusicLength;
        }
        // The film is updated only when an id is present; the length is parsed from its string
        // form.
        if (filmBean != null && !TextUtils.isEmpty(filmMusicId)) {
            filmBean.filmMusicId = filmMusicId;
            filmBean.filmMusicLength = Integer.parseInt(filmMusicLength);
        }
    }

    /**
     * 存储这部电影的状态
     */
    private void saveFilmStatus() {
        // Only unfinished films (isFinished 0) are stored again.
        if (filmBean != null && filmBean.isFinished == 0) {
            filmBean.addFilm(this);
        }
    }

    /**
     * 确认线上音乐
     */
    private class ConfirmOnlineMusicTask
            extends
            IssAsyncTask<String, String, SucConfirmOnlineMusicBean> {
        public ConfirmOnlineMusicTask(Activity activity) {
            super(activity, null, true, true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected SucConfirmOnlineMusicBean doInBackground(String... params) {
            // Sends the app version, token and current user id with the music id, name and singer,
            // in the order execute passed them.
            String json = new IssRequest().confirmOnlineMusic(PhoneInfo
                    .getAppVersion(FilmMusicActivity.this), UserInfoUtils
                    .getToken(FilmMusicActivity.this), AppConstant.currentUserId,
                    params[0], params[1], params[2]);
            // Parses the response JSON into the result bean.
            return new IssJsonToBean<SucConfirmOnlineMusicBean>()
                    .parseToBean(json, SucConfirmOnlineMusicBean.class);
        }

        @Override
        protected void onPostExecute(SucConfirmOnlineMusicBean result) {
            // A null result skips all handling and goes only to the base post-execute.
            if (result != null) {
                // On result 1 every returned entry is stored locally, and the first becomes the
                // selection.
                if (result.result == 1) {
                    for (int i = 0; i < result.filmMusicBySearch.size(); i++) {
                        DBUtil.addFilmMusicBySearch(FilmMusicActivity.this,
                                result.filmMusicBySearch.get(i));
                    }
                    if (result.filmMusicBySearch.size() > 0) {
                        filmMusicBySearchBean = result.filmMusicBySearch.get(0);
                        // Cleared so setFilmMusic reads the confirmed search bean rather than an
                        // older selection.
                        filmMusicBean = null;
                        setFilmMusic();
                        saveFilmStatus();
                        gotoNextProgressActivity();
                    } else {
                        // The server succeeded but returned no music, so the user is told it could
                        // not be loaded.
                        ToastAlone
                                .showToast(
                                        FilmMusicActivity.this,
                                        getString(R.string.cannot_load_music_from_server),
                                        Toast.LENGTH_SHORT);
                    }
                } else {
                    // Any other result code shows the server's own message.
                    ToastAlone.showToast(FilmMusicActivity.this, result.message,
                            Toast.LENGTH_SHORT);
                }
            }
            // Called in every case, including a null result.
            super.onPostExecute(result);
        }
    }
}
