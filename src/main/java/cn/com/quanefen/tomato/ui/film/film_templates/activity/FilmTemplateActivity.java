/*
 * Lets the user pick a film template from a two-level list (template types in a grid, templates in
 * a list) and then routes the shared film being made to its next editing screen. The film lives in
 * the global AppConstant.filmBean, which initData prepares according to the make_film_mode intent
 * extra, snapshotting it into AppConstant.rollBackFilmBean for edit, draft and copy runs. Choosing
 * a template goes through selectTemplate and setFilmTemplateBean, which keep filmTemplateBean and
 * filmMusicId in step. goToNextStep saves them into the film and picks the next activity from the
 * parsed template JSON. EventBus events close this screen, sync the music id, change the selection
 * from the preview screen, or re-run initData once templates arrive.
 */
package cn.com.quanefen.tomato.ui.film.film_templates.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.EndElementBean;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateTypeBean;
import cn.com.quanefen.tomato.model.events.CloseAllMakeFilmProgressActivityEvent;
import cn.com.quanefen.tomato.model.events.CloseFilmDetailActivityEvent;
import cn.com.quanefen.tomato.model.events.CloseFilmTemplateActivityEvent;
import cn.com.quanefen.tomato.model.events.CloseFilmTemplateAndMusicActivityEvent;
import cn.com.quanefen.tomato.model.events.PreviewChangeSelectedTemplateEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmDraftEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.model.events.ShowLoadingEvent;
import cn.com.quanefen.tomato.model.events.UpdateMusicIdEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.LoadingDialog;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmOpeningEditActivity;
import cn.com.quanefen.tomato.ui.film.film_music.activity.FilmMusicActivity;
import cn.com.quanefen.tomato.ui.film.film_overview.activity.FilmOverviewActivity;
import cn.com.quanefen.tomato.ui.film.film_templates.adapter.FilmTemplateAdapter;
import cn.com.quanefen.tomato.ui.film.film_templates.adapter.FilmTemplateTypeAdapter;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.com.quanefen.tomato.utils.ui.UI;

import com.mobclick.android.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 选择模板（两级）
 */
public class FilmTemplateActivity extends TitleActivity {

    /**
     * Blocking dialog shown only when a new film finds no local templates; a ShowLoadingEvent
     * dismisses it and triggers a second initData.
     */
    private LoadingDialog loadingDialog;
    private ListView mListView;
    private GridView gv_type;
    private FilmTemplateAdapter adapter;
    private WebView wv_help;
    private LinearLayout ll_wv_help_frame, ll_close_help_frame;
    private TextView tv_close_help, viewSelected;
    private RelativeLayout rl_template_pop_help;
    /**
     * Full-screen layer shown briefly before the first-run help pop-up; its click listener
     * swallows touches meanwhile.
     */
    private LinearLayout mask_layout;

    private FilmMusicBySearchBean filmMusicBySearchBean;
    private FilmTemplateBean filmTemplateBean;
    private FilmMusicBean filmMusicBean;
    /**
     * Music id that goes forward with the chosen template; saveFilmStatus prefers it over the
     * template's default music id, and it is passed to the next activity.
     */
    private String filmMusicId;

    private String makeFilmMode = "";

    /**
     * Row to jump to on the next onResume; -1 means no pending scroll, and the value is reset to
     * -1 once applied.
     */
    private int scrollTo = -1;
    private Handler handler = new Handler();

    /**
     * FTU code of the template family, such as FTU001, used to query both the templates and the
     * template types.
     */
    private String filmTemplateUse = "";
    private ArrayList<FilmTemplateTypeBean> listType;
    private FilmTemplateTypeAdapter typeAdapter;
    private boolean isUseSameTemplateOfSquare = false;// 是否使用广场上的同款模板
    private ArrayList<FilmTemplateBean> list;

    /**
     * Order of template flags kept by sortTemplateListData: flag "1" first, then "2", with flag
     * "0" appended last.
     */
    private final String[] sortFlags = {"1", "2"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration is paired with the unregister in onDestroy, so the
        // onEventMainThread handlers below only fire while this activity exists.
        super.onCreate(savedInstanceState);
        AppGlobal.CRASH_HANDLER.init(this);
        EventBus.getDefault().register(this);
    }

