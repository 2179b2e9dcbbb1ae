/*
 * Shared base for the music picker pages: a single-choice ListView whose rows subclasses fill
 * through bindRow, with a check mark on the row at index selected. A subclass calls addMusicView
 * during its view setup and fills musicList. adapter must be set before the first click, because
 * the click handler redraws through it. Each click records the position, redraws, and then passes
 * the position to onMusicSelected, with again true when that row was already chosen.
 */
package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.ui.common.base.BaseFragment;
import cn.com.quanefen.tomato.utils.string.StringUtils;

import java.util.ArrayList;

/**
 * 选音乐各页（推荐、本地、网络）的共同部分：单选的音乐列表，再点一次已选的音乐即确认并进入下一步
 */
public abstract class FilmMusicListFragment<T> extends BaseFragment {

    protected ListView lv_music;
    protected TextView tv_no_music;
    protected MusicAdapter adapter;

    protected ArrayList<T> musicList = new ArrayList<T>();
    /**
     * -1 means nothing is chosen; otherwise it is an index into musicList.
     */
    protected int selected = -1;

    /** 选中了第position条；again: 点的是已选的那条 */
    protected abstract void onMusicSelected(int position, boolean again);

    /** 填第position行（用showRow） */
    protected abstract void bindRow(View row, int position);

    /** 放入页面布局，找到列表和“没有音乐”的提示 */
    protected void addMusicView(int layoutId) {
        // getView() is read right after addView, so the fragment's root view must already exist
        // when this runs.
        addView(LayoutInflater.from(getActivity()).inflate(layoutId, null));
        lv_music = (ListView) getView().findViewById(R.id.lv_music);
        tv_no_music = (TextView) getView().findViewById(R.id.tv_no_music);
    }

    @Override
    protected void setListener() {
        lv_music.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A second tap on the chosen music confirms it and goes on.
                boolean again = position == selected;
                // Updated before the redraw so the check mark moves to the tapped row at once.
                selected = position;
                adapter.notifyDataSetChanged();
                onMusicSelected(position, again);
            }
        });
    }

    /** 一行音乐，不带分段标题；length为null时不显示时长 */
    protected static void showRow(View row, String name, String singer, String length) {
        // The section header is hidden on every row bound through this method.
        row.findViewById(R.id.tv_section).setVisibility(View.GONE);
        ((TextView) row.findViewById(R.id.tv_music_name)).setText(name);
        ((TextView) row.findViewById(R.id.tv_music_singer)).setText(singer);
        TextView tv_music_length = (TextView) row.findViewById(R.id.tv_music_length);
        if (length != null) {
            tv_music_length.setText(length);
        } else {
            tv_music_length.setVisibility(View.GONE);
        }
    }

    /** 以秒计的时长显示为 分:秒（有小时时 时:分:秒） */
    protected static String lengthText(String seconds) {
        // The seconds string is parsed as a whole number and turned into milliseconds, e.g. "125"
        // becomes 125000 for generateTime.
        return StringUtils.generateTime(Long.parseLong(seconds) * 1000);
    }

    protected class MusicAdapter extends BaseAdapter {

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
            bindRow(convertView, position);
            convertView.findViewById(R.id.iv_music_check)
                    .setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
