/*
 * Lets the user fill the opening slots of the film held in the global AppConstant.filmBean. The
 * slot count and each slot's kind (photo or text) come from the template's leaderPhotoInfo list.
 * Slots appear in a grid that can be reordered by dragging, above a picker of local photo and
 * video albums. On start the slot list is built or repaired, missing element files are downloaded
 * by DownloadElementTask, and only then is the slot grid bound. Picking a local item or tapping a
 * filled slot copies the bean into AppConstant.cropFilmElementBean and opens a crop screen, whose
 * result returns through RefreshFilmOpeningElementEvent. The right title button checks every slot
 * before moving on, and back saves an unfinished film as a draft.
 */
package cn.com.quanefen.tomato.ui.film.film_edit.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.ElementBucketBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.events.CloseAllMakeFilmProgressActivityEvent;
import cn.com.quanefen.tomato.model.events.ItemBucketNameClickEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmDraftEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmOpeningElementEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.BaseActivity;
import cn.com.quanefen.tomato.ui.common.views.ItemBucketNameView;
import cn.com.quanefen.tomato.ui.common.views.TipsImageView;
import cn.com.quanefen.tomato.ui.common.views.dynamicgrid.DynamicGridView;
import cn.com.quanefen.tomato.ui.film.film_crop.activity.FilmCropPhotoActivity;
import cn.com.quanefen.tomato.ui.film.film_crop.activity.FilmCropTextActivity;
import cn.com.quanefen.tomato.ui.film.film_crop.activity.FilmCropVideoActivity;
import cn.com.quanefen.tomato.ui.film.film_edit.adapter.FilmLocalElementSelectAdapter;
import cn.com.quanefen.tomato.ui.film.film_edit.adapter.FilmOpeningElementSelectAdapter;
import cn.com.quanefen.tomato.ui.film.film_overview.activity.FilmOverviewActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.media.MediaStoreUtils;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.upload.BCSUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.com.quanefen.tomato.utils.ui.UI;

import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.mobclick.android.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Description: 影片片头编辑界面。
 */
public class FilmOpeningEditActivity extends BaseActivity implements View.OnClickListener {
    // UI引用申明区
    public ImageView base;                    // 箭头
    public TipsImageView iv_edit_tips;
    public LinearLayout linearLayout_TipImageView_titles;
    public TextView tvLeft, tvTitle, tvRight;
    public RelativeLayout rvRight, rvLeft;
    public ProgressBar pb_bar;
    public RelativeLayout rl_download, ll_bottom;
    public RelativeLayout rl_edit_tips, rl_navibar;
    private RelativeLayout rl_text;
    private TextView tv_photo_num;
    private TextView tv_no_element_notice_to_add, tv_no_element_notice;
    private TextView tv_element_type_photo, tv_element_type_video;
    private HorizontalScrollView hlv_bucket;
    private LinearLayout album_gallery, category_main_tab_layout;
    private ImageView iv_scan;
    /**
     * Grid of opening slots backed by FilmOpeningElementBeans; a long press starts drag mode, and
     * drags reorder that list in onDragPositionsChanged.
     */
    public DynamicGridView dynamic_grid;          // 显示的GridView

    private LinearLayout category_main_tab_photo, category_main_tab_video;
    private LinearLayout no_photo_video_notice_layout, no_element_notice_layout;
    private TextView tv_no_photo_video_notice;
    private GridView gv_element;
    /**
     * Adapter for the local media grid; click handlers index its getList() with the clicked
     * position, so its list must match what the grid shows.
     */
    private FilmLocalElementSelectAdapter mFilmLocalElementAdapter;

    private ScrollView rl_text_root_scrollview;

    private LinearLayout pull_item_layout;
    private LinearLayout dynamic_grid_ll_layout;
    private ImageView iv_edit_pull_icon;

    // 应用系统属性申明区
    private DisplayMetrics dm;
    /**
     * Screen width and height in pixels, passed to the layout helpers and adapters and used for
     * the pull-bar limits (moveMinY is a third of dmh).
     */
    private int dmw, dmh;

    // 参数申明区
    private boolean isClickBack = false;          // 点击返回
    /**
     * Taken from the "make_film_mode" intent extra and forwarded unchanged to the next screen;
     * initData calls equals on it, so the starting intent must carry this extra.
     */
    private String makeFilmMode = "";
    /**
     * Read by ScanMediaStoreTask to decide which freshly loaded list to show after a media scan;
     * setCategoryTab keeps it in step with the tab.
     */
    private int mMediaCategoryTabId = 1;          // 1=视频, 2=照片
    /**
     * Filled on a background thread by MediaStoreTask or ScanMediaStoreTask; stays null until the
     * first load finishes, and the tab handlers skip reloading while it is null.
     */
    private ArrayList<ElementBucketBean> imageList;            // 本地photo列表
    private ArrayList<ElementBucketBean> videoList;            // 本地video列表

    // 动态电影条数据显示区
    public ArrayList<FilmElementBean> FilmOpeningElementBeans; // 晒头宝数据

    // 滑动区创意信息申明区
    private float moveMaxY = 0;                   // 拖动条的上最高高度
    /**
     * Highest allowed pull-bar position, set to a third of the screen height in initData; e.g.
     * 1920 px tall gives 640.
     */
    private float moveMinY = 0;                   // 拖动条的下的最低高度
    /**
     * Time of the last accepted click, written by isFastDoubleClick.
     */
    private long lastClickTime;                   // 上次点击的时间
    public static final int MIN_SIZE = 3;       // 最小的个数

    //App图像资源数据管理区
    private ArrayList<ItemBucketNameView> ItemBucketNameViews = new ArrayList<>();
    /**
     * The running download, kept so the back button and back key can cancel it; a new instance is
     * made for each run because an AsyncTask executes only once.
     */
    DownloadElementTask mDownloadElementTask;
    private Thread thread = null;
    /**
     * Progress messages show pb_bar only while this is true; the download success path resets it
     * to false.
     */
    private boolean isClickNext;      //点击继续
    /**
     * Either "video" or "photo", set by setCategoryTab; the bucket click handler maps it to the
     * media type passed to MediaStoreUtils.getElements.
     */
    private String currentCategoryType = "video";