    /**
     * Needs gv_type, adapter and typeAdapter from findViewId to exist already, since it sets their
     * visibility and data. Running it again for make_new, as the ShowLoadingEvent handler does,
     * replaces AppConstant.filmBean with a fresh bean that has a new UUID.
     */
    @Override
    protected void initData() {
        // 1、获取当前电影制作的模式
        makeFilmMode = getIntent().getStringExtra("make_film_mode");
        isUseSameTemplateOfSquare = getIntent().getBooleanExtra("isUseSameTemplateOfSquare", false);

        // 2、先取出FTU序列号，被用来获取影片模板List
        filmTemplateUse = "";
        // For make_new, the film bean is rebuilt and no rollback snapshot exists; rollingBack then
        // just deletes the film by id.
        if (makeFilmMode.equals("make_new")) {
            // 新制作的时候，由广场同款模板或制作类型来决定
            AppConstant.rollBackFilmBean = null;
            AppConstant.filmBean = new FilmBean();
            AppConstant.filmBean.filmId = UUID.randomUUID().toString();
            AppConstant.filmBean.userId = AppConstant.currentUserId;
            AppConstant.filmBean.makeFilmMode = "make_new";
            if (isUseSameTemplateOfSquare) {
                AppConstant.filmBean.filmTemplateId = getIntent().getStringExtra("templateId");
                FilmTemplateBean templateBean = DBUtil.getFilmTemplateById(FilmTemplateActivity.this, AppConstant.filmBean.filmTemplateId);
                // If the square template is missing locally or has no FTU code, the dialog
                // finishes the activity once dismissed, and filmTemplateUse stays empty so later
                // steps fall back to the photo/video type.
                if (templateBean == null || TextUtils.isEmpty(templateBean.filmTemplateUse)) {
                    showMessageDialog(getString(R.string.square_no_same_template_make), true);
                } else {
                    filmTemplateUse = templateBean.filmTemplateUse;
                }
            } else {
                // 制作模式
                filmTemplateUse = setFilmTemplateByMakeFilmType();
            }
            AppConstant.filmBean.filmTemplateUse = filmTemplateUse;
        } else if (makeFilmMode.equals("make_edit") || makeFilmMode.equals("make_draft")) {
            // 修改 草稿 制作的时候，由FTU字段来决定
            filmTemplateUse = TextUtils.isEmpty(AppConstant.filmBean.filmTemplateUse) ? "FTU001" : AppConstant.filmBean.filmTemplateUse;
            AppConstant.filmBean.filmTemplateUse = filmTemplateUse;
            // 要将模版元素Json转换成FilmElementBeans对象
            AppConstant.filmBean.toFilmElementBean(this);

            // The snapshot is taken after the element JSON is turned into beans but before any
            // template change, so rollingBack can restore the film as it was when this screen
            // opened.
            AppConstant.rollBackFilmBean = AppConstant.filmBean.cloneFilmBean();
            AppConstant.rollBackFilmBean.toFilmElementBean(this);
        } else if (makeFilmMode.equals("make_copy")) {
            // 复制 制作的时候，由FTU字段来决定
            filmTemplateUse = TextUtils.isEmpty(AppConstant.filmBean.filmTemplateUse) ? "FTU001" : AppConstant.filmBean.filmTemplateUse;
            AppConstant.filmBean.filmTemplateUse = filmTemplateUse;
            // 要将模版元素Json转换成FilmElementBeans对象
            AppConstant.filmBean.toFilmElementBean(this);

            AppConstant.rollBackFilmBean = AppConstant.filmBean.cloneFilmBean();
            AppConstant.rollBackFilmBean.toFilmElementBean(this);
        }

        // 3、设置全局里面的制作电影类型
        AppConstant.MAKE_FILM_TYPE = setMakeFilmTypeByFilmTemplate(filmTemplateUse);
        // 4、获取影片模板列表
        list = DBUtil.getFilmTemplateByFTU(this, filmTemplateUse);
        // 4.1 重新对数据进行排序
        sortTemplateListData(sortFlags);
        // 4.2 如果制作模式是新制作，并且本地模板数据为空，就弹出对话框
        if (makeFilmMode.equals("make_new") && list.size() == 0) {
            loadingDialog = new LoadingDialog(this, false);
            loadingDialog.show();
        }
        // 5、获取FilmTemplateType列表
        listType = DBUtil.getFilmTemplateType(this, filmTemplateUse);
        // The type grid only appears when there are at least two types; with one or none there is
        // nothing to switch between.
        if (listType != null && listType.size() > 1) {
            gv_type.setVisibility(View.VISIBLE);
        } else {
            gv_type.setVisibility(View.GONE);
        }
        // 5.1、如果有默认的模板id，先遍历一次，找到对应的模板并设置为默认选中
        if (isUseSameTemplateOfSquare) {
            hasSelect(AppConstant.filmBean.filmTemplateId, false);
        }
        if (AppConstant.filmBean != null && !TextUtils.isEmpty(AppConstant.filmBean.filmTemplateId)) {
            hasSelect(AppConstant.filmBean.filmTemplateId, true);
        }
        // 6、如果还没有选中的模板，就选中第0个模板
        if (filmTemplateBean == null) {
            setFilmTemplateBean(0, false);
        }
        // 7、获得模板对象后，更新模板列表
        adapter.setData(list);
        // 8、获得模板类型对象后，更新模板类型列表
        typeAdapter.setData(listType);
    }

