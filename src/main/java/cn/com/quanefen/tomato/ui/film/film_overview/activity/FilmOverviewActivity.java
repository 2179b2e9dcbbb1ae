/*
 * Final step of making a film: it shows and edits the film held in the shared
 * AppConstant.filmBean, covering its name, a summary, the end logo and the cover. Logo and cover
 * are picked in ChooseLocalPhotoActivity. This screen reacts to EventBus events by clearing the
 * image lists, saving and redrawing. Back saves the film as a draft if it is still unfinished.
 * Make saves the film, marks it finished, starts sync and posts events that refresh the lists and
 * close every make-film screen, this one included. The EventBus registration made in onCreate is
 * undone in onDestroy.
 */
package cn.com.quanefen.tomato.ui.film.film_overview.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.EndElementBean;
import cn.com.quanefen.tomato.model.bean.EndFilmNameInfoBean;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmCoverInfoBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.events.CloseAllMakeFilmProgressActivityEvent;
import cn.com.quanefen.tomato.model.events.RefreshEndFilmLogoEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmCoverEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmDraftEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.model.events.UseDefaultCoverEvent;
import cn.com.quanefen.tomato.model.events.UseDefaultLogoEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.common.popupwindow.ChooseLocalPhotoActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;

/**
 * 影片预览（最后一步）：影片名、片尾logo、封面，点“制作”后影片完成并开始同步
 */