    /**
     * Message codes for handler; 10 and 11 carry progress as arg1 of arg2 for the two halves of
     * the bar.
     */
    private static final int UI_EVENT_DOWNLOAD_LOCAL_NO_ELEMENT = 3;
    private static final int UI_EVENT_UPDATE_DOWNLOAD_PROGRESS_P1 = 10;
    private static final int UI_EVENT_UPDATE_DOWNLOAD_PROGRESS_P2 = 11;
    private static final int UI_EVENT_CLOSE_SCAN_DIALOG = 12;
    /**
     * Directories handed to the media scanner by the scan button; scan_count is compared with this
     * array's length to tell when every path has reported back.
     */
    private static final String[] SCAN_LIST = new String[] {
            AppConstant.BJX_MEDIA_PATH_SDCARD,
            AppConstant.BJX_PATH_SDCARD,
            AppConstant.QQ_FILE_RECV_PATH,
            AppConstant.WEIXIN_FILE_RECV_PATH,
            AppConstant.QQ_FILE_RECV_S_PATH,
            AppConstant.WEIXIN_FILE_RECV_S_PATH,
            AppConstant.DIRECTORY_DCIM_PATH_SDCARD,
    };
    private int scan_count = 0;
    /**
     * Field initialiser runs while the activity is constructed on the main thread, so this handler
     * delivers every message on the main thread, including progress messages sent from
     * downloadElement's worker thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Case 1 has no break: it shows the "add more" dialog and then falls through to
                // start a download, the same as UI_EVENT_DOWNLOAD_LOCAL_NO_ELEMENT.
                case 1:
                    showdialog();
                    // 提示后继续执行下载
                case UI_EVENT_DOWNLOAD_LOCAL_NO_ELEMENT:
                    mDownloadElementTask = new DownloadElementTask();
                    mDownloadElementTask.execute("");
                    break;
                case 5:
                    PhoneInfo.hideSoftInput(FilmOpeningEditActivity.this);
                    break;
                case UI_EVENT_UPDATE_DOWNLOAD_PROGRESS_P1: {
                    // First half of the bar, 0 to 50, with integer division and guarded against a
                    // zero total; e.g. arg1 = 1, arg2 = 4 gives 1 * 50 / 4 = 12.
                    if (msg.arg2 != 0) {
                        pb_bar.setProgress(msg.arg1 * 50 / msg.arg2);
                    }
                    if (isClickNext) {
                        pb_bar.setVisibility(View.VISIBLE);
                    } else {
                        pb_bar.setVisibility(View.GONE);
                    }
                    break;
                }
                case UI_EVENT_CLOSE_SCAN_DIALOG: {
                    FilmOpeningEditActivity.super.dismissScanDialog();
                    break;
                }
                case UI_EVENT_UPDATE_DOWNLOAD_PROGRESS_P2: {
                    // Second half of the bar, offset by 50; e.g. arg1 = 2, arg2 = 4 gives 2 * 50 /
                    // 4 = 25, so progress 75.
                    if (msg.arg2 != 0) {
                        int right = msg.arg1 * 50 / msg.arg2;
                        pb_bar.setProgress(50 + right);
                    }
                    if (isClickNext) {
                        pb_bar.setVisibility(View.VISIBLE);
                    } else {
                        pb_bar.setVisibility(View.GONE);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Order matters: initUI finds the views that initData and initListener use, and EventBus
     * registration must come first so crop results and close events reach the onEventMainThread
     * handlers.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.CRASH_HANDLER.init(this);
        EventBus.getDefault().register(this);
        initUI();
        initData();
        initListener();
    }

    protected void initUI() {
        // Screen metrics are read before setContentView because every layout size below and the
        // pull-bar limits are derived from dmw and dmh.
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;

        // Adds this activity to the application-wide list; onDestroy removes it.
        AppLication.addActivity(this);
        setContentView(R.layout.activity_film_edit_titles);
        dynamic_grid_ll_layout = (LinearLayout) findViewById(R.id.dynamic_grid_ll_layout);
        dynamic_grid = (DynamicGridView) findViewById(R.id.dynamic_grid);
        tv_photo_num = (TextView) findViewById(R.id.tv_photo_num);
        tv_photo_num.setVisibility(View.GONE);
        iv_edit_tips = (TipsImageView) findViewById(R.id.iv_edit_tips);
        rvLeft = (RelativeLayout) findViewById(R.id.rv_title_left);
        rvRight = (RelativeLayout) findViewById(R.id.rv_title_right);
        rl_navibar = (RelativeLayout) findViewById(R.id.rl_navibar);
        tvTitle = (TextView) findViewById(R.id.title_textview);
        tvRight = (TextView)findViewById(R.id.tv_right);
        tvLeft =(TextView) findViewById(R.id.tv_left);
        tv_no_photo_video_notice = (TextView) findViewById(R.id.tv_no_photo_video_notice);
        no_element_notice_layout = (LinearLayout) findViewById(R.id.no_element_notice_layout);
        iv_edit_pull_icon = (ImageView) findViewById(R.id.iv_edit_pull_icon);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        pull_item_layout = (LinearLayout) findViewById(R.id.pull_item_layout);
        tv_no_element_notice_to_add = (TextView) findViewById(R.id.tv_no_element_notice_to_add);
        tv_no_element_notice = (TextView) findViewById(R.id.tv_no_element_notice);
        tv_element_type_photo = (TextView) findViewById(R.id.tv_element_type_photo);
        tv_element_type_video = (TextView) findViewById(R.id.tv_element_type_video);
        hlv_bucket = (HorizontalScrollView) findViewById(R.id.hlv_album);
        hlv_bucket.setSmoothScrollingEnabled(true);

        album_gallery = (LinearLayout) findViewById(R.id.album_gallery);
        category_main_tab_layout = (LinearLayout) findViewById(R.id.category_main_tab_layout);
        category_main_tab_photo = (LinearLayout) findViewById(R.id.category_main_tab_photo);
        category_main_tab_video = (LinearLayout) findViewById(R.id.category_main_tab_video);
        no_photo_video_notice_layout = (LinearLayout) findViewById(R.id.no_photo_video_notice_layout);

        gv_element = (GridView) findViewById(R.id.gv_element);
        rl_text_root_scrollview = (ScrollView) findViewById(R.id.rl_text_root_scrollview);
        rl_text = (RelativeLayout) findViewById(R.id.rl_text);
        rl_edit_tips = (RelativeLayout) findViewById(R.id.rl_edit_tips);

        ll_bottom = (RelativeLayout) findViewById(R.id.ll_bottom);
        rl_download = (RelativeLayout) findViewById(R.id.rl_download);
        base = (ImageView) findViewById(R.id.base);
        pb_bar = (ProgressBar) findViewById(R.id.pb_bar);
        rl_text_root_scrollview.setVisibility(View.GONE);
        /** 设置是否编辑模式 */
        dynamic_grid.setEditModeEnabled(false);// 是编辑模式的话就让他震动拖动
        linearLayout_TipImageView_titles = (LinearLayout) findViewById(R.id.linearLayout_TipImageView_titles);
        // An UNSPECIFIED spec of 0 lets the tips image and arrow report their natural size, so
        // getTipPosition can use getMeasuredHeight and getMeasuredWidth before the first layout
        // pass.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        iv_edit_tips.measure(width, height);
        base.measure(width, height);

