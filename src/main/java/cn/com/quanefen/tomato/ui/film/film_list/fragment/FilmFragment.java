/*
 * Shows the current user's finished films from the local database in a swipeable list, optionally
 * filtered by a search key, and plays a scale animation on rows that were not in the previous
 * reload. EventBus events and the lifecycle hooks drive refreshFilm, which keeps list_old,
 * list_all and list_new in step and hands the filtered list to the adapter. When it finds new
 * films, it records their positions and clears their cached thumbnails. It then starts a polling
 * loop on mUIHandler, which waits until those rows are laid out with images and animates them one
 * at a time.
 */
package cn.com.quanefen.tomato.ui.film.film_list.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.events.CloseAllListFilmItemsEvent;
import cn.com.quanefen.tomato.model.events.CloseAllListFilmItemsNoSmoothEvent;
import cn.com.quanefen.tomato.model.events.GoToMyMoviesListTopEvent;
import cn.com.quanefen.tomato.model.events.RefreshDraftCountEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmBySearchKeyEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.BaseFragment;
import cn.com.quanefen.tomato.ui.common.views.ScaleAnimImageView;
import cn.com.quanefen.tomato.ui.common.views.ScaleAnimRelativeLayout;
import cn.com.quanefen.tomato.ui.common.views.TipsImageView;
import cn.com.quanefen.tomato.ui.common.views.swipe.util.Attributes;
import cn.com.quanefen.tomato.ui.film.film_list.adapter.FilmAdapter;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.string.TimeUtils;
import cn.com.quanefen.tomato.utils.ui.UI;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FilmFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for mUIHandler: START polls and animates the next new row, END stops the
     * polling, and SEARCH_BAR_CLOSE scrolls the list a pixel at a time.
     */
    private static final int UI_EVENT_CHECK_ITEM_SHOW_START = 1;
    private static final int UI_EVENT_CHECK_ITEM_SHOW_END = 2;
    private static final int UI_EVENT_SEARCH_BAR_CLOSE = 3;

    /**
     * Set in onCreateView; refreshFilm passes it when collecting a new film's element files for
     * cache deletion.
     */
    private static Context mContext;

    private LayoutInflater inflater;
    private RelativeLayout root_layout;
    private ListView listView;
    private RelativeLayout rl_no_video;
    private FilmAdapter adapter;
    public RelativeLayout rl_home8_tips;
    private TextView tv_hidden_text;
    private ImageView iv_home_arrow;

    /**
     * Rows currently handed to the adapter, after any search filter; the handler compares its size
     * with listView.getCount() to tell whether the adapter has taken the new data.
     */
    private ArrayList<FilmBean> list_new = new ArrayList<FilmBean>();
    private ArrayList<FilmBean> list_old = new ArrayList<FilmBean>();
    private ArrayList<FilmBean> list_all = new ArrayList<FilmBean>(); // the last reload before the search filter

    /**
     * Positions in list_new of films whose filmId was absent from list_old; the handler reads them
     * from index scaleAnimCount downward.
     */
    private ArrayList<Integer> new_maked_list_id = new ArrayList<Integer>();
    private int scaleAnimCount = 0;
    private String searchKey;
    /**
     * Screen size in pixels, filled in onCreateView and passed to the adapter and to the arrow's
     * layout params.
     */
    public DisplayMetrics dm;
    public int dmw;
    public int dmh;
    private int header_h_v = 0;// 当满足搜索栏的高来展示的时候，这个值代表搜索栏剩余展示的偏移量
    private boolean isFirstLoadData = true;// 默认第一次加载数据

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.inflater = inflater;
        mContext = getActivity();
        // Reset on every view creation so the first load, whose list_old may hold nothing to
        // compare against, does not mark every film as new.
        isFirstLoadData = true;
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        dmw = dm.widthPixels;
        dmh = dm.heightPixels;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables the onEventMainThread handlers below until onDestroyView unregisters them;
        // events posted before this point are not received.
        EventBus.getDefault().register(this);
    }

    /**
     * Reloads with the current key and new-item detection, so films added since the last reload
     * animate.
     */
    public void onEventMainThread(RefreshFilmEvent event) {
        refreshFilm(searchKey, true);
    }

    public void onEventMainThread(GoToMyMoviesListTopEvent event) {
        listView.smoothScrollToPosition(0);
    }

    public void onEventMainThread(CloseAllListFilmItemsEvent event) {
        adapter.closeAllItems();
    }

    public void onEventMainThread(CloseAllListFilmItemsNoSmoothEvent event) {
        adapter.closeAllItemsNoSmooth();
    }

    /**
     * The key is stored so that later RefreshFilmEvent reloads keep the same filter.
     */
    public void onEventMainThread(RefreshFilmBySearchKeyEvent event) {
        searchKey = event.search_key;
        refreshFilm(searchKey, true);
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
        // The lookups below search getView(), so the layout must be added first.
        addView(inflater.inflate(R.layout.fragment_video, null));
        root_layout = (RelativeLayout) getView().findViewById(R.id.root_layout);
        listView = (ListView) getView().findViewById(R.id.listView);
        tv_hidden_text = (TextView) getView().findViewById(R.id.tv_hidden_text);
        rl_no_video = (RelativeLayout) getView().findViewById(R.id.rl_no_video);
        rl_home8_tips = (RelativeLayout) getView().findViewById(R.id.rl_home8_tips);
        iv_home_arrow = (ImageView) getView().findViewById(R.id.iv_home_arrow);
        iv_home_arrow.setLayoutParams(UI.getLinearLayoutPararmWHB_ByW(dmw,dmh,29,80, 130));
    }

    @Override
    protected void initData() {
        // Needs dmw and dmh from onCreateView, and must exist before refreshFilm, which calls
        // adapter.setData.
        adapter = new FilmAdapter(getActivity(), dmw, dmh);
        listView.setSmoothScrollbarEnabled(true);
        listView.setAdapter(adapter);
        adapter.setMode(Attributes.Mode.Single);
        searchKey = "";
        // Passing false keeps this initial load from enabling new-item detection.
        refreshFilm(searchKey, false);
    }

    @Override
    protected void setListener() {
        rl_home8_tips.setOnClickListener(this);
        root_layout.setOnClickListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            @SuppressLint("NewApi")
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change posts an event that this fragment also receives, closing
                // every swiped-open row.
                EventBus.getDefault().post(new CloseAllListFilmItemsEvent());
                // The SuppressLint above silences the API-level check for this call.
                view.deferNotifyDataSetChanged();
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                 final int totalItemCount) {
            }
        });
    }

    private void showTips01() {
        // The tip appears a second later through mUIHandler, and only while the stored flag allows
        // it; tapping the tip clears the flag in onClick. Each refresh with rows posts another
        // runnable, which onDestroyView removes.
        if (SharedPreferencesUtil.getInstance(getActivity()).showHome8Tips()) {
            mUIHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    rl_home8_tips.setVisibility(View.VISIBLE);
                    TipsImageView iv_home_8_tips = (TipsImageView) getView().findViewById(R.id.iv_home_8_tips);
                    iv_home_8_tips.starHome0Tips2Anim(800);
                }
            }, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        /** 检查是否正在同步,如果没有正在同步那么开启同步服务 */
        if (!AppConstant.isServiceSyncing) {
            getActivity().startService(AppConstant.getSyncServiceIntent(getActivity()));
        } else {
            AppConstant.needRestartSync = true;
        }
        // The adapter is created in initData, so it may still be null here.
        if (adapter != null) {
            adapter.closeAllItems();
        }
    }

    private void refreshFilm(String searchKey, final boolean isAddNewItem) {
        // Snapshot the previous reload, before its search filter. The new-item check below
        // compares against this copy, so films only hidden by a search key are not new.
        list_old.clear();
        list_old.addAll(list_all);

        // Assigns a fresh list from the database, so list_all below and list_new start with the
        // same films.
        list_new = DBUtil.getFilmFinishByUserId(getActivity(),
                AppConstant.currentUserId);
        // A separate copy, so the clear and addAll that apply the filter to list_new do not shrink
        // it.
        list_all = new ArrayList<FilmBean>(list_new);
        // Once a refresh that asked for detection finds films, detection runs on every later
        // refresh, including ones passed false.
        if (list_new.size() > 0 && isAddNewItem) {
            isFirstLoadData = false;
        }
        // A null or blank key means no filter. A film is kept if the key is a case-sensitive
        // substring of its name or of TimeUtils.getDate of its template id or make time. The first
        // match wins, so a film is added at most once.
        if (searchKey != null && !searchKey.trim().equals("")) {
            ArrayList<FilmBean> list_tmp = new ArrayList<FilmBean>();
            // If any check throws, filtering stops there and list_new keeps only the matches found
            // so far.
            try {
                for (int i = 0; i < list_new.size(); i++) {
                    if (list_new.get(i).filmName.contains(searchKey)) {
                        list_tmp.add(list_new.get(i));
                    } else if (TimeUtils.getDate(list_new.get(i).filmTemplateId)
                            .contains(searchKey)) {
                        list_tmp.add(list_new.get(i));
                    } else if (TimeUtils.getDate(list_new.get(i).filmMakeTime)
                            .contains(searchKey)) {
                        list_tmp.add(list_new.get(i));
                    }
                }
            } catch (Exception e) {

            }
            list_new.clear();
            list_new.addAll(list_tmp);
        }

        // 显示判断

        if (list_new != null && list_new.size() > 0) {
            showTips01();
        }

        adapter.setData(list_new);

        // The empty view shows only when there are no films and no search key; an empty search
        // result shows neither rows nor this view.
        if (list_new == null || list_new.size() == 0) {
            if (searchKey == null || searchKey.trim().equals("")) {
                rl_no_video.setVisibility(View.VISIBLE);
            } else {
                rl_no_video.setVisibility(View.GONE);
            }
        } else {
            rl_no_video.setVisibility(View.GONE);
        }

        // A film is new when no film in list_old has an equal filmId. Only filtered rows are
        // checked, and i is the row's adapter position.
        if (!isFirstLoadData) {
            new_maked_list_id.clear();
            FilmBean newFilmBean;
            for (int i = 0; i < list_new.size(); i++) {
                boolean isHave = false;
                newFilmBean = list_new.get(i);
                for (int j = 0; j < list_old.size(); j++) {
                    if (list_old.get(j).filmId.equals(newFilmBean.filmId)) {
                        isHave = true;
                        break;
                    }
                }
                if (!isHave) {
                    new_maked_list_id.add(i);

                    // Thumbnail address on the storage server. Each cache clear is wrapped on its
                    // own, so a failure in one does not skip the others.
                    String photo_server_url = AppConstant.STORAGE_URL + AppConstant.currentUserId
                            + "/filmElement/" + newFilmBean.filmId + ".jpg";
                    try {
                        if (AppLication.aVLFB != null) {
                            try {
                                AppLication.aVLFB.clearCache(photo_server_url);
                            } catch (Exception e) {
                            }

                            try {
                                AppLication.aVLFB.clearDiskCache(photo_server_url);
                            } catch (Exception e) {
                            }

                            try {
                                AppLication.aVLFB.clearMemoryCache(photo_server_url);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                    }
                    // Also removes the film's local element cache files.
                    AppGlobal.deleteFilmElementCacheFile(newFilmBean.getFilmElementBeansForDeleteCache(mContext));
                }
            }
            // scaleAnimCount starts at the last entry, so rows animate from the highest list
            // position down to the lowest. For example, new positions [0, 2] give a count of 1:
            // row 2 animates first, then row 0. Pending checks are cleared first so an earlier
            // run cannot continue against the new list; the tip stays posted.
            if (new_maked_list_id.size() > 0) {
                scaleAnimCount = new_maked_list_id.size() - 1;
                mUIHandler.removeMessages(UI_EVENT_CHECK_ITEM_SHOW_START);
                mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CHECK_ITEM_SHOW_START, 200);
            }
        }

        // Posted after every reload, whether or not anything changed.
        EventBus.getDefault().post(new RefreshDraftCountEvent());
    }

    // 依次对新生成的条目播放缩放动画
    Handler mUIHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UI_EVENT_CHECK_ITEM_SHOW_START:
                    try {
                        // Polls every 200 ms until the ListView has picked up the new data, the
                        // row exists and its image has loaded. It stops only when every new row
                        // has animated, or when its checks are cleared by another refresh or the
                        // queue by onDestroyView.
                        if (listView.getCount() == list_new.size()) {
                            // The adapter position is used as a child index. The two match only
                            // while position 0 is the first visible row, which is why the list is
                            // scrolled to the top before each animation.
                            View childAt = listView.getChildAt(new_maked_list_id.get(scaleAnimCount));
                            if (childAt != null) {
                                ScaleAnimRelativeLayout scaleAnimLayout = (ScaleAnimRelativeLayout) childAt
                                        .findViewById(R.id.root_scale_anim_layout);
                                ScaleAnimImageView iv_image = (ScaleAnimImageView) childAt
                                        .findViewById(R.id.iv_image);
                                // Waits for the thumbnail drawable so that the animation runs on a
                                // loaded image.
                                if (scaleAnimLayout != null && iv_image.getDrawable() != null) {
                                    listView.scrollTo(0, 0);
                                    scaleAnimLayout.doScaleAnim();
                                    // After each animation the next one is posted with no delay.
                                    // Once the count drops below 0, END clears the pending checks.
                                    scaleAnimCount--;
                                    if (scaleAnimCount >= 0) {
                                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CHECK_ITEM_SHOW_START, 0);
                                    } else {
                                        mUIHandler.sendEmptyMessage(UI_EVENT_CHECK_ITEM_SHOW_END);
                                    }
                                } else {
                                    mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CHECK_ITEM_SHOW_START, 200);
                                }
                            } else {
                                mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CHECK_ITEM_SHOW_START, 200);
                            }
                        } else {
                            mUIHandler.sendEmptyMessageDelayed(UI_EVENT_CHECK_ITEM_SHOW_START, 200);
                        }
                    } catch (Exception e) {
                    }
                    break;

                case UI_EVENT_CHECK_ITEM_SHOW_END:
                    mUIHandler.removeMessages(UI_EVENT_CHECK_ITEM_SHOW_START);
                    break;

                case UI_EVENT_SEARCH_BAR_CLOSE:
                    // Scrolls to header_h_v and then decrements it, repeating every millisecond
                    // until it equals -getScrollY(). Example: starting at 3 with getScrollY() at
                    // -1, it scrolls to 3, then to 2, reaches 1 and stops, resetting the offset to
                    // 0 and hiding the text.
                    listView.scrollTo(0, (header_h_v--));
                    tv_hidden_text.setVisibility(View.VISIBLE);
                    tv_hidden_text.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });
                    if (header_h_v == -getScrollY()) {
                        mUIHandler.removeMessages(UI_EVENT_SEARCH_BAR_CLOSE);
                        header_h_v = 0;
                        tv_hidden_text.setVisibility(View.GONE);
                    } else {
                        mUIHandler.sendEmptyMessageDelayed(UI_EVENT_SEARCH_BAR_CLOSE, 1);
                    }
                    break;
            }
        }
    };

    /**
     * Estimates the list's pixel offset by assuming every row is as tall as the first visible one.
     * Example: first visible position 2, row height 100 and top -30 give 30 + 200 = 230. With no
     * children it returns 0.
     */
    public int getScrollY() {
        View c = listView.getChildAt(0);
        if (c == null) {
            return 0;
        }
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        int top = c.getTop();
        return -top + c.getHeight() * firstVisiblePosition;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.root_layout:
                adapter.closeAllItems();
                break;
            case R.id.rl_home8_tips:
                SharedPreferencesUtil.getInstance(getActivity()).putShowHome8Tips(false);
                rl_home8_tips.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Drops every pending message and runnable, including the delayed tip and the row polling,
        // so none of them touch views after the view is destroyed.
        mUIHandler.removeCallbacksAndMessages(null);
    }

}
