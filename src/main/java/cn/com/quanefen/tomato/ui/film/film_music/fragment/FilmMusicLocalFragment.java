/*
 * Fills the local music page from the device's MediaStore audio entries, keeping only those
 * flagged as music and ordering them by title. initData turns each entry into a new FilmMusicBean,
 * and a tap posts a FilmMusicSelectEvent of type 4 carrying that bean. The fragment stays
 * registered on EventBus from onCreate to onDestroy, so a FilmLocalMusicSelectEvent can replace
 * the chosen row with another bean.
 */
package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.events.FilmLocalMusicSelectEvent;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.UUID;

/**
 * 本地音乐：手机里的音乐（MediaStore）
 */
public class FilmMusicLocalFragment extends FilmMusicListFragment<FilmMusicBean> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy.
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
        // Ignored when nothing is selected; otherwise the bean at the selected index is swapped,
        // so a later tap on that row sends the new bean.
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
        addMusicView(R.layout.fragment_film_music_local);
    }

    @Override
    protected void initData() {
        loadLocalMusic();
        // Decided once, right after loading; this page does not reload the list later.
        tv_no_music.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);
    }

    @Override
    protected void onMusicSelected(int position, boolean again) {
        FilmMusicSelectEvent event = new FilmMusicSelectEvent();
        // 4 is the type this local page sends; the net page sends 2 or 3.
        event.type = 4;
        event.filmMusicBean = musicList.get(position);
        event.autoGoToNextStep = again;
        EventBus.getDefault().post(event);
    }

    /**
     * Each audio file becomes a new music row with index 1, so that FilmMusicActivity looks for a
     * stored twin before inserting it; localUpdateId 1 makes SyncService upload the file.
     */
    private void loadLocalMusic() {
        // The column order here fixes the cursor indexes 0 to 4 read in the loop.
        String[] projection = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA};
        // The selection IS_MUSIC != "0" keeps only audio flagged as music, sorted by title.
        Cursor cursor = getActivity().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + "!=?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE);
        // A null cursor leaves musicList empty, so initData then shows the no-music hint.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String path = cursor.getString(4);
            FilmMusicBean bean = new FilmMusicBean();
            // A fresh random id on every load, so the same file gets a different id each time the
            // page is built.
            bean.filmMusicId = UUID.randomUUID().toString();
            bean.userId = AppConstant.currentUserId;
            bean.filmMusicName = cursor.getString(0);
            // The pinyin field receives the plain title unchanged.
            bean.filmMusicNamePinYin = bean.filmMusicName;
            bean.filmMusicSinger = cursor.getString(1);
            bean.filmMusicAlbum = cursor.getString(2);
            // DURATION is in milliseconds, and integer division keeps whole seconds; e.g. 215900
            // becomes "215".
            bean.filmMusicLength = String.valueOf(cursor.getLong(3) / 1000);
            // The extension is taken after the last dot, e.g. "/x/song.mp3" gives "mp3"; with no
            // dot, lastIndexOf returns -1 and the whole path is used.
            bean.filmMusicType = path.substring(path.lastIndexOf('.') + 1);
            bean.originalFilePath = path;
            bean.localUpdateId = 1;
            bean.index = 1;
            musicList.add(bean);
        }
        // Closed once every row has been copied into beans.
        cursor.close();
    }

    @Override
    protected void bindRow(View row, int position) {
        FilmMusicBean bean = musicList.get(position);
        // Goes through lengthText, so filmMusicLength must hold whole seconds as text.
        showRow(row, bean.filmMusicName, bean.filmMusicSinger, lengthText(bean.filmMusicLength));
    }
}
