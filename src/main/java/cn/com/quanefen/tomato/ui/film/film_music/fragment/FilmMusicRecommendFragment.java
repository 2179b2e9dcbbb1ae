package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.ui.common.base.BaseFragment;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.string.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 推荐音乐：所选模板的音乐，按分类分段显示
 */
public class FilmMusicRecommendFragment extends BaseFragment {

    private ListView lv_music;
    private TextView tv_no_music;
    private MusicAdapter adapter;

    private ArrayList<FilmMusicBean> musicList = new ArrayList<FilmMusicBean>();
    private ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
    private ArrayList<String> sectionLetters = new ArrayList<String>();
    private int selected = -1;

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewId() {
        addView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_film_music_recommend, null));
        lv_music = (ListView) getView().findViewById(R.id.lv_music);
        tv_no_music = (TextView) getView().findViewById(R.id.tv_no_music);
    }

    @Override
    protected void initData() {
        // FilmTemplateActivity hands the chosen template to FilmMusicActivity as this extra.
        FilmTemplateBean template = (FilmTemplateBean) getActivity().getIntent().getSerializableExtra("filmTemplateBean");
        if (template != null) {
            template.getMusicList(getActivity(), musicList, sectionIndices, sectionLetters);
        }
        tv_no_music.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);

        // 默认选中影片当前的音乐，并告诉界面
        if (AppConstant.filmBean != null) {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).filmMusicId.equals(AppConstant.filmBean.filmMusicId)) {
                    selected = i;
                    postSelect(false);
                    lv_music.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void setListener() {
        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on the chosen music confirms it and goes on.
                boolean again = position == selected;
                selected = position;
                adapter.notifyDataSetChanged();
                postSelect(again);
            }
        });
    }

    private void postSelect(boolean autoGoToNextStep) {
        FilmMusicSelectEvent event = new FilmMusicSelectEvent();
        event.type = 1;
        event.filmMusicBean = musicList.get(selected);
        event.autoGoToNextStep = autoGoToNextStep;
        EventBus.getDefault().post(event);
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
            FilmMusicBean bean = musicList.get(position);
            TextView tv_section = (TextView) convertView.findViewById(R.id.tv_section);
            int section = sectionIndices.indexOf(position);
            if (section >= 0) {
                tv_section.setText(sectionLetters.get(section));
                tv_section.setVisibility(View.VISIBLE);
            } else {
                tv_section.setVisibility(View.GONE);
            }
            ((TextView) convertView.findViewById(R.id.tv_music_name)).setText(bean.filmMusicName);
            ((TextView) convertView.findViewById(R.id.tv_music_singer)).setText(bean.filmMusicSinger);
            ((TextView) convertView.findViewById(R.id.tv_music_length)).setText(
                    StringUtils.generateTime(Long.parseLong(bean.filmMusicLength) * 1000));
            ((ImageView) convertView.findViewById(R.id.iv_music_check))
                    .setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
