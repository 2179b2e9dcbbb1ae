/*
 * Shows the server's online music list on the net music page and lets the user search it by
 * keyword. searchMusic checks the network and then sends a getOnlineMusicList request. On result
 * 1, the returned list replaces musicList, the selection is reset and the empty hint is updated; a
 * null parse or any other result shows a toast instead. initData loads the full list with an empty
 * keyword, the search button searches with the trimmed text, and showSearchList reloads only while
 * the list is still empty. A tap posts a FilmMusicSelectEvent: type 3 with the stored record when
 * the local database already holds that musicId, or type 2 with the raw MusicBean otherwise.
 */
package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.MusicBean;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.message.ToastAlone;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.ADSoftInputUtils;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络音乐：服务器的线上音乐列表，可按关键字搜索
 */
public class FilmMusicNetFragment extends FilmMusicListFragment<MusicBean> {

    private EditText et_search;
    private Button btn_search;

    /** 服务器返回的线上音乐列表 */
    static class OnlineMusicListBean {
        /**
         * 1 means success; for any other value, message is shown as a toast.
         */
        int result;
        String message;
        /**
         * May be null even on success, and is then treated as an empty list.
         */
        ArrayList<MusicBean> musicList;
    }

    /**
     * 显示搜索列表。FilmMusicActivity calls it on every tap of the tab, the first time before
     * this fragment has a view; initData then does the first load.
     */
    public void showSearchList() {
        // lv_music stays null until findViewId has run, so an early call does nothing.
        if (lv_music == null) {
            return;
        }
        // Only an empty list triggers a request, e.g. after an offline or empty first load; a
        // filled list is left as it is.
        if (musicList.size() == 0) {
            searchMusic(et_search.getText().toString().trim());
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewId() {
        addMusicView(R.layout.fragment_film_music_net);
        et_search = (EditText) getView().findViewById(R.id.et_search);
        btn_search = (Button) getView().findViewById(R.id.btn_search);
    }

    @Override
    protected void initData() {
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);
        // An empty keyword asks for the whole list.
        searchMusic("");
    }

    @Override
    protected void setListener() {
        // super wires the list's click handler, and this adds the search button on top.
        super.setListener();
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the request so the list is uncovered for the
                // result.
                ADSoftInputUtils.hide(getActivity());
                searchMusic(et_search.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onMusicSelected(int position, boolean again) {
        MusicBean music = musicList.get(position);
        FilmMusicSelectEvent event = new FilmMusicSelectEvent();
        // Music the server has already confirmed is stored; it needs no new confirmation.
        FilmMusicBySearchBean stored = DBUtil.getFilmMusicBySearch(getActivity(), music.musicId);
        if (stored != null) {
            event.type = 3;
            event.filmMusicBySearchBean = stored;
        } else {
            event.type = 2;
            event.musicBean = music;
        }
        // True only when the same row is tapped a second time.
        event.autoGoToNextStep = again;
        EventBus.getDefault().post(event);
    }

    /**
     * film/api/getOnlineMusicList with keyword ("" for the whole list)
     */
    private void searchMusic(String keyword) {
        // When offline, the hint text becomes the network message and the current list is left
        // untouched.
        if (!NetUtils.isNetworkConnected(getActivity())) {
            tv_no_music.setText(R.string.network_unavailable);
            tv_no_music.setVisibility(View.VISIBLE);
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("m", "film");
        map.put("c", "api");
        map.put("a", "getOnlineMusicList");
        map.put("APPVer", PhoneInfo.getAppVersion(getActivity()));
        map.put("APPOS", PhoneInfo.OS_VERSION);
        map.put("token", UserInfoUtils.getToken(getActivity()));
        map.put("currentUserId", AppConstant.currentUserId);
        map.put("keyword", keyword);
        IssRequest1 request = new IssRequest1(new Request1() {
            @Override
            public void requestCompleted(String json) {
                // The reply can arrive after the fragment has been detached, when getActivity and
                // getString are no longer usable, so it is dropped.
                if (!isAdded()) {
                    return;
                }
                OnlineMusicListBean bean = new IssJsonToBean<OnlineMusicListBean>().parseToBean(json, OnlineMusicListBean.class);
                if (bean == null) {
                    ToastAlone.showToast(getActivity(), getString(R.string.request_internet_exception), Toast.LENGTH_SHORT);
                } else if (bean.result == 1) {
                    musicList.clear();
                    if (bean.musicList != null) {
                        musicList.addAll(bean.musicList);
                    }
                    // Reset because old positions point into the list that was just replaced.
                    selected = -1;
                    adapter.notifyDataSetChanged();
                    // Restores the no-music text, which an earlier offline attempt may have
                    // replaced with the network message.
                    tv_no_music.setText(R.string.music_none);
                    tv_no_music.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    ToastAlone.showToast(getActivity(), bean.message, Toast.LENGTH_SHORT);
                }
            }
        });
        new RequestAsync(request, null, false).execute(map);
    }

    @Override
    protected void bindRow(View row, int position) {
        MusicBean music = musicList.get(position);
        // No length is passed, so the length column is hidden on online rows.
        showRow(row, music.musicName, music.singer, null);
    }
}
