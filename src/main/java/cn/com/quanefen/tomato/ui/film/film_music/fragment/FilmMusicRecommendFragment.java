/*
 * Lists the music of the template passed in the activity intent, grouped into labelled sections,
 * and preselects the music the current film already uses. initData asks the template to fill
 * musicList and two parallel lists, then builds the adapter. bindRow draws each row and adds a
 * section header only on rows whose position appears in sectionIndices. Choosing a row, including
 * the initial preselection, posts a FilmMusicSelectEvent with type 1 on the default EventBus.
 */
package cn.com.quanefen.tomato.ui.film.film_music.fragment;

import android.view.View;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmMusicBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.events.FilmMusicSelectEvent;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 推荐音乐：所选模板的音乐，按分类分段显示
 */
public class FilmMusicRecommendFragment extends FilmMusicListFragment<FilmMusicBean> {

    /**
     * Parallel to sectionLetters: entry k is the row position that shows sectionLetters entry k as
     * its header. getMusicList fills both lists.
     */
    private ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
    private ArrayList<String> sectionLetters = new ArrayList<String>();

    @Override
    protected void initView() {
    }

    @Override
    protected void findViewId() {
        addMusicView(R.layout.fragment_film_music_recommend);
    }

    @Override
    protected void initData() {
        // FilmTemplateActivity hands the chosen template to FilmMusicActivity as this extra.
        FilmTemplateBean template = (FilmTemplateBean) getActivity().getIntent().getSerializableExtra("filmTemplateBean");
        // Without the template extra the lists stay empty and only the empty-state text is shown.
        if (template != null) {
            template.getMusicList(getActivity(), musicList, sectionIndices, sectionLetters);
        }
        tv_no_music.setVisibility(musicList.size() == 0 ? View.VISIBLE : View.GONE);
        adapter = new MusicAdapter();
        lv_music.setAdapter(adapter);

        // 默认选中影片当前的音乐，并告诉界面
        if (AppConstant.filmBean != null) {
            // Linear scan by filmMusicId where the first match wins, so a duplicate id selects the
            // earliest row. With no match, selected keeps its inherited value and no event is
            // posted. again is false here, so the preselection does not ask for the next step.
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).filmMusicId.equals(AppConstant.filmBean.filmMusicId)) {
                    selected = i;
                    onMusicSelected(i, false);
                    lv_music.setSelection(i);
                    break;
                }
            }
        }
    }

    @Override
    protected void onMusicSelected(int position, boolean again) {
        FilmMusicSelectEvent event = new FilmMusicSelectEvent();
        event.type = 1;
        event.filmMusicBean = musicList.get(position);
        // autoGoToNextStep carries the caller's again flag, which is false for the preselection in
        // initData.
        event.autoGoToNextStep = again;
        EventBus.getDefault().post(event);
    }

    @Override
    protected void bindRow(View row, int position) {
        FilmMusicBean bean = musicList.get(position);
        showRow(row, bean.filmMusicName, bean.filmMusicSinger, lengthText(bean.filmMusicLength));
        // indexOf gives -1 when no section starts at this row. Example: sectionIndices [0, 4] and
        // sectionLetters ["A", "B"] put header "B" on row 4, while row 2 gets -1 and no header is
        // set here.
        int section = sectionIndices.indexOf(position);
        if (section >= 0) {
            TextView tv_section = (TextView) row.findViewById(R.id.tv_section);
            tv_section.setText(sectionLetters.get(section));
            tv_section.setVisibility(View.VISIBLE);
        }
    }
}