public class FilmOverviewActivity extends TitleActivity implements View.OnClickListener {
    private EditText et_film_name;
    private TextView tv_film_info, tv_logo, tv_cover, tv_make;
    private ImageView iv_logo, iv_cover;
    private View fl_logo, fl_cover;
    private FilmBean filmBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.CRASH_HANDLER.init(this);
        AppLication.addActivity(this);
        // Registration is needed for the onEventMainThread handlers below to receive anything; it
        // is undone in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_film_overview, null));
        et_film_name = (EditText) findViewById(R.id.et_film_name);
        tv_film_info = (TextView) findViewById(R.id.tv_film_info);
        tv_logo = (TextView) findViewById(R.id.tv_logo);
        tv_cover = (TextView) findViewById(R.id.tv_cover);
        tv_make = (TextView) findViewById(R.id.tv_make);
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_cover = (ImageView) findViewById(R.id.iv_cover);
        fl_logo = findViewById(R.id.fl_logo);
        fl_cover = findViewById(R.id.fl_cover);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.overview_title));
        hideButton(rvRight);
    }

    @Override
    protected void initData() {
        // This is the shared bean itself, so every change made here is visible to other screens
        // that read AppConstant.filmBean.
        filmBean = AppConstant.filmBean;
        // With no film there is nothing to show, so the method returns before any view is filled.
        if (filmBean == null) {
            finish();
            return;
        }
        // These defaults give the code below, and showLogo and showCover, an end element and an
        // element list to read on a bean that lacks them.
        if (filmBean.endElementBean == null) filmBean.endElementBean = new EndElementBean();
        if (filmBean.filmElementBeans == null) filmBean.filmElementBeans = new ArrayList<FilmElementBean>();
        String templateName = filmBean.getFilmTemplateName(this, filmBean.filmTemplateId);
        // An empty or null saved name falls back to the template name.
        et_film_name.setText(TextUtils.isEmpty(filmBean.filmName) ? templateName : filmBean.filmName);
        filmBean.getMaxElementsize(this, filmBean.filmElementBeans);
        // overview_info is filled with the template name, music name, element count and film
        // length, in that order.
        tv_film_info.setText(String.format(getString(R.string.overview_info), templateName, filmBean.getFilmMusicName(this),
                filmBean.filmElementBeans.size(), filmBean.getFilmLength()));
        showLogo();
        showCover();
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        fl_logo.setOnClickListener(this);
        fl_cover.setOnClickListener(this);
        tv_make.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            backAction();
        } else if (v == fl_logo) {
            // The picker is started without expecting a result; this screen redraws when the
            // refresh or use-default events handled below arrive.
            choosePhoto(1);
        } else if (v == fl_cover) {
            choosePhoto(3);
        } else if (v == tv_make) {
            makeFilm();
        }
    }

    /** type 1 选logo，3 选封面 */
    private void choosePhoto(int type) {
        Intent intent = new Intent(this, ChooseLocalPhotoActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
        overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
    }

    private String userDir() {
        // Per-user folder under the app's SD card path. For example, a currentUserId of "u1" gives
        // TOMATO_FILE_PATH_SDCARD + "u1/".
        return AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/";
    }

    private void showLogo() {
        Bitmap bitmap = null;
        // Only the first logo entry is shown, read from "<eid>.pngz" in the user folder. When the
        // list is empty or loadBitmapFile gives null, the image is cleared and the default-logo
        // text is shown.
        if (!filmBean.endElementBean.userLogoInfo.isEmpty()) {
            bitmap = BitmapUtils.loadBitmapFile(userDir() + filmBean.endElementBean.userLogoInfo.get(0).eid + ".pngz");
        }
        iv_logo.setImageBitmap(bitmap);
        tv_logo.setText(bitmap == null ? getString(R.string.default_logo) : "");
    }

    private void showCover() {
        Bitmap bitmap = null;
        if (!filmBean.endElementBean.filmCoverInfo.isEmpty()) {
            FilmCoverInfoBean cover = filmBean.endElementBean.filmCoverInfo.get(0);
            String crop = userDir() + cover.elementEditId + ".jpgcz";
            // The cropped file "<elementEditId>.jpgcz" is preferred when it exists on disk.
            // Otherwise the first cover's "<eid>_s.jpgz" is used.
            bitmap = BitmapUtils.loadBitmapFile(new File(crop).exists() ? crop : userDir() + cover.eid + "_s.jpgz");
        }
        iv_cover.setImageBitmap(bitmap);
        tv_cover.setText(bitmap == null ? getString(R.string.default_cover) : "");
    }

    public void onEventMainThread(UseDefaultLogoEvent event) {
        // Clearing the list makes showLogo fall back to the default text. The change is saved only
        // while the film is unfinished.
        filmBean.endElementBean.userLogoInfo.clear();
        saveFilmStatus();
        showLogo();
    }

    public void onEventMainThread(UseDefaultCoverEvent event) {
        filmBean.endElementBean.filmCoverInfo.clear();
        saveFilmStatus();
        showCover();
    }

    public void onEventMainThread(RefreshEndFilmLogoEvent event) {
        // This only redraws from the bean; unlike the use-default events, nothing is saved here.
        showLogo();
    }

    public void onEventMainThread(RefreshFilmCoverEvent event) {
        showCover();
    }

    public void onEventMainThread(CloseAllMakeFilmProgressActivityEvent event) {
        // makeFilm posts this event itself, so making the film also closes this screen.
        finish();
    }

    /** 制作：写入影片名，存为已完成的影片，开始同步，关闭所有制作界面 */
    private void makeFilm() {
        String name = et_film_name.getText().toString().trim();
        // The trimmed name must not be empty. On failure nothing is written and the user stays on
        // this screen.
        if (TextUtils.isEmpty(name)) {
            showToast(getString(R.string.overview_name_empty));
            return;
        }
        if (!AppGlobal.isCheckOpeningAndFormalValid(this)) {
            DialogUtils.showDialog(this, getString(R.string.formal_edit_invalid));
            return;
        }
        filmBean.filmName = name;
        EndFilmNameInfoBean nameInfo = new EndFilmNameInfoBean();
        nameInfo.txt = name;
        // Any earlier name entry is replaced by a single one holding the trimmed name.
        filmBean.endElementBean.endFilmNameInfo = new ArrayList<EndFilmNameInfoBean>();
        filmBean.endElementBean.endFilmNameInfo.add(nameInfo);
        // addFilm只保存未完成的影片：先按草稿保存（生成素材JSON、新的localUpdateId），再标记完成
        filmBean.isFinished = 0;
        filmBean.addFilm(this);
        filmBean.isFinished = 1;
        // The second write stores the finished flag directly through DBUtil after the draft save
        // above.
        DBUtil.addFilm(this, filmBean);
        startSync();
        showToast(getString(R.string.overview_make_done));
        // These posts refresh the film list and the draft list, then close every listening
        // make-film screen, including this one through the handler above.
        EventBus.getDefault().post(new RefreshFilmEvent());
        EventBus.getDefault().post(new RefreshFilmDraftEvent());
        EventBus.getDefault().post(new CloseAllMakeFilmProgressActivityEvent());
    }

    private void startSync() {
        // If a sync is already running, only needRestartSync is set instead of starting the
        // service a second time.
        if (!AppConstant.isServiceSyncing) {
            startService(AppConstant.getSyncServiceIntent(this));
        } else {
            AppConstant.needRestartSync = true;
        }
    }

    private void saveFilmStatus() {
        // Only drafts (isFinished 0) are saved and synced; for a finished film this method does
        // nothing.
        if (filmBean.isFinished == 0) {
            filmBean.addFilm(this);
            startSync();
        }
    }

    private void backAction() {
        // The edited name is kept on back even when it is empty, since makeFilm's empty check does
        // not apply on this path.
        filmBean.filmName = et_film_name.getText().toString().trim();
        saveFilmStatus();
        EventBus.getDefault().post(new RefreshFilmDraftEvent());
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key takes the same path as the title-bar back button. Returning true
        // stops the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppLication.removeActivity(this);
    }
}