    /**
     * 对数据进行排序
     *
     * @param sortFlags 排序规则
     */
    private void sortTemplateListData(String[] sortFlags) {
        // Builds the new order in flag order and then rebuilds list in place, so callers keep the
        // same list object. Templates whose flag is none of "1", "2" or "0" are dropped. For flags
        // [0, 2, 1, 3] the result is the flag-1 item, then the flag-2 item, then the flag-0 item;
        // the flag-3 item is gone.
        ArrayList<FilmTemplateBean> sortList = new ArrayList<>();
        for (int n = 0; n < sortFlags.length; n++) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).filmTemplateFlag.equals(sortFlags[n])) {
                    sortList.add(list.get(i));
                }
            }
        }
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).filmTemplateFlag.equals("0")) {
                sortList.add(list.get(i));
            }
        }
        list.clear();
        list.addAll(sortList);
    }

    /**
     * 根据制作类型获取模板FTU序列号
     */
    private String setFilmTemplateByMakeFilmType() {
        // Maps the global film type to its FTU code; any unknown type gives FTU001.
        String ftu = "";
        if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_VIDEO_PHOTOS")) {
            ftu = "FTU001";
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_MOVIE")) {
            ftu = "FTU002";
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_START_MOVIE")) {
            ftu = "FTU003";
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_ADS")) {
            ftu = "FTU004";
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_MEDIA")) {
            ftu = "FTU005";
        } else if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_MICRO_VIDEO")) {
            ftu = "FTU006";
        } else {
            ftu = "FTU001";
        }
        return ftu;
    }

    /**
     * 根据影片模板设置制作电影的类型
     */
    private String setMakeFilmTypeByFilmTemplate(String templateUse) {
        // Inverse of setFilmTemplateByMakeFilmType: a null or unrecognised code gives
        // FILM_TYPE_VIDEO_PHOTOS.
        String makeFilmType = "";

        if (templateUse != null) {
            if (templateUse.equals("FTU001")) {
                makeFilmType = "FILM_TYPE_VIDEO_PHOTOS";
            } else if (templateUse.equals("FTU002")) {
                makeFilmType = "FILM_TYPE_MOVIE";
            } else if (templateUse.equals("FTU003")) {
                makeFilmType = "FILM_TYPE_START_MOVIE";
            } else if (templateUse.equals("FTU004")) {
                makeFilmType = "FILM_TYPE_ADS";
            } else if (templateUse.equals("FTU005")) {
                makeFilmType = "FILM_TYPE_MEDIA";
            } else if (templateUse.equals("FTU006")) {
                makeFilmType = "FILM_TYPE_MICRO_VIDEO";
            } else {
                makeFilmType = "FILM_TYPE_VIDEO_PHOTOS";
            }
        } else {
            makeFilmType = "FILM_TYPE_VIDEO_PHOTOS";
        }
        return makeFilmType;
    }

    /**
     * 更新模板信息
     */
    public void onEventMainThread(ShowLoadingEvent showLoadingEvent) {
        // Acts only while the loading dialog from initData is up, so a repeat event after the
        // dialog is cleared does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
            if (makeFilmMode.equals("make_new")) {
                // 如果是新制作的电影，则需要重新获取一遍新数据然后再刷新
                initData();
            }
        }
    }

    /**
     * 更新电影背景音乐的id
     */
    public void onEventMainThread(UpdateMusicIdEvent updateMusicIdEvent) {
        // Keeps the local music id in step with a change made on another screen, so the next save
        // and navigation carry it.
        filmMusicId = AppConstant.filmBean.filmMusicId;
    }

    /**
     * 预览界面使用更换模板事件
     */
    public void onEventMainThread(PreviewChangeSelectedTemplateEvent previewChangeSelectedTemplateEvent) {
        // Position refers to the current, possibly type-filtered, list; goNextStep is false
        // because the preview screen is already the next step.
        selectTemplate(previewChangeSelectedTemplateEvent.position, false);
    }

    /**
     * 关闭所有的电影制作界面
     */
    public void onEventMainThread(CloseAllMakeFilmProgressActivityEvent closeAllMakeFilmProgressActivityEvent) {
        finish();
    }

    /**
     * 关闭模板界面，音乐界面，其他的界面
     */
    public void onEventMainThread(CloseFilmTemplateAndMusicActivityEvent closeFilmTemplateAndMusicActivityEvent) {
        finish();
    }

    /**
     * 关闭模板界面，其他的界面
     */
    public void onEventMainThread(CloseFilmTemplateActivityEvent closeFilmTemplateActivityEvent) {
        finish();
    }

    @Override
    protected void initView() {
        // On first use the help pop-up appears 600 ms after the mask is shown; the flag is only
        // cleared when the user taps the close button.
        setTitle(getString(R.string.select_template));
        if (SharedPreferencesUtil.getInstance(FilmTemplateActivity.this).isFirstShowTemplateHelp()) {
            mask_layout.setVisibility(View.VISIBLE);
            ll_wv_help_frame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mask_layout.setVisibility(View.GONE);
                    showTemplateHelpPopView(true);
                }
            }, 600);
        }
    }

    @Override
    protected void findViewId() {
        // Registered in the application's activity list here and removed in onDestroy.
        AppLication.addActivity(this);
        View view = getLayoutInflater().inflate(R.layout.activity_film_template, null);
        addView(view);
        mListView = (ListView) findViewById(R.id.list_view);
        gv_type = (GridView) findViewById(R.id.gv_type);

        wv_help = (WebView) findViewById(R.id.wv_help);
        rl_template_pop_help = (RelativeLayout) findViewById(R.id.rl_template_pop_help);
        mask_layout = (LinearLayout) findViewById(R.id.mask_layout);

        ll_wv_help_frame = (LinearLayout) findViewById(R.id.ll_wv_help_frame);
        ll_close_help_frame = (LinearLayout) findViewById(R.id.ll_close_help_frame);
        tv_close_help = (TextView) findViewById(R.id.tv_close_help);

        // rv_template_help, rl_navi_bar_mask, rvLeft, rvRight, dmw and dmh are not declared in
        // this class; they come from TitleActivity.
        rv_template_help.setVisibility(View.VISIBLE);
        rl_template_pop_help.setVisibility(View.INVISIBLE);
        mask_layout.setVisibility(View.GONE);

        adapter = new FilmTemplateAdapter(this);
        mListView.setAdapter(adapter);

        typeAdapter = new FilmTemplateTypeAdapter(this);
        gv_type.setAdapter(typeAdapter);

        wv_help.setVisibility(View.INVISIBLE);
        // The help frame, web view, close bar and close button are sized with
        // UI.getLinearLayoutPararmWH from the 400/90/250/60 design values and dmw and dmh.
        ll_wv_help_frame.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 400, 400));
        wv_help.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 400, 400));
        ll_close_help_frame.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 400, 90));
        tv_close_help.setLayoutParams(UI.getLinearLayoutPararmWH(dmw, dmh, 250, 60));
        // JavaScript, zoom and wide viewport are enabled so the help page renders scaled to the
        // frame.
        wv_help.getSettings().setJavaScriptEnabled(true);
        wv_help.getSettings().setSupportZoom(true);
        wv_help.getSettings().setBuiltInZoomControls(true);
        wv_help.getSettings().setUseWideViewPort(true);
        wv_help.getSettings().setLoadWithOverviewMode(true);
        wv_help.getSettings().setSupportZoom(true);
        wv_help.setHorizontalScrollBarEnabled(false);//水平不显示
        wv_help.setVerticalScrollBarEnabled(false); //垂直不显示
        // The help page is requested with the OS version and app version as query parameters; it
        // stays hidden until the WebChromeClient sees loading finish with a network present.
        wv_help.loadUrl(String.format("http://api.filmhelp.example/bjxMng/index.php?m=Home&c=templateHelp&APPOS=%1$s&APPVer=%2$s", PhoneInfo.OS_VERSION, getAppVer()));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The jump is posted to the main-thread handler so it runs after the current message, once
        // the list adapter has its data. It is consumed once.
        if (scrollTo != -1) {
            handler.post(new Runnable() {
                public void run() {
                    mListView.setSelection(scrollTo);
                    scrollTo = -1;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed here so it does not outlive the activity if no
        // ShowLoadingEvent arrived.
        super.onDestroy();
        AppLication.removeActivity(this);
        EventBus.getDefault().unregister(this);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void setListener() {
        // The left title button and the hardware back key both go through backAction, which
        // decides between saving a draft and rolling back.
        rvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backAction();
            }
        });
        // The right title button advances with the current selection without changing it.
        rvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToNextStep();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> observerable, View view, int i, long l) {
                // A tap selects and advances at once; selectTemplate may stop at a confirmation
                // dialog first.
                selectTemplate(i, true);
            }
        });

        gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                // Type taps are reported to the analytics agent with the type's name.
                MobclickAgent.onEvent(FilmTemplateActivity.this, "changeTemplateType", listType.get(index).filmTemplateTypeName);
                // 0、将上个选项select状态置false
                if (viewSelected == null) {
                    View v = gv_type.getChildAt(0);
                    viewSelected = (TextView) v.findViewById(R.id.tv_type);
                }
                if (viewSelected != null) {
                    ColorStateList csl = getResources().getColorStateList(R.color.white);
                    viewSelected.setTextColor(csl);
                    viewSelected.getPaint().setFakeBoldText(false);
                }
                // 1、当前选中的
                viewSelected = (TextView) view.findViewById(R.id.tv_type);
                // 2、根据点击的 模板类型获取对应的 list 数据
                if (index == 0) {
                    // 第0项按FTU序列号获取全部模板
                    list = DBUtil.getFilmTemplateByFTU(FilmTemplateActivity.this, filmTemplateUse);
                } else {
                    // Index 0 means all templates of the FTU family; any other index loads the
                    // templates listed in that type's filmTemplateOrderBy field.
                    list = DBUtil.getFilmTemplateByIds(FilmTemplateActivity.this, listType.get(index).filmTemplateOrderBy);
                }
                // 3、重新对数据进行排序
                sortTemplateListData(sortFlags);
                // 4、如果新列表中有当前选中的模板，重新标记为选中
                if (filmTemplateBean != null) {
                    // Re-marks the current template if it is in the new list. The id is unchanged,
                    // so no music reload happens. The scrollTo it sets is overridden by
                    // setSelection(0) below but is still applied at the next onResume. If the
                    // template is absent from this list, filmTemplateBean stays set although no
                    // row shows it.
                    hasSelect(filmTemplateBean.filmTemplateId, false);
                }
                // 5、获得数据后更新列表
                adapter.setData(list);
                // 6、将当前状态置为选中enable状态
                ColorStateList csl = getResources().getColorStateList(R.color.bg_yellow);
                viewSelected.setTextColor(csl);
                viewSelected.getPaint().setFakeBoldText(true);
                // 7、点击选项时，默认列表移到最开始
                mListView.setSelection(0);
            }
        });

        rv_template_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help pop-up is only opened with a network connection, since its content is a
                // web page.
                if (NetUtils.isNetworkConnected(FilmTemplateActivity.this)) {
                    showTemplateHelpPopView(true);
                } else {
                    Toast.makeText(FilmTemplateActivity.this, getString(R.string.network_unavailable), Toast.LENGTH_LONG).show();
                }
            }
        });
        rl_template_pop_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 响应屏蔽触屏，不做任何事
            }
        });
        rl_navi_bar_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        tv_close_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing help clears the first-show flag so initView no longer opens it
                // automatically.
                SharedPreferencesUtil.getInstance(FilmTemplateActivity.this).putIsFirstShowTemplateHelp(false);
                showTemplateHelpPopView(false);
            }
        });


        mask_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 响应屏蔽触屏，不做任何事
            }
        });
        wv_help.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Visibility is decided only when loading reaches 100, hiding the view when the
                // network is gone by then.
                if (newProgress == 100) {
                    if (!NetUtils.isNetworkConnected(FilmTemplateActivity.this)) {
                        // 无网络时隐藏webview
                        wv_help.setVisibility(View.INVISIBLE);
                    } else {
                        wv_help.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {

            }
        });
    }


    /**
     * 选择影片模板
     *
     * @param goNextStep 选择后是否进入下一步
     */
    private void selectTemplate(final int position, final boolean goNextStep) {
        // Photo/video templates only change the background of the existing elements, so switching
        // never prompts or clears anything.
        if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_VIDEO_PHOTOS")) {
            // 照片视频模板，在原有电影元素的基础上，更换模板背景
            // 所以在原有电影元素的基础上，选其他新模板，我们是不做提示的。
            setFilmTemplateBean(position, false);
            if (goNextStep) {
                goToNextStep();
            }
        } else {
            // These mode checks read the film bean's own makeFilmMode. Choosing the already
            // selected template still passes, because checkIsChangedTemplate is false for it.
            if (AppConstant.filmBean.makeFilmMode.equals("make_copy") && checkIsChangedTemplate(position)) {
                // 在复制的时候，不允许改变电影模板
                DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.prompt),
                        getString(R.string.cannot_change_template_in_copy_mode), getString(R.string.i_know), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
            } else if (AppConstant.filmBean.makeFilmMode.equals("make_edit") && checkIsChangedTemplate(position)) {
                // 在修改的时候，不允许改变电影模板
                // 只能在制作的时候 或者 草稿的时候，才能去选择模板
                DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.prompt),
                        getString(R.string.cannot_change_template_in_edit_mode), getString(R.string.i_know), null,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, false);
            } else {
                // 如果要制作电影的电影元素大于 0，并且选的和原来的模板不一样，弹出提示框
                if (AppGlobal.checkIsHaveFilmElementBeans() && checkIsChangedTemplate(position)) {
                    DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.prompt),
                            getString(R.string.change_template_notice), getString(R.string.continue_change),
                            getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // 确认更换模板，清空原有电影元素
                                        clearFilmBean();

                                        setFilmTemplateBean(position, false);
                                        if (goNextStep) {
                                            goToNextStep();
                                        }
                                    } else {
                                        dialog.dismiss();
                                    }
                                }
                            });
                } else {
                    // A film that has opening elements but no formal ones is cleared before the
                    // switch, without a prompt.
                    if (AppGlobal.checkIsHaveOpengingFilmElementBeans() && !AppGlobal.checkIsHaveFormalFilmElementBeans()) {
                        // 选过开场正片，不存在格式正片，需要清空重制
                        clearFilmBean();
                    }
                    setFilmTemplateBean(position, false);
                    if (goNextStep) {
                        goToNextStep();
                    }
                }
            }
        }

    }

    private void showTemplateHelpPopView(boolean show) {
        if (show) {
            rl_template_pop_help.setVisibility(View.VISIBLE);
            rl_navi_bar_mask.setVisibility(View.VISIBLE);
            wv_help.setVisibility(View.VISIBLE);
        } else {
            rl_template_pop_help.setVisibility(View.INVISIBLE);
            rl_navi_bar_mask.setVisibility(View.INVISIBLE);
            wv_help.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 展示消息提示框
     *
     * @param msg 提示内容
     */
    private void showMessageDialog(String msg, final boolean needFinish) {
        // When needFinish is true, any button that reaches this listener closes the activity after
        // dismissing the dialog.
        DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.prompt),
                msg, getString(R.string.i_know),
                getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (needFinish) {
                            finish();
                        }
                    }
                }, false);
    }

    /**
     * 清空原有电影元素
     */
    private void clearFilmBean() {
        // Resets the film to an empty state with background music enabled ("1") and persists it
        // through addFilm, so the database matches the cleared bean.
        AppConstant.filmBean.filmName = "";
        AppConstant.filmBean.filmOpeningElementCount = 0;
        AppConstant.filmBean.bgMusicEnable = "1";

        AppConstant.filmBean.endElementBean = new EndElementBean();
        AppConstant.filmBean.filmElementBeans = new ArrayList<>();
        AppConstant.filmBean.addFilm(this);
    }

    /**
     * 在列表中查找对应的模板，找到时设为选中
     *
     * @param _filmTemplateId 模板id
     */
    private void hasSelect(String _filmTemplateId, boolean isIn) {
        // Match is by exact id; with an empty list or no match nothing changes. scrollTo is set to
        // the row above the match so the match is not pinned to the top. A match at index 5 gives
        // scrollTo 4, and a match at index 0 gives -1, meaning no scroll.
        if (list == null || list.size() <= 0) return;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).filmTemplateId.equals(_filmTemplateId)) {
                scrollTo = i - 1;
                setFilmTemplateBean(i, isIn);
                return;
            }
        }
    }

    /**
     * 检查是不是更换了模板
     */
    private boolean checkIsChangedTemplate(int position) {
        // With no current selection the comparison is against "", so any template with a non-empty
        // id counts as a change.
        String filmTemplateId = "";
        if (filmTemplateBean != null) {
            filmTemplateId = filmTemplateBean.filmTemplateId;
        }
        return !filmTemplateId.equals(list.get(position).filmTemplateId);
    }

    /**
     * Returns early on an empty list. Otherwise the position must index into the current list.
     */
    public void setFilmTemplateBean(int position, boolean isIn) {
        if (list == null || list.size() == 0) return;
        String filmTemplateId = "";
        if (filmTemplateBean != null) {
            filmTemplateId = filmTemplateBean.filmTemplateId;
        }

        // When the user has a music id, the template actually changes, and the switch prompt
        // preference is still on, the preference is turned off if the current music differs from
        // the previous template's music. Any exception, for instance when no template was selected
        // before, is swallowed and leaves the preference unchanged.
        if (filmMusicId != null && !filmTemplateId.equals(list.get(position).filmTemplateId) && SharedPreferencesUtil.getInstance(FilmTemplateActivity.this).isPromptSwitchTemplate()) {
            // 当前音乐与原模板中的音乐不一致时，不再提示切换模板
            try {
                if (!filmMusicId.equals(filmTemplateBean.getFilmMusic(FilmTemplateActivity.this).filmMusicId)) {
                    SharedPreferencesUtil.getInstance(FilmTemplateActivity.this).putIsPromptSwitchTemplate(false);
                }
            } catch (Exception e) {

            }
        }

        // Exactly one row ends up with isSelected true; the adapter is refreshed so the list shows
        // it.
        list.get(position).isSelected = true;
        filmTemplateBean = list.get(position);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected && i != position) {
                list.get(i).isSelected = false;
            }
        }
        adapter.notifyDataSetChanged();

        // Music is only reloaded when the template id changed, so reselecting the same template
        // keeps whatever music the user picked.
        if (!filmTemplateId.equals(filmTemplateBean.filmTemplateId)) {
            // isIn marks the initial restore of a saved film: if it has a music id, that music,
            // from the music table or from search results, is kept. Otherwise the new template's
            // default music is used.
            if(isIn && AppConstant.filmBean.filmMusicId != null) {
                filmMusicBean = DBUtil.getFilmMusicByMusicId(this, AppConstant.filmBean.filmMusicId);
                filmMusicBySearchBean = DBUtil.getFilmMusicBySearch(this, AppConstant.filmBean.filmMusicId);
                setFilmMusic();
            } else {
                filmMusicBean = filmTemplateBean.getFilmMusic(this);
                filmMusicBySearchBean = null;
                setFilmMusic();
            }
        }
    }

    /**
     * 根据当前的音乐设置filmMusicId
     */
    public boolean setFilmMusic() {
        // The template music bean wins over the search bean. If both are null, filmMusicId keeps
        // its previous value.
        if (filmMusicBean != null) {
            filmMusicId = filmMusicBean.filmMusicId;
            return false;
        } else if (filmMusicBySearchBean != null) {
            filmMusicId = filmMusicBySearchBean.filmMusicId;
            return false;
        } else {
            return false;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is handled here, and it goes through backAction.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
        }
        return false;
    }

    /**
     * 进入下一步
     */
    private void goToNextStep() {
        // Saving happens before parsing so the film already carries the chosen template and music
        // ids.
        if (filmTemplateBean == null) {
            DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.template_null));
        } else {
            // 1、保存影片状态
            saveFilmStatus();
            // 2、解析影片模板元素Json
            AppConstant.filmBean.parseTemplateElementJson(this, filmTemplateBean.filmTemplateElementJson);
            // 3、判断视频模板中是否存在text类型元素，并且元素的样式是不存在的样式（就是不在filmTemplateElementJsonBean.common.textElementStyleType中），
            // 是的话提示，是否继续制作
            if (AppConstant.MAKE_FILM_TYPE.equals("FILM_TYPE_VIDEO_PHOTOS")) {
                // For photo/video films a text element counts as supported when its
                // textElementStyleType, or the textName of its first desc1 entry, equals an entry
                // of the template's common.textElementStyleType. The first unsupported text
                // element triggers the prompt. Elements of other media types are not checked.
                boolean isPrompt = false;
                if (AppConstant.filmBean != null && AppConstant.filmBean.filmElementBeans != null) {
                    for (int i = 0; i < AppConstant.filmBean.filmElementBeans.size(); i++) {
                        FilmElementBean mFilmElementBean = AppConstant.filmBean.filmElementBeans.get(i);
                        if ("text".equals(mFilmElementBean.mediaType) &&
                                AppConstant.filmBean.filmTemplateElementJsonBean != null) {
                            boolean isSupportStyle = false;
                            for (int j = 0; j < AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.size(); j++) {
                                if (mFilmElementBean.textElementStyleType != null && mFilmElementBean.textElementStyleType.equals(AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.get(j).toString())) {
                                    isSupportStyle = true;
                                    break;
                                }
                            }
                            for (int j = 0; j < AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.size(); j++) {
                                if (mFilmElementBean.desc1 != null && mFilmElementBean.desc1.size() > 0 &&
                                        mFilmElementBean.desc1.get(0).textName.equals(AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.get(j).toString())) {
                                    isSupportStyle = true;
                                    break;
                                }
                            }
                            if (!isSupportStyle) {
                                isPrompt = true;
                                break;
                            }
                        }
                    }
                }
                if (isPrompt) {
                    DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.prompt),
                            getString(R.string.template_text_prompt), getString(R.string.continue_make),
                            getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // 删除新模板不支持样式的文字元素
                                    if (AppConstant.filmBean != null && AppConstant.filmBean.filmElementBeans != null) {
                                        // Removes every unsupported text element with the same
                                        // test as above. i is decremented after each removal so
                                        // the element shifted into index i is not skipped.
                                        for (int i = 0; i < AppConstant.filmBean.filmElementBeans.size(); i++) {
                                            FilmElementBean mFilmElementBean = AppConstant.filmBean.filmElementBeans.get(i);
                                            boolean isSupportStyle = false;
                                            if ("text".equals(mFilmElementBean.mediaType) &&
                                                    AppConstant.filmBean.filmTemplateElementJsonBean != null) {
                                                for (int j = 0; j < AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.size(); j++) {
                                                    if (mFilmElementBean.textElementStyleType != null && mFilmElementBean.textElementStyleType.equals(AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.get(j).toString())) {
                                                        isSupportStyle = true;
                                                        break;
                                                    }
                                                }
                                                for (int j = 0; j < AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.size(); j++) {
                                                    if (mFilmElementBean.desc1 != null && mFilmElementBean.desc1.size() > 0 &&
                                                            mFilmElementBean.desc1.get(0).textName.equals(AppConstant.filmBean.filmTemplateElementJsonBean.common.textElementStyleType.get(j).toString())) {
                                                        isSupportStyle = true;
                                                        break;
                                                    }
                                                }
                                                if (!isSupportStyle) {
                                                    AppConstant.filmBean.filmElementBeans.remove(i);
                                                    i--;
                                                }
                                            }

                                        }
                                    }
                                    // Saved again after pruning, then the flow goes straight to
                                    // music selection; return skips the routing below.
                                    saveFilmStatus();
                                    if (filmTemplateBean == null) {
                                        DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.template_null));
                                    } else {
                                        // 进入到音乐选择界面
                                        Intent intent = new Intent(FilmTemplateActivity.this, FilmMusicActivity.class);
                                        intent.putExtra("make_film_mode", makeFilmMode);
                                        intent.putExtra("filmMusicId", filmMusicId);
                                        intent.putExtra("filmTemplateBean", filmTemplateBean);
                                        // Every route uses FLAG_ACTIVITY_SINGLE_TOP and passes the
                                        // same three extras: mode, music id and template bean.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                }
                            }, true);
                    return;
                }
            }
            if (filmTemplateBean == null) {
                DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.template_null));
            } else {
                // tver is parsed as a number. Below 3.0 the flow always goes to music. From 3.0,
                // neither opening nor formal enabled ("1") leads to the overview, an enabled
                // formal part leads to music, and only an enabled opening leads to opening
                // editing. For example, tver "3.0" with opening "1" and formal "0" opens
                // FilmOpeningEditActivity, while tver "2.5" opens FilmMusicActivity.
                if (Double.parseDouble(AppConstant.filmBean.filmTemplateElementJsonBean.tver) >= 3.0) {
                    // 进入视频预览界面
                    if (!AppConstant.filmBean.filmTemplateElementJsonBean.openingInfo.openingInfoEnable.equals("1") && !AppConstant.filmBean.filmTemplateElementJsonBean.formalInfo.formalInfoEnable.equals("1")) {
                        Intent intent = new Intent(this, FilmOverviewActivity.class);
                        intent.putExtra("make_film_mode", makeFilmMode);
                        intent.putExtra("filmMusicId", filmMusicId);
                        intent.putExtra("filmTemplateBean", filmTemplateBean);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);

                    } else if (AppConstant.filmBean.filmTemplateElementJsonBean.formalInfo.formalInfoEnable.equals("1")) {
                        // 进入到音乐选择界面
                        Intent intent = new Intent(FilmTemplateActivity.this, FilmMusicActivity.class);
                        intent.putExtra("make_film_mode", makeFilmMode);
                        intent.putExtra("filmMusicId", filmMusicId);
                        intent.putExtra("filmTemplateBean", filmTemplateBean);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // 有开场原片
                        Intent intent = new Intent(this, FilmOpeningEditActivity.class);
                        intent.putExtra("make_film_mode", makeFilmMode);
                        intent.putExtra("filmMusicId", filmMusicId);
                        intent.putExtra("filmTemplateBean", filmTemplateBean);

                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    }
                } else {
                    // 进入到音乐选择界面
                    Intent intent = new Intent(FilmTemplateActivity.this, FilmMusicActivity.class);
                    intent.putExtra("make_film_mode", makeFilmMode);
                    intent.putExtra("filmMusicId", filmMusicId);
                    intent.putExtra("filmTemplateBean", filmTemplateBean);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 保存电影状态
     */
    private void saveFilmStatus() {
        // Without both a selected template and a film bean nothing is saved.
        if (filmTemplateBean != null && AppConstant.filmBean != null) {
            // 1、保存电影背景音乐ID 和 电影模板ID
            if (filmMusicId != null) {
                AppConstant.filmBean.filmMusicId = filmMusicId;
            } else {
                AppConstant.filmBean.filmMusicId = filmTemplateBean.filmMusicId;
            }
            AppConstant.filmBean.filmTemplateId = filmTemplateBean.filmTemplateId;
            // 2、处于制作状态时保存到数据库中
            if (AppConstant.filmBean.isFinished == 0) {
                AppConstant.filmBean.addFilm(this);
            }
        }
    }

    public void backAction() {
        // 判断重开制作时需不需要保存草稿，不需要保存草稿时直接进入回滚流程
        if (AppGlobal.checkIsNeedSave()) {
            DialogUtils.showDialog(FilmTemplateActivity.this, getString(R.string.prompt), getString(R.string.save_draft_prompt),
                    getString(R.string.dosave), getString(R.string.nosave), getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // 当前的是草稿或者是修改，设置成处于制作状态
                                if (AppConstant.filmBean.makeFilmMode.equals("make_edit") ||
                                        AppConstant.filmBean.makeFilmMode.equals("make_draft")) {
                                    // Edit and draft films are marked unfinished and their stored
                                    // row deleted first. saveFilmStatus then writes the film back
                                    // because isFinished is now 0.
                                    AppConstant.filmBean.isFinished = 0;
                                    DBUtil.deleteFilmByFilmId(FilmTemplateActivity.this, AppConstant.filmBean.filmId);
                                }
                                // 保存草稿视频列表数据
                                saveFilmStatus();
                                // 通知视频信息列表数据更新
                                EventBus.getDefault().post(new RefreshFilmEvent());
                                // 通知视频草稿列表数据更新
                                EventBus.getDefault().post(new RefreshFilmDraftEvent());
                                // 关闭当前页面
                                EventBus.getDefault().post(new CloseFilmTemplateActivityEvent());
                                // The detail screen is only closed when this flow did not start
                                // from a square template.
                                if (!isUseSameTemplateOfSquare) {
                                    EventBus.getDefault().post(new CloseFilmDetailActivityEvent());
                                }
                                AppGlobal.isCheckOpeningAndFormalValid(FilmTemplateActivity.this);
                                finish();
                            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                                // 不保存草稿，关闭当前界面
                                rollingBack();
                            }
                        }
                    });
        } else {
            rollingBack();
        }
    }

    /**
     * Undoes this session by film mode. For new and copy films the saved film is deleted. For edit
     * and draft the film is deleted and the rollBackFilmBean snapshot from initData is written
     * back. Refresh events are then posted so film and draft lists reload.
     */
    public void rollingBack() {
        // 不保存草稿，关闭当前界面
        if (AppConstant.filmBean.makeFilmMode.equals("make_new")) {
            // 新制作的回滚，删除当前的视频
            DBUtil.deleteFilmByFilmId(FilmTemplateActivity.this, AppConstant.filmBean.filmId);
        } else if (AppConstant.filmBean.makeFilmMode.equals("make_edit")) {
            // 修改的回滚，删除当前的视频，恢复制作前的视频
            DBUtil.deleteFilmByFilmId(FilmTemplateActivity.this, AppConstant.filmBean.filmId);
            DBUtil.addFilm(FilmTemplateActivity.this, AppConstant.rollBackFilmBean);
        } else if (AppConstant.filmBean.makeFilmMode.equals("make_draft")) {
            // 草稿的回滚，删除当前的视频，恢复制作前的视频
            DBUtil.deleteFilmByFilmId(FilmTemplateActivity.this, AppConstant.filmBean.filmId);
            DBUtil.addFilm(FilmTemplateActivity.this, AppConstant.rollBackFilmBean);
        } else if (AppConstant.filmBean.makeFilmMode.equals("make_copy")) {
            // 复制的回滚，删除当前的视频
            DBUtil.deleteFilmByFilmId(FilmTemplateActivity.this, AppConstant.filmBean.filmId);
        }
        // 通知视频信息列表数据更新
        EventBus.getDefault().post(new RefreshFilmEvent());
        // 通知视频草稿列表数据更新
        EventBus.getDefault().post(new RefreshFilmDraftEvent());
        // 关闭当前页面
        finish();
    }
}
