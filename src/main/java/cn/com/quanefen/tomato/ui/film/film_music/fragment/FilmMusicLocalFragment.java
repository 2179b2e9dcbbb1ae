package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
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
import cn.com.quanefen.tomato.model.events.FilmLocalMusicSelectEvent;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.ui.common.base.BaseFragment;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.string.StringUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 本地音乐：手机里的音乐（MediaStore）
 */
public class FilmMusicLocalFragment extends BaseFragment {

    private ListView lv_music;
    private TextView tv_no_music;
    private MusicAdapter adapter;

    private ArrayList<FilmMusicBean> musicList = new ArrayList<FilmMusicBean>();
    private int selected = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 用户选择了已存的同名音乐：列表里换成已存的那条，以后再选就直接用它
     */
    public void onEventMainThread(FilmLocalMusicSelectEvent event) {
        if (selected >= 0) {
            musicList.set(selected, event.filmMusicBean);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewId() {
        addView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_film_music_local, null));
        lv_music = (ListView) getView().findViewById(R.id.lv_music);
        tv_no_music = (TextView) getView().findViewById(R.id.tv_no_music);
    }

    @Override
    protected void initData() {
        loadLocalMusic();
        tv_no_music.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);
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
                FilmMusicSelectEvent event = new FilmMusicSelectEvent();
                event.type = 4;
                event.filmMusicBean = musicList.get(position);
                event.autoGoToNextStep = again;
                EventBus.getDefault().post(event);
            }
        });
    }

    /**
     * Each audio file becomes a new music row with index 1, so that FilmMusicActivity looks for a
     * stored twin before inserting it; localUpdateId 1 makes SyncService upload the file.
     */
    private void loadLocalMusic() {
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(4);
            FilmMusicBean bean = new FilmMusicBean();
            bean.filmMusicId = UUID.randomUUID().toString();
            bean.userId = AppConstant.currentUserId;
            bean.filmMusicName = cursor.getString(0);
            bean.filmMusicNamePinYin = bean.filmMusicName;
            bean.filmMusicSinger = cursor.getString(1);
            bean.filmMusicAlbum = cursor.getString(2);
            bean.filmMusicLength = String.valueOf(cursor.getLong(3) / 1000);
            bean.filmMusicType = path.substring(path.lastIndexOf('.') + 1);
            bean.originalFilePath = path;
            bean.localUpdateId = 1;
            bean.index = 1;
            musicList.add(bean);
        }
        cursor.close();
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
            convertView.findViewById(R.id.tv_section).setVisibility(View.GONE);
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