        rl_navibar.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 480, 65));
        tv_no_element_notice_to_add.setLayoutParams(UI.getLinearLayoutPararmT(true, dmw, dmh, 30));
        tv_no_element_notice.setLayoutParams(UI.getLinearLayoutPararmT(true, dmw, dmh, 8));
        category_main_tab_layout.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 4 * 115, 44));
        iv_edit_pull_icon.setLayoutParams(UI.getLinearLayoutPararmWHTB_ByW(dmw, dmh, 75, 12, 10, 20));
    }

    protected void initData() {
        // Everything below reads the global film; without it there is nothing to edit and the
        // screen closes at once.
        if (AppConstant.filmBean == null) {
            finish();
            return;
        }
        makeFilmMode = getIntent().getStringExtra("make_film_mode");
        if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_MEDIA")) {
            tvTitle.setText(getString(R.string.edit_film_start));
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_MOVIE")) {
            tvTitle.setText(getString(R.string.edit_film_start));
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_START_MOVIE")) {
            tvTitle.setText(getString(R.string.edit_film_element));
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_ADS")) {
            tvTitle.setText(getString(R.string.edit_film_element));
        } else {
            tvTitle.setText(getString(R.string.edit_film_start));
        }
        // Guarantees a non-null slot list, so the size checks and add calls below never start from
        // null.
        if (AppConstant.filmBean.filmElementBeans == null) {
            AppConstant.filmBean.filmElementBeans = new ArrayList<>();
        }
        // Any exception while walking the template chain, such as a missing openingInfo, is
        // treated as a template with zero opening slots.
        try {
            AppConstant.filmBean.filmOpeningElementCount = AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.size();
        } catch (Exception e) {
            AppConstant.filmBean.filmOpeningElementCount = 0;
        }

        boolean needDownloadElementFile = false;
        // New film: slots are only created when the list is empty, each with a fresh UUID and a
        // media type from the template's wordStyle; a style other than "1", "2" or "3" leaves the
        // bean's default mediaType.
        if (makeFilmMode.equals("make_new")) {
            //新建模式
            if (AppConstant.filmBean.filmElementBeans.size() <= 0) {
                for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
                    FilmElementBean tmpFilmElementBean = new FilmElementBean();
                    tmpFilmElementBean.filmElementId = UUID.randomUUID().toString();
                    tmpFilmElementBean.isHaveFilmTitleElement = false;
                    if (AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("1")) {
                        tmpFilmElementBean.mediaType = "jpg"; //文字叠加图片
                    } else if (AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("2")) {
                        tmpFilmElementBean.mediaType = "jpg"; //文字下方图片
                    } else if (AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("3")) {
                        tmpFilmElementBean.mediaType = "text"; //纯文字
                    }
                    AppConstant.filmBean.filmElementBeans.add(tmpFilmElementBean);
                }
            }
        } else if (makeFilmMode.equals("make_draft") || makeFilmMode.equals("make_edit") || makeFilmMode.equals("make_copy")) {
            //原有草稿模式
            for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
                if (checkIsAllOpeningElementsHaveData()) { //晒头宝已经所有数据填写完成，退出循环
                    break;
                }
                if ((i < AppConstant.filmBean.filmElementBeans.size()) && (AppConstant.filmBean.filmElementBeans.get(i).isHaveFilmTitleElement)) { //这是已经有数据的晒头宝，就直接走向下一个循环
                    continue;
                }
                FilmElementBean tmpFilmElementBean = new FilmElementBean();
                tmpFilmElementBean.filmElementId = UUID.randomUUID().toString();
                tmpFilmElementBean.isHaveFilmTitleElement = false;
                if (AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("1")) {
                    tmpFilmElementBean.mediaType = "jpg"; //文字叠加图片
                } else if (AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("2")) {
                    tmpFilmElementBean.mediaType = "jpg"; //文字下方图片
                } else if (AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("3")) {
                    tmpFilmElementBean.mediaType = "text"; //纯文字
                }
                // Blank or missing slots are replaced in place when an entry already exists at
                // that index; otherwise the list is extended, which keeps slot i at index i.
                if (i < AppConstant.filmBean.filmElementBeans.size()) {
                    AppConstant.filmBean.filmElementBeans.set(i, tmpFilmElementBean); //如果数据不够，就补全
                } else {
                    AppConstant.filmBean.filmElementBeans.add(tmpFilmElementBean); //如果数据不够，就补全
                }
            }
            // Second pass: every filled photo slot must have its local file, named user folder +
            // element id + ".jpgz". The loop stops at the first missing file, so slots after it
            // keep their old path until downloadElement sets it.
            for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
                if (AppConstant.filmBean.filmElementBeans.get(i).isHaveFilmTitleElement) {
                    FilmElementBean tempFilmElementBean = AppConstant.filmBean.filmElementBeans.get(i);
                    if (tempFilmElementBean.mediaType.equals("jpg")) {
                        String photoLocalFilePath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + tempFilmElementBean.filmElementId + "." + tempFilmElementBean.mediaType + "z";
                        File editFile = new File(photoLocalFilePath);
                        if (!editFile.exists()) { //判断是否有使用到的图片文件存在
                            needDownloadElementFile = true;
                            break;
                        } else {
                            AppConstant.filmBean.filmElementBeans.get(i).originalFilePath = photoLocalFilePath;
                        }
                    }
                }
            }
        }
        //本地缺少素材文件时先下载
        if (needDownloadElementFile) {
            handler.sendEmptyMessage(UI_EVENT_DOWNLOAD_LOCAL_NO_ELEMENT);
        } else {
            initSelectedFilmElementData();
        }
        // A template with only text slots needs no media picker, so the pull bar, the picker area
        // and the tips are hidden; with zero slots this branch is also taken.
        if (checkIsAllTextOnlyElements()) {
            pull_item_layout.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.GONE);
            rl_edit_tips.setVisibility(View.GONE);
        } else {
            pull_item_layout.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.VISIBLE);
            rl_edit_tips.setVisibility(View.GONE);
            mFilmLocalElementAdapter = new FilmLocalElementSelectAdapter(this, dmw, dmh);
            gv_element.setAdapter(mFilmLocalElementAdapter);
            handler.sendEmptyMessage(0);
            moveMinY = (dmh / 3);
            // Resets the shared pull position to -1 so the first touch on the bar never matches it
            // and always moves the grid.
            AppLication.FilmPhotoPullRawY = -1;
            initPullBarPosition();

            // Albums load in the background; tab 1 (video) is selected to match MediaStoreTask,
            // which shows the video list when it finishes.
            new MediaStoreTask().execute("");
            setCategoryTab(1); // 初始化激活视频导航
            // The tips overlay is shown only while the stored preference allows it; tapping it
            // turns the preference off in onClick.
            if (SharedPreferencesUtil.getInstance(this).showEditTips()) {
                rl_edit_tips.setVisibility(View.VISIBLE);
                TipsImageView pb = (TipsImageView) findViewById(R.id.iv_edit_tips);
                pb.starEditTips2Anim(800L);
            }
        }
    }

    /*检查晒头宝元素是否已经全部填充完成*/
    private boolean checkIsAllOpeningElementsHaveData() {
        // True only when the list has at least filmOpeningElementCount entries and each of those
        // is marked filled; with zero slots the loop does not run and the result is true.
        boolean isAllHaveData = true;
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            if (AppConstant.filmBean.filmElementBeans.size() < AppConstant.filmBean.filmOpeningElementCount || !AppConstant.filmBean.filmElementBeans.get(i).isHaveFilmTitleElement) {
                isAllHaveData = false;
                break;
            }
        }
        return isAllHaveData;
    }

    /**
     * 检查主题的晒头宝是否都是纯文字
     */
    private boolean checkIsAllTextOnlyElements() {
        // True when every template slot has wordStyle "3" (text only); stops at the first other
        // style, and is true for zero slots.
        boolean isLeaderElementsAllText = true;
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            if (!AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(i).wordStyle.equals("3")) {
                isLeaderElementsAllText = false;
                break;
            }
        }
        return isLeaderElementsAllText;
    }

    /*初始化晒头宝元素动态拖动条数据*/
    private void initSelectedFilmElementData() {
        // Copies the first filmOpeningElementCount entries of the global list as references.
        // initData must have made the list at least that long, or get(i) throws.
        FilmOpeningElementBeans = new ArrayList<FilmElementBean>();
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            FilmOpeningElementBeans.add(AppConstant.filmBean.filmElementBeans.get(i));
        }
        // Unfinished films are saved as drafts as soon as the slots are ready, so the filled-in
        // slot list is stored.
        if (AppConstant.filmBean.isFinished == 0) { //未完成的影片保存草稿
            AppConstant.filmBean.addFilm(FilmOpeningEditActivity.this);
        }
        // Pauses image loading while the slot grid scrolls or flings, to keep scrolling smooth.
        dynamic_grid.setOnScrollListener(new PauseOnScrollListener(AppLication.CommonBitmapUtils, true, true));
        filmElementSelectAdapter = new FilmOpeningElementSelectAdapter(FilmOpeningEditActivity.this, FilmOpeningElementBeans, dmw, dmh);
        filmElementSelectAdapter.setData(FilmOpeningElementBeans);
        dynamic_grid.setAdapter(filmElementSelectAdapter);
        dynamic_grid.setSmoothScrollbarEnabled(true);
    }

    private FilmOpeningElementSelectAdapter filmElementSelectAdapter;

    /*剪辑晒头宝完成后ui更新*/
    private void updateFilmOpeningData(int cropPosition) {
        // Writes the cropped bean into the same index of both lists; resetting the adapter makes
        // the grid rebuild every cell, not just refresh the data.
        FilmOpeningElementBeans.set(cropPosition, AppConstant.cropFilmElementBean);
        AppConstant.filmBean.filmElementBeans.set(cropPosition, AppConstant.cropFilmElementBean);
        filmElementSelectAdapter.setData(FilmOpeningElementBeans);
        dynamic_grid.setAdapter(filmElementSelectAdapter);
        filmElementSelectAdapter.notifyDataSetChanged();
    }

    /*设置图片视频导航状态*/
    private void setCategoryTab(int type) {
        // 1 selects the video tab and 2 the photo tab; any other value only updates
        // mMediaCategoryTabId. The photo and video text colours swap between the two cases.
        mMediaCategoryTabId = type;
        switch (type) {
            case 1:
                currentCategoryType = "video";
                category_main_tab_photo.setBackgroundResource(R.drawable.nocolor);
                category_main_tab_video.setBackgroundResource(R.drawable.edit_2_1_phototab_bg);
                tv_element_type_photo.setTextColor(getResources().getColor(R.color.bg_yellow));
                tv_element_type_video.setTextColor(getResources().getColor(R.color.bg_dark));
                iv_scan.setVisibility(View.VISIBLE);
                break;
            case 2:
                currentCategoryType = "photo";
                category_main_tab_photo.setBackgroundResource(R.drawable.edit_2_1_videotab_bg);
                category_main_tab_video.setBackgroundResource(R.drawable.nocolor);
                tv_element_type_photo.setTextColor(getResources().getColor(R.color.bg_dark));
                tv_element_type_video.setTextColor(getResources().getColor(R.color.bg_yellow));
                iv_scan.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected void initListener() {
        rvLeft.setOnClickListener(this);
        tvTitle.setOnClickListener(this);
        rl_text.setOnClickListener(this);
        rl_edit_tips.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        rvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Null while the download is still running, so the button does nothing until the
                // slots are bound.
                if (FilmOpeningElementBeans == null) {
                    return;
                }
                // Three outcomes: no slot filled, some slots empty, or all filled. With 4 slots
                // where 2 are empty and both are text, the empty-text message shows; with one text
                // and one media slot empty, the count message shows with 2.
                int emptyElementCount = isEmptyFilmTitlesElementCount();
                if (emptyElementCount == AppConstant.filmBean.filmOpeningElementCount) {
                    //一个晒头宝都没有填充
                    DialogUtils.showDialog(FilmOpeningEditActivity.this, getString(R.string.text_fillm_titles_element_no_enough));
                } else if (emptyElementCount > 0) {
                    //不是全部填充
                    if (getEmptyTextElementCount() == emptyElementCount) {
                        DialogUtils.showDialog(FilmOpeningEditActivity.this, getString(R.string.text_fillm_titles_element_empty_text));
                    } else {
                        DialogUtils.showDialog(FilmOpeningEditActivity.this
                                , String.format(getString(R.string.text_fillm_titles_element_empty_count), emptyElementCount));
                    }
                } else {
                    //晒头宝都添加了素材, 但是晒头宝都没有输入文字
                    if (isHaveEmptyTextElement()) { //晒头宝存在文字元素
                        DialogUtils.showDialog(FilmOpeningEditActivity.this, getString(R.string.text_fillm_titles_element_empty_text));
                    } else {
                        // Extra validity check of the opening through AppGlobal; if it fails, a
                        // message is shown and the user stays on this screen.
                        if (!AppGlobal.isCheckOpeningValid(FilmOpeningEditActivity.this)) {
                            DialogUtils.showDialog(FilmOpeningEditActivity.this, getString(R.string.leader_element_have_valid));
                            return;
                        }
                        Intent intent = null;
                        // The template version string is parsed as a number. From 3 upward,
                        // formalInfoEnable "1" leads to the formal edit screen and anything else
                        // to the overview; below 3 it is always the formal edit screen. For
                        // example, "2.5" leads to formal edit, and "3" with "0" leads to the
                        // overview.
                        if (Double.parseDouble(AppConstant.filmBean.filmTemplateElementJsonBean.tver) >= 3) {
                            if (AppConstant.filmBean.filmTemplateElementJsonBean.formalInfo.formalInfoEnable.equals("1")) {
                                intent = new Intent(FilmOpeningEditActivity.this, FilmFormalEditActivity.class);
                            } else {
                                intent = new Intent(FilmOpeningEditActivity.this, FilmOverviewActivity.class);
                            }
                        } else {
                            intent = new Intent(FilmOpeningEditActivity.this, FilmFormalEditActivity.class);
                        }
                        if (intent != null) {
                            intent.putExtra("make_film_mode", makeFilmMode);
                            startActivity(intent);
                        }
                    }
                }
            }
        });

        category_main_tab_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chosePhotoTab();
            }
        });
        category_main_tab_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseVideoTab();
            }
        });
        // A local item is taken only if an empty media slot exists and, for a video, it is long
        // enough for that slot.
        gv_element.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*检查是否有空位置可填充，同时检查视频时长是否满足*/
                if (checkNextEmptyFilmTitlesMediaElementPosition(position)) { //视频时长检查
                    selectFilmElement(mFilmLocalElementAdapter.getList().get(position));
                }
            }
        });

        dynamic_grid.setOnDragListener(new DynamicGridView.OnDragListener() {
            @Override
            public void onDragStarted(int position) {
            }

            @Override
            public void onDragPositionsChanged(int oldPosition, int newPosition) {
                // Keeps FilmOpeningElementBeans in the order the grid shows by moving the dragged
                // bean; the global filmBean list is not touched here.
                FilmElementBean tempElementBean = FilmOpeningElementBeans.get(oldPosition);
                FilmOpeningElementBeans.remove(oldPosition);
                FilmOpeningElementBeans.add(newPosition, tempElementBean);
            }
        });

        dynamic_grid.setOnDropListener(new DynamicGridView.OnDropListener() {
            @Override
            public void onActionDrop() {
                // Leaves drag mode as soon as the item is dropped, so the next long press has to
                // start it again.
                dynamic_grid.stopEditMode();
            }
        });

        dynamic_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so it does not also fire as an item
                // click.
                dynamic_grid.startEditMode(position);
                return true;
            }
        });

        dynamic_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped bean becomes the shared crop bean itself (no copy is made here), so
                // edits on the crop screen act on this slot's object.
                FilmElementBean tempElementBean = FilmOpeningElementBeans.get(position);
                AppConstant.cropFilmElementBean = tempElementBean;
                AppConstant.cropFilmElementBean.mAdjustParam.isAdjusted = "1";
                // Text slots always open the text editor, even when empty; photo and video slots
                // open their crop screen only once filled.
                if (tempElementBean.mediaType.equals("text")) {
                    Intent intent = new Intent(FilmOpeningEditActivity.this, FilmCropTextActivity.class);
                    intent.putExtra("FILM_CROP_TYPE", "FILM_CROP_TYPE_TITLES");
                    intent.putExtra("cropmode", "EDIT");
                    intent.putExtra("position", position);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
                } else if (tempElementBean.isHaveFilmTitleElement) { //若已经有数据才进入编辑界面
                    if (tempElementBean.mediaType.equals("mp4")) {
                        // An isUpload of -1 only shows the invalid-video prompt, and no editor
                        // opens.
                        if (AppConstant.cropFilmElementBean.isUpload == -1) {
                            DialogUtils.showDialog(FilmOpeningEditActivity.this,
                                    getString(R.string.prompt),
                                    getString(R.string.invalid_video_text),
                                    getString(R.string.i_know),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);
                        } else {
                            Intent intent = new Intent(FilmOpeningEditActivity.this, FilmCropVideoActivity.class);
                            intent.putExtra("FILM_CROP_TYPE", "FILM_CROP_TYPE_TITLES");
                            intent.putExtra("cropmode", "EDIT");
                            intent.putExtra("position", position);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
                        }
                    } else if (tempElementBean.mediaType.equals("jpg")) {
                        // Same rule for photos: isUpload of -1 only shows the invalid-photo
                        // prompt.
                        if (AppConstant.cropFilmElementBean.isUpload == -1) {
                            DialogUtils.showDialog(FilmOpeningEditActivity.this,
                                    getString(R.string.prompt),
                                    getString(R.string.invalid_photo_text),
                                    getString(R.string.i_know),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int which) {
                                            dialog.dismiss();
                                        }
                                    }, false);
                        } else {
                            Intent intent = new Intent(FilmOpeningEditActivity.this, FilmCropPhotoActivity.class);
                            intent.putExtra("FILM_CROP_TYPE", "FILM_CROP_TYPE_TITLES");
                            intent.putExtra("cropmode", "EDIT");
                            intent.putExtra("position", position);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
                        }
                    }
                }
            }
        });

        pull_item_layout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each event moves the bar so the finger sits at its vertical centre (raw y minus
                // half the view height). Returning true keeps this view receiving the MOVE and UP
                // events of the gesture.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    // 手指点下
                    case MotionEvent.ACTION_DOWN:
                        // The lower limit depends on the laid-out heights, so it is computed at
                        // touch time rather than in initData.
                        moveMaxY = dmh - pull_item_layout.getHeight() - stateBarHeight() - rl_navibar.getHeight();
                        updatePullRawY(event.getRawY() - v.getHeight() / 2, v);
                        break;
                    // 手指滑动
                    case MotionEvent.ACTION_MOVE:
                        updatePullRawY(event.getRawY() - v.getHeight() / 2, v);
                        break;
                    // 手指拎起
                    case MotionEvent.ACTION_UP:
                        updatePullRawY(event.getRawY() - v.getHeight() / 2, v);
                        break;
                }
                return true;
            }
        });
        iv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes any pending delayed close from an earlier scan, so it cannot dismiss the
                // dialog just opened.
                handler.removeMessages(UI_EVENT_CLOSE_SCAN_DIALOG);
                showScanDialog();
                // onScanCompleted runs once per path in SCAN_LIST; when the counter reaches the
                // array length (7 paths), the album lists are reloaded.
                scan_count = 0;
                MediaScannerConnection.scanFile(getApplicationContext(), SCAN_LIST, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                    @Override
                    public void onMediaScannerConnected() {

                    }

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        scan_count++;
                        if (scan_count >= SCAN_LIST.length) {
                            new ScanMediaStoreTask().execute("");
                        }
                    }
                });
            }
        });
    }

    private void chosePhotoTab() {
        // Logs an analytics event, switches the tab and hides the text panel; while imageList is
        // still null only the tab state changes.
        MobclickAgent.onEvent(this, "chosePhoto");
        setCategoryTab(2);
        rl_text_root_scrollview.setVisibility(View.GONE);
        rl_text.setVisibility(View.GONE);
        if (imageList != null) {
            listSystemAlbums = imageList;
            reloadAlbumBucketList(2);
        }
    }

    private void choseVideoTab() {
        // Video counterpart of chosePhotoTab, using videoList and the no-video notice.
        MobclickAgent.onEvent(this, "choseVideo");
        setCategoryTab(1);
        rl_text_root_scrollview.setVisibility(View.GONE);
        rl_text.setVisibility(View.GONE);
        if (videoList != null) {
            listSystemAlbums = videoList;
            reloadAlbumBucketList(1);
        }
    }

    /**
     * 设置视频素材的创意拖动条开始位置
     */
    private void initPullBarPosition() {
        // Places the grid bottom and the arrow at moveMinY. For example, moveMinY 640, status bar
        // 72, navigation bar 130 and a pull bar 60 high give a grid height of 640 - 72 - 130 - 30
        // = 408.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) base.getLayoutParams();
        RelativeLayout.LayoutParams params_linearLayout_TipImageView = (RelativeLayout.LayoutParams) linearLayout_TipImageView_titles.getLayoutParams();

        int filmElementBeansSize = 0;

        int offsetMinY = (int)(moveMinY - stateBarHeight() - rl_navibar.getHeight() - (pull_item_layout.getHeight() / 2));
        if (filmElementBeansSize == 0) {
            dynamic_grid_ll_layout.setLayoutParams(UI.getLinearLayoutPararmHTrue(offsetMinY));
            params.topMargin = (int)moveMinY + stateBarHeight();
            getTipPosition(params_linearLayout_TipImageView, params);
        } else {
            dynamic_grid_ll_layout.setLayoutParams(UI.getLinearLayoutPararmHTrue(offsetMinY));
            params.topMargin = (int)moveMinY + stateBarHeight();
            getTipPosition(params_linearLayout_TipImageView, params);
        }
        base.setLayoutParams(params);
    }

    private void getTipPosition(RelativeLayout.LayoutParams params_linearLayout_TipImageView, RelativeLayout.LayoutParams params) {
        // The tips sit above the arrow by their own height plus twice the arrow height, and are
        // centred; e.g. a width of 1080 and tips 400 wide give a left margin of 340.
        params_linearLayout_TipImageView.topMargin = params.topMargin - iv_edit_tips.getMeasuredHeight() - base.getMeasuredHeight() * 2;
        params_linearLayout_TipImageView.leftMargin = (int)((dmw - iv_edit_tips.getMeasuredWidth()) / 2);
        linearLayout_TipImageView_titles.setLayoutParams(params_linearLayout_TipImageView);
    }

    /*
  重新加载相册文件夹
   */
    private void reloadAlbumBucketList(int albumType) {
        // Clears the notice and the chips, then adds one chip per album with only the first
        // selected. An exception, such as a null listSystemAlbums, is swallowed and leaves the
        // chips added so far.
        no_photo_video_notice_layout.setVisibility(View.GONE);
        gv_element.setVisibility(View.VISIBLE);
        album_gallery.removeAllViews(); // 先清除原来的
        ItemBucketNameViews.clear();
        try {
            for (int i = 0; i < listSystemAlbums.size(); i++) {
                boolean selected = false;
                if (i == 0) {
                    selected = true;
                }
                ItemBucketNameView aItemBucketNameView;
                aItemBucketNameView = new ItemBucketNameView(FilmOpeningEditActivity.this, dmw, dmh, listSystemAlbums.get(i).bucket_display_name, i, selected);
                ItemBucketNameViews.add(aItemBucketNameView);
                album_gallery.addView(aItemBucketNameView.convertView);
            }
        } catch (Exception e) {
        }

        // With albums present, a click on chip 0 is posted so the bucket handler loads the first
        // album's items; otherwise a notice matching the album type replaces the grid, and type 3
        // only hides the notice.
        if (ItemBucketNameViews.size() > 0 && listSystemAlbums != null && listSystemAlbums.size() > 0) {
            ItemBucketNameClickEvent clickEvent = new ItemBucketNameClickEvent();
            clickEvent.position = 0;
            EventBus.getDefault().post(clickEvent);
        } else {
            switch (albumType) {
                case 1:
                    album_gallery.removeAllViews();
                    gv_element.setVisibility(View.GONE);
                    tv_no_photo_video_notice.setText(getString(R.string.no_video_notice));
                    no_photo_video_notice_layout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    album_gallery.removeAllViews();
                    gv_element.setVisibility(View.GONE);
                    tv_no_photo_video_notice.setText(getString(R.string.no_photo_notice));
                    no_photo_video_notice_layout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    no_photo_video_notice_layout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Posted when the whole make-film flow should close, such as after a network failure during
     * download.
     */
    public void onEventMainThread(CloseAllMakeFilmProgressActivityEvent closeEvent) {
        finish();
    }

    /**
     * Crop screen result: the event's position says which slot receives
     * AppConstant.cropFilmElementBean.
     */
    public void onEventMainThread(RefreshFilmOpeningElementEvent clickEvent) {
        updateFilmOpeningData(clickEvent.cropPosition);
    }

    private ArrayList<ElementBucketBean> listSystemAlbums = null;
    private ElementBucketBean selectElementBucketBean = null;

    public void onEventMainThread(ItemBucketNameClickEvent clickEvent) {
        // Clears the previous album's flag before marking the clicked one, so at most one album is
        // flagged selected.
        if (selectElementBucketBean != null) {
            selectElementBucketBean.isSelect = false;
        }

        listSystemAlbums.get(clickEvent.position).isSelect = true;
        selectElementBucketBean = listSystemAlbums.get(clickEvent.position);

        // Position 0 scrolls to the start; later positions scroll so the chip before the clicked
        // one is at the left edge, e.g. view_width 200 at position 3 scrolls to 400.
        if (clickEvent.position == 0) {
            hlv_bucket.scrollTo(0, 0);
        } else if (clickEvent.position >= 1) {
            hlv_bucket.smoothScrollTo(clickEvent.view_width * (clickEvent.position - 1), 0);
        }
        for (int i = 0; i < ItemBucketNameViews.size(); i++) {
            if (clickEvent.position == i) {
                ItemBucketNameViews.get(i).setSelectedStatus(true);
            } else {
                ItemBucketNameViews.get(i).setSelectedStatus(false);
            }
        }
        // MediaStoreUtils takes 2 for video and 1 for photo here.
        int mediaType = 0;
        if (currentCategoryType.equals("video")) {
            mediaType = 2;
        } else {
            mediaType = 1;
        }
        showProgressDialog();

        // The query runs on the main thread between the progress dialog calls; the grid stays
        // invisible unless items come back, and an exception leaves it invisible.
        gv_element.setVisibility(View.INVISIBLE);

        try {
            MediaStoreUtils msu = new MediaStoreUtils();
            ArrayList<FilmElementBean> tempAL = msu.getElements(this, selectElementBucketBean.bucket_id, mediaType);
            /*更新素材数据*/
            mFilmLocalElementAdapter.setData(tempAL);
            if (tempAL != null && tempAL.size() > 0) {
                gv_element.setVisibility(View.VISIBLE);
            }
            mFilmLocalElementAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
        dismissProgressDialog();
    }

    /**
     * 创意拖动条的位置
     */
    private void updatePullRawY(float rawy, View v) {
        // Skips work when the position is unchanged, then clamps it. With limits 640 and 1500, a
        // raw y of 300 becomes 640 and 1700 becomes 1500. The grid height is that position minus
        // the status bar and navigation bar heights.
        if (AppLication.FilmPhotoPullRawY != rawy) {
            AppLication.FilmPhotoPullRawY = rawy;
            if (AppLication.FilmPhotoPullRawY > moveMaxY) {
                AppLication.FilmPhotoPullRawY = moveMaxY;
            } else if (AppLication.FilmPhotoPullRawY < moveMinY) {
                AppLication.FilmPhotoPullRawY = moveMinY;
            }
            dynamic_grid_ll_layout.setLayoutParams(UI.getLinearLayoutPararmHTrue((int)(AppLication.FilmPhotoPullRawY - stateBarHeight() - rl_navibar.getHeight())));
        }
    }

    /**
     * 获取状态栏高度
     */
    private int stateBarHeight() {
        // Reads the internal status_bar_height dimension id through reflection and converts it to
        // pixels; any failure gives 0, so the positions above then ignore the status bar.
        int sbar = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            int x = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
            sbar = getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return sbar;
    }

    public void onClick(View v) {
        // While the download overlay is shown, only the left title button gets through, so the
        // user can leave but not act on half-loaded slots.
        if (rl_download.getVisibility() == View.VISIBLE) {
            if (v.getId() != R.id.rv_title_left) {
                return;
            }
        }
        switch (v.getId()) {
            case R.id.rv_title_left: {
                // Cancels the download and sets isClickBack, which downloadElement polls before
                // each media element.
                if (mDownloadElementTask != null) {
                    mDownloadElementTask.cancel(true);
                }
                isClickBack = true;
                backAction();
                break;
            }
            case R.id.rl_edit_tips: {
                // Turning the preference off means initData will not show the tips again.
                SharedPreferencesUtil.getInstance(this).putShowEditTips(false);
                rl_edit_tips.setVisibility(View.GONE);
                break;
            }
        }
    }

    private void backAction() {
        // The draft is saved before finish, so the film's state is stored on every exit through
        // back.
        saveFilmStatus();
        finish();
    }

    public void showdialog() {
        // The message is filled with the number of opening slots.
        DialogUtils.showDialog(FilmOpeningEditActivity.this,
                String.format(getString(R.string.add_photo_more), AppConstant.filmBean.filmOpeningElementCount));

    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
        // Hides the soft keyboard whenever the screen leaves the foreground.
        PhoneInfo.hideSoftInput(this);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so a destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        AppLication.removeActivity(this);
    }

    public boolean isFastDoubleClick() {
        // Returns true and records the time when more than 1000 ms have passed since the last
        // recorded click; e.g. clicks at 0 ms and 1500 ms both return true, while a click at 1800
        // ms then returns false.
        long time = System.currentTimeMillis();
        if (time - lastClickTime > 1000) {
            lastClickTime = time;
            return true;
        }
        return false;

    }

    public void selectFilmElement(FilmElementBean bean){
        // Photos are matched by file MD5 against stored elements; text and video skip the check.
        boolean needCheckMD5 = false;
        //仅图片需要校验MD5
        if (bean.mediaType.equals("text")) {
            needCheckMD5 = false;
        } else if (bean.mediaType.equals("jpg")) {
            needCheckMD5 = true;
        } else if (bean.mediaType.equals("mp4")) {
            needCheckMD5 = false;
            //get prev video element end_time
            AppGlobal.PREV_VIDEO_ELEMENT_END_HMS = "0";
            if (AppConstant.filmBean.filmElementBeans.size() > 0) {
                int nextCropMediaPosition = 0;
                for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
                    if (!AppConstant.filmBean.filmElementBeans.get(i).isHaveFilmTitleElement && !AppConstant.filmBean.filmElementBeans.get(i).mediaType.equals("text")) {
                        nextCropMediaPosition = i;
                        break;
                    }
                }
                if ((nextCropMediaPosition - 1) >= 0) {
                    FilmElementBean prevElementBean = AppConstant.filmBean.filmElementBeans.get(nextCropMediaPosition - 1);
                    if (prevElementBean.mediaType.equals("mp4")) {
                        if (prevElementBean.origId == bean.origId) {
                            AppGlobal.PREV_VIDEO_ELEMENT_END_HMS = prevElementBean.cropVideoEndTime;
                        }
                    }
                }
            }
        }
        // An empty MD5 skips the database lookup. A stored element with the same hash for the
        // current user replaces the picked bean but keeps the new file path and is marked for
        // insert. mediaOriginalFile gets the hash, or "NONE" when no hash is used.
        if (needCheckMD5) {
            File file = new File(bean.originalFilePath);
            String md5 = Md5Util.getFileMD5(file);
            FilmElementBean tempFilmElementBean = null;
            if (!TextUtils.isEmpty(md5)) {
                tempFilmElementBean = DBUtil.getFilmElementBeanByMD5(this, md5, AppConstant.currentUserId);
            }
            if (tempFilmElementBean != null) {
                String originalFilePath = bean.originalFilePath;
                bean = tempFilmElementBean; //通过MD5找到素材，直接将该素材找到并进入编辑剪切界面
                bean.originalFilePath = originalFilePath;
                bean.isInsert = true;
            }
            bean.mediaOriginalFile = md5;
        } else {
            bean.mediaOriginalFile = "NONE";
        }
        // Videos always become a new element with a fresh id and an empty desc1 list, even if the
        // same file was used before.
        if (bean.mediaType.equals("mp4")) {
            bean.filmElementId = UUID.randomUUID().toString();
            bean.desc1 = new ArrayList<>();
            bean.isInsert = false;
        }
        // A clone goes to the crop screen, so the adapter's bean is not changed. Position -1 with
        // mode ADD tells the crop screen this is a new pick, not a slot edit.
        AppConstant.cropFilmElementBean = bean.clone(); //通过该全局数据保存视频和图片的选择与剪切
        if (AppConstant.cropFilmElementBean.mediaType.equals("mp4")) {
            Intent intent = new Intent(FilmOpeningEditActivity.this, FilmCropVideoActivity.class);
            intent.putExtra("FILM_CROP_TYPE", "FILM_CROP_TYPE_TITLES");
            intent.putExtra("cropmode", "ADD");
            intent.putExtra("position", -1);
            startActivity(intent);
            overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
        } else if (AppConstant.cropFilmElementBean.mediaType.equals("jpg")) {
            Intent intent = new Intent(FilmOpeningEditActivity.this, FilmCropPhotoActivity.class);
            intent.putExtra("FILM_CROP_TYPE", "FILM_CROP_TYPE_TITLES");
            intent.putExtra("cropmode", "ADD");
            intent.putExtra("position", -1);
            startActivity(intent);
            overridePendingTransition(R.anim.in_bottom_up, R.anim.out_up_bottom);
        }
    }

    public void updateFilmTitlesElementBeans(ArrayList<FilmElementBean> listFilmElements) {
        // Replaces the local list and copies its first filmOpeningElementCount entries into the
        // global list by index; the passed list must have at least that many entries.
        FilmOpeningElementBeans = listFilmElements;
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            AppConstant.filmBean.filmElementBeans.set(i, FilmOpeningElementBeans.get(i));
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same exit path as the back button. Returning false for every key means the default
        // handling still runs after this.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mDownloadElementTask != null) {
                mDownloadElementTask.cancel(true);
            }
            isClickBack = true;
            backAction();
        }
        return false;
    }

    private void saveFilmStatus() {
        // Only unfinished films are saved. The draft and film lists are refreshed by events, and a
        // sync starts now or is flagged to restart after the running one.
        if (AppConstant.filmBean.isFinished == 0) {
            AppConstant.filmBean.addFilm(FilmOpeningEditActivity.this);
            EventBus.getDefault().post(new RefreshFilmDraftEvent());
            EventBus.getDefault().post(new RefreshFilmEvent());
            if (!AppConstant.isServiceSyncing) {
                startService(AppConstant.getSyncServiceIntent(this));
            } else {
                AppConstant.needRestartSync = true;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the tips overlay is visible, every touch event dismisses it and is consumed, so
        // nothing reaches the views underneath until the tips are gone.
        if (rl_edit_tips.getVisibility() == View.VISIBLE) {
            onClick(rl_edit_tips);
        } else {
            return super.dispatchTouchEvent(ev);
        }
        return true;
    }

    /*下载本地缺少的素材文件*/
    public boolean downloadElement(ArrayList<FilmElementBean> filmElementBeans) {
        // Runs on DownloadElementTask's worker thread. Text elements are skipped, and the user's
        // back stops the loop before the next media element. Returns false for a null list, no
        // network or a failed download, and true once every element is handled.
        if (filmElementBeans != null) {
            for (int i = 0; i < filmElementBeans.size(); i++) {
                FilmElementBean tempFilmElementBean = filmElementBeans.get(i);
                if ("text".equals(tempFilmElementBean.mediaType))
                    continue;
                if (isClickBack) {
                    return false;
                }
                if ("mp4".equals(tempFilmElementBean.mediaType) || "jpg".equals(tempFilmElementBean.mediaType)) {
                    // Photos are fetched from the current user's folder and saved as id + ".jpgz".
                    // For videos only the "_s.jpg" image from the element owner's folder is
                    // fetched, saved as id + ".mp4cz".
                    String photoServerFilePath = AppConstant.STORAGE_URL + AppConstant.currentUserId + "/filmElement/" + tempFilmElementBean.filmElementId + "." + tempFilmElementBean.mediaType;
                    String photoLocalFilePath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + tempFilmElementBean.filmElementId + "." + tempFilmElementBean.mediaType + "z";
                    String photoLocalTempPath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + "temp." + tempFilmElementBean.mediaType + "z";
                    String videoPhotoServerFilePath = AppConstant.STORAGE_URL + tempFilmElementBean.userId + "/filmElement/" + tempFilmElementBean.filmElementId + "_s.jpg";
                    String videoPhotoLocalFilePath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + tempFilmElementBean.filmElementId + ".mp4cz";
                    String videoPhotoLocalTempPath = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + "temp." + tempFilmElementBean.mediaType + "z";
                    String serverElementPath = "";
                    String saveLocalElementTempPath = "";
                    String saveLocalElementOutputPath = "";
                    if ("jpg".equals(tempFilmElementBean.mediaType)) {
                        File f = new File(photoLocalFilePath);
                        // Files already on the device are not downloaded again, so a rerun only
                        // fetches what is still missing.
                        if (f.exists()) { // 本地已存在
                            continue;
                        } else {
                            serverElementPath = photoServerFilePath;
                            saveLocalElementTempPath = photoLocalTempPath;
                            saveLocalElementOutputPath = photoLocalFilePath;
                        }
                    }
                    if ("mp4".equals(tempFilmElementBean.mediaType)) {
                        File f = new File(videoPhotoLocalFilePath);
                        if (f.exists()) {
                            continue;
                        } else {
                            serverElementPath = videoPhotoServerFilePath;
                            saveLocalElementTempPath = videoPhotoLocalTempPath;
                            saveLocalElementOutputPath = videoPhotoLocalFilePath;
                        }
                    }
                    if (!NetUtils.isNetworkConnected(this)) {
                        return false;
                    }
                    // The download goes to a temp name and is renamed only after success, so a
                    // broken download never sits at the final path; any non-zero state stops the
                    // whole run.
                    int state = BCSUtils.getInstance(this).downloadFile(serverElementPath, saveLocalElementTempPath);
                    if (state != 0) {
                        return false;
                    }
                    FileUtils.renameSDFile(saveLocalElementTempPath, saveLocalElementOutputPath);
                    if ("jpg".equals(tempFilmElementBean.mediaType)) {
                        // Photo slots need their local path; initData's second pass may have
                        // stopped before reaching them.
                        filmElementBeans.get(i).originalFilePath = saveLocalElementOutputPath; //图片下载后要记录路径
                    }
                    if (handler != null) {
                        // Reports the loop index against the full list size, e.g. 3 elements with
                        // the last at index 2 give 50 + 33 = 83; onPostExecute then sets 100.
                        Message msg = new Message();
                        msg.what = UI_EVENT_UPDATE_DOWNLOAD_PROGRESS_P2;
                        msg.arg1 = (i);
                        msg.arg2 = filmElementBeans.size();
                        handler.sendMessage(msg);
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Finds the first empty non-text slot. With none left, a message with the slot count is shown;
     * for a video, its length must reach the slot's template length plus one, cut to an int. For
     * example, a timeLength of 5.0 or 5.4 needs 6 seconds, and the message shows 5.
     */
    private boolean checkNextEmptyFilmTitlesMediaElementPosition(int local_element_position) {
        boolean isCanEdit = true;
        int nextEmptyPosition = -1;
        if (nextEmptyPosition == -1) {
            for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
                if (!FilmOpeningElementBeans.get(i).isHaveFilmTitleElement && !FilmOpeningElementBeans.get(i).mediaType.equals("text")) {
                    nextEmptyPosition = i;
                    break;
                }
            }
        }
        if (nextEmptyPosition < 0) {
            DialogUtils.showDialog(FilmOpeningEditActivity.this, String.format(getString(R.string.text_fillm_titles_element_no_support_more), AppConstant.filmBean.filmOpeningElementCount));
            isCanEdit = false;
        } else if (mFilmLocalElementAdapter.getList().get(local_element_position).mediaType.equals("mp4")) {
            double timeLength = Double.parseDouble(AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.leaderPhotoInfo.get(nextEmptyPosition).timeLength);
            double localElementLength = Double.parseDouble(mFilmLocalElementAdapter.getList().get(local_element_position).mediaLength);
            if (localElementLength < (int)(timeLength + 1)) { //视频时长不够，向上取整
                DialogUtils.showDialog(FilmOpeningEditActivity.this, String.format(getString(R.string.text_fillm_titles_element_need_over_time_length), (int)timeLength));
                isCanEdit = false;
            }
        }
        return isCanEdit;
    }

    /*统计没有填数据的位置个数*/
    private int isEmptyFilmTitlesElementCount() {
        // Counts empty slots of any kind among the first filmOpeningElementCount entries; the next
        // button compares this with the slot count.
        int isEmptyCount = 0;
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            if (!FilmOpeningElementBeans.get(i).isHaveFilmTitleElement) { //不存在晒头宝素材
                isEmptyCount++;
            }
        }
        return isEmptyCount;
    }


    /*检查晒头宝中是否存在未填数据的文字位置*/
    private boolean isHaveEmptyTextElement() {
        // True as soon as one text slot is still empty.
        boolean isHaveEmptyText = false;
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            if (FilmOpeningElementBeans.get(i).mediaType.equals("text") && !FilmOpeningElementBeans.get(i).isHaveFilmTitleElement) { //不存在晒头宝素材
                isHaveEmptyText = true;
                break;
            }
        }
        return isHaveEmptyText;
    }


    /*获取未填数据的文字位置*/
    private int getEmptyTextElementCount() {
        // Compared with the total empty count: when the two are equal, only text slots are missing
        // and the empty-text message is shown.
        int emptyTextCount = 0;
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
            if (FilmOpeningElementBeans.get(i).mediaType.equals("text") && !FilmOpeningElementBeans.get(i).isHaveFilmTitleElement) {
                emptyTextCount++;
            }
        }
        return emptyTextCount;
    }


    /**
     * Loads the photo and video album lists off the main thread under a progress dialog; it
     * returns the video list because the video tab is selected first, and a null result leaves the
     * picker as it was.
     */
    private class MediaStoreTask extends AsyncTask<String, String, ArrayList<ElementBucketBean> > {

        protected void onPreExecute() {
            super.onPreExecute();
            FilmOpeningEditActivity.super.showProgressDialog();
        }

        @Override
        protected ArrayList<ElementBucketBean>  doInBackground(String... params) {
            imageList = new MediaStoreUtils().getSystemAlbum(FilmOpeningEditActivity.this);
            videoList = new MediaStoreUtils().getSystemVideo(FilmOpeningEditActivity.this);
            return videoList;
        }

        @Override
        protected void onPostExecute(ArrayList<ElementBucketBean> result) {
            super.onPostExecute(result);
            if (result != null) {
                listSystemAlbums = result;
                reloadAlbumBucketList(1);
            }
            FilmOpeningEditActivity.super.dismissProgressDialog();
        }

    }

    /**
     * Reloads both lists after a media scan and shows the one for the current tab by calling the
     * tab handler again, which also logs its analytics event.
     */
    private class ScanMediaStoreTask extends AsyncTask<String, String, ArrayList<ElementBucketBean> > {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ElementBucketBean> doInBackground(String... params) {
            imageList = new MediaStoreUtils().getSystemAlbum(FilmOpeningEditActivity.this);
            videoList = new MediaStoreUtils().getSystemVideo(FilmOpeningEditActivity.this);
            ArrayList<ElementBucketBean> data = null;
            switch (mMediaCategoryTabId) {
                case 1:
                    //视频
                    data = videoList;
                    break;
                case 2:
                    //照片
                    data = imageList;
                    break;
                default:
                    data = videoList;
            }
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ElementBucketBean> result) {
            super.onPostExecute(result);
            if (result != null) {
                listSystemAlbums = result;
                switch (mMediaCategoryTabId) {
                    case 1:
                        //视频
                        choseVideoTab();
                        break;
                    case 2:
                        //照片
                        chosePhotoTab();
                        break;
                    default:
                        break;
                }
            }
            // The scan dialog is closed 4 seconds later through the handler; the scan button
            // removes this message if pressed again first.
            handler.sendEmptyMessageDelayed(UI_EVENT_CLOSE_SCAN_DIALOG, 4000);
        }

    }


    /**
     * Shows the blocking download overlay, runs downloadElement over the whole global list, then
     * either binds the slot grid or reports the failure.
     */
    private class DownloadElementTask extends AsyncTask<String, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    rl_download.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        protected Boolean doInBackground(String... params) {
            return downloadElement(AppConstant.filmBean.filmElementBeans);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // After success the bar is pushed to 100 when it had moved, the slots are bound and
            // the overlay is hidden; the bar resets to 0 after 400 ms so a later run starts empty.
            if (result) {
                if (!isClickBack) {
                    if (pb_bar.getProgress() > 0) {
                        pb_bar.setProgress(100);
                    }
                    initSelectedFilmElementData();
                    rl_download.setVisibility(View.GONE);
                    isClickNext = false;
                    pb_bar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pb_bar.setProgress(0);
                        }
                    }, 400);
                    dismissProgressDialog();
                }
            } else {
                // On failure the overlay is removed. Without network, confirming closes every
                // make-film screen through CloseAllMakeFilmProgressActivityEvent; any other
                // failure closes only this screen.
                dismissProgressDialog();
                rl_download.setVisibility(View.GONE);
                if (!NetUtils.isNetworkConnected(FilmOpeningEditActivity.this)) {
                    DialogUtils.showDialog(FilmOpeningEditActivity.this, getString(R.string.prompt), getString(R.string.network_unavailable_please_check), getString(R.string.i_know), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            EventBus.getDefault().post(new CloseAllMakeFilmProgressActivityEvent());
                            FilmOpeningEditActivity.this.finish();
                        }
                    }, false);
                } else {
                    DialogUtils.showDialog(FilmOpeningEditActivity.this, getString(R.string.prompt), getString(R.string.element_download_failed), getString(R.string.i_know), getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int which) {
                            FilmOpeningEditActivity.this.finish();
                        }
                    }, false);
                }
            }
        }
    }
}
