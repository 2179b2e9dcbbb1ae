package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmMusicBySearchBean;
import cn.com.quanefen.tomato.model.bean.MusicBean;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.task.async.RequestAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.base.BaseFragment;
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
public class FilmMusicNetFragment extends BaseFragment {

    private EditText et_search;
    private Button btn_search;
    private ListView lv_music;
    private TextView tv_no_music;
    private MusicAdapter adapter;

    private ArrayList<MusicBean> musicList = new ArrayList<MusicBean>();
    private int selected = -1;

    /** 服务器返回的线上音乐列表 */
    static class OnlineMusicListBean {
        int result;
        String message;
        ArrayList<MusicBean> musicList;
    }

    /**
     * 显示搜索列表。FilmMusicActivity calls it on every tap of the tab, the first time before
     * this fragment has a view; initData then does the first load.
     */
    public void showSearchList() {
        if (lv_music == null) {
            return;
        }
        if (musicList.size() == 0) {
            searchMusic(et_search.getText().toString().trim());
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewId() {
        addView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_film_music_net, null));
        et_search = (EditText) getView().findViewById(R.id.et_search);
        btn_search = (Button) getView().findViewById(R.id.btn_search);
        lv_music = (ListView) getView().findViewById(R.id.lv_music);
        tv_no_music = (TextView) getView().findViewById(R.id.tv_no_music);
    }

    @Override
    protected void initData() {
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);
        searchMusic("");
    }

    @Override
    protected void setListener() {
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ADSoftInputUtils.hide(getActivity());
                searchMusic(et_search.getText().toString().trim());
            }
        });
        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on the chosen music confirms it and goes on.
                boolean again = position == selected;
                selected = position;
                adapter.notifyDataSetChanged();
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
                event.autoGoToNextStep = again;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * film/api/getOnlineMusicList with keyword ("" for the whole list)
     */
    private void searchMusic(String keyword) {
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
                    selected = -1;
                    adapter.notifyDataSetChanged();
                    tv_no_music.setText(R.string.s2_music_none);
                    tv_no_music.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    ToastAlone.showToast(getActivity(), bean.message, Toast.LENGTH_SHORT);
                }
            }
        });
        new RequestAsync(request, null, false).execute(map);
    }

    private class MusicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return musicList.size();
        }

        @Override
        public Object getItem(int position) {
            return musicList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_film_music, parent, false);
            }
            MusicBean music = musicList.get(position);
            convertView.findViewById(R.id.tv_section).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.tv_music_name)).setText(music.musicName);
            ((TextView) convertView.findViewById(R.id.tv_music_singer)).setText(music.singer);
            convertView.findViewById(R.id.tv_music_length).setVisibility(View.GONE);
            ((ImageView) convertView.findViewById(R.id.iv_music_check))
                    .setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
