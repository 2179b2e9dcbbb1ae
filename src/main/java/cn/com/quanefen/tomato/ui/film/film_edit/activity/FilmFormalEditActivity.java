/*
 * Chooses the body elements of the film held in AppConstant.filmBean, whose element list is the
 * opening elements followed by the body ones. initData splits off the body part, caps how many
 * elements fit, and scans all local photos and videos in the background. Tapping a local item runs
 * AddElementTask to turn it into a stored element. Tapping a selected cell, or an already selected
 * local item, removes it again. pickedFrom links each element picked here to its local entry so
 * the selected flag can be cleared. Next and back both write opening plus body back into filmBean
 * and save the draft; next also validates and opens the overview.
 */
package cn.com.quanefen.tomato.ui.film.film_edit.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.ElementBucketBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.events.CloseAllMakeFilmProgressActivityEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmDraftEvent;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.ui.common.base.TitleActivity;
import cn.com.quanefen.tomato.ui.film.film_crop.activity.FilmCropPhotoActivity;
import cn.com.quanefen.tomato.ui.film.film_crop.activity.FilmCropVideoActivity;
import cn.com.quanefen.tomato.ui.film.film_edit.adapter.FilmLocalElementSelectAdapter;
import cn.com.quanefen.tomato.ui.film.film_overview.activity.FilmOverviewActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.encrypt.Md5Util;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.media.MediaStoreUtils;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.UUID;

/**
 * 正片编辑：从本地照片、视频里选出模板时长容得下的素材，保存草稿后进入预览
 */
public class FilmFormalEditActivity extends TitleActivity implements View.OnClickListener {
    /** 同步服务只接受16秒以内的视频 */
    private static final long MAX_VIDEO_MS = 16000;

    private GridView gv_selected, gv_local;
    private TextView tv_formal_count;
    private FilmLocalElementSelectAdapter selectedAdapter, localAdapter;
    /**
     * Holds the same element objects as filmBean, not copies, until saveElements builds a new list
     * from it.
     */
    private ArrayList<FilmElementBean> formalList = new ArrayList<FilmElementBean>();
    /** 本次选入的素材 -> 它来自的本地条目 */
    private IdentityHashMap<FilmElementBean, FilmElementBean> pickedFrom = new IdentityHashMap<FilmElementBean, FilmElementBean>();
    /**
     * Integer.MAX_VALUE stands for no limit and switches the counter text to its uncapped form.
     */
    private int maxCount;
    private String makeFilmMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppGlobal.CRASH_HANDLER.init(this);
        AppLication.addActivity(this);
        // Registered here and unregistered in onDestroy, so the close-all event can finish this
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void findViewId() {
        addView(View.inflate(this, R.layout.activity_film_formal_edit, null));
        gv_selected = (GridView) findViewById(R.id.gv_selected);
        gv_local = (GridView) findViewById(R.id.gv_local);
        tv_formal_count = (TextView) findViewById(R.id.tv_formal_count);
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.formal_edit_title));
        tvRight.setText(getString(R.string.res_next));
    }

    @Override
    protected void initData() {
        // Without a film in progress there is nothing to edit, so the screen closes at once.
        if (AppConstant.filmBean == null) {
            finish();
            return;
        }
        makeFilmMode = getIntent().getStringExtra("make_film_mode");
        if (AppConstant.filmBean.filmElementBeans == null) {
            AppConstant.filmBean.filmElementBeans = new ArrayList<FilmElementBean>();
        }
        ArrayList<FilmElementBean> all = AppConstant.filmBean.filmElementBeans;
        // Body elements follow the first filmOpeningElementCount entries. For example, a count of
        // 2 with 5 elements puts indices 2 to 4 here.
        for (int i = AppConstant.filmBean.filmOpeningElementCount; i < all.size(); i++) {
            formalList.add(all.get(i));
        }
        // 按模板时间轴和音乐长度能放下的素材个数；算不出时不限
        maxCount = AppConstant.filmBean.getMaxElementsize(this, formalList);
        if (maxCount <= 0) maxCount = Integer.MAX_VALUE;
        selectedAdapter = new FilmLocalElementSelectAdapter(this, dmw, dmh);
        selectedAdapter.setData(formalList);
        gv_selected.setAdapter(selectedAdapter);
        localAdapter = new FilmLocalElementSelectAdapter(this, dmw, dmh);
        gv_local.setAdapter(localAdapter);
        showCount();
        // The local grid stays empty until the background scan finishes.
        new MediaStoreTask().execute();
    }

    @Override
    protected void setListener() {
        rvLeft.setOnClickListener(this);
        rvRight.setOnClickListener(this);
        gv_selected.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a selected cell removes it, whether it was picked here or came from the
                // draft.
                removeElement(formalList.get(position));
            }
        });
        gv_local.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FilmElementBean local = localAdapter.getList().get(position);
                // A selected local item is unselected by finding the element picked from it. Draft
                // elements have no pickedFrom entry, so they are never found this way.
                if (local.isSelect) {
                    for (FilmElementBean element : formalList) {
                        // Compares references to match the identity-keyed map, so the element must
                        // be the very object the local item was added as.
                        if (pickedFrom.get(element) == local) {
                            removeElement(element);
                            break;
                        }
                    }
                } else if (formalList.size() >= maxCount) {
                    DialogUtils.showDialog(FilmFormalEditActivity.this, String.format(getString(R.string.formal_edit_max), maxCount));
                } else {
                    // The local item is marked selected only after the task has stored the
                    // element.
                    new AddElementTask(local).execute();
                }
            }
        });
    }

    private void removeElement(FilmElementBean element) {
        formalList.remove(element);
        // pickedFrom.remove returns null for draft elements, which have no local item to unmark.
        FilmElementBean local = pickedFrom.remove(element);
        if (local != null) local.isSelect = false;
        refresh();
    }

    private void refresh() {
        selectedAdapter.notifyDataSetChanged();
        localAdapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        tv_formal_count.setText(maxCount == Integer.MAX_VALUE
                ? String.format(getString(R.string.formal_edit_count_free), formalList.size())
                : String.format(getString(R.string.formal_edit_count), formalList.size(), maxCount));
    }

    @Override
    public void onClick(View v) {
        if (v == rvLeft) {
            backAction();
        } else if (v == rvRight) {
            // An empty body is refused before anything is saved.
            if (formalList.isEmpty()) {
                DialogUtils.showDialog(this, getString(R.string.formal_edit_empty));
                return;
            }
            // The selection is written into filmBean before the validity check. If the check
            // fails, the new list stays there, but no draft is saved and no screen opens.
            saveElements();
            if (!AppGlobal.isCheckFormalValid(this)) {
                DialogUtils.showDialog(this, getString(R.string.formal_edit_invalid));
                return;
            }
            saveFilmStatus();
            Intent intent = new Intent(this, FilmOverviewActivity.class);
            intent.putExtra("make_film_mode", makeFilmMode);
            // SINGLE_TOP reuses the overview screen if it is already on top, instead of stacking a
            // second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /** 影片素材 = 片头 + 正片 */
    private void saveElements() {
        ArrayList<FilmElementBean> all = new ArrayList<FilmElementBean>();
        ArrayList<FilmElementBean> old = AppConstant.filmBean.filmElementBeans;
        // Keeps at most filmOpeningElementCount opening entries, or fewer if the old list is
        // shorter. For example, a count of 3 over a 2-entry list keeps both, then the body is
        // appended.
        for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount && i < old.size(); i++) {
            all.add(old.get(i));
        }
        all.addAll(formalList);
        // Replaces the list object, so lists handed out earlier no longer follow filmBean.
        AppConstant.filmBean.filmElementBeans = all;
    }

    private void saveFilmStatus() {
        // Only an unfinished film (isFinished 0) is stored as a draft; a finished one is left as
        // it is.
        if (AppConstant.filmBean.isFinished == 0) {
            AppConstant.filmBean.addFilm(this);
            EventBus.getDefault().post(new RefreshFilmDraftEvent());
            EventBus.getDefault().post(new RefreshFilmEvent());
            // If a sync is already running, needRestartSync is set instead of starting the service
            // a second time.
            if (!AppConstant.isServiceSyncing) {
                startService(AppConstant.getSyncServiceIntent(this));
            } else {
                AppConstant.needRestartSync = true;
            }
        }
    }

    private void backAction() {
        // Back keeps the current selection without validating it.
        saveElements();
        saveFilmStatus();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backAction();
            // Returning true skips the default back handling, since backAction already saves and
            // finishes.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * EventBus calls this on the main thread when the close-all event for the film-making flow is
     * posted.
     */
    public void onEventMainThread(CloseAllMakeFilmProgressActivityEvent event) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        AppLication.removeActivity(this);
    }

    /** 所有相册的照片和视频 */
    private class MediaStoreTask extends AsyncTask<Void, Void, ArrayList<FilmElementBean>> {
        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected ArrayList<FilmElementBean> doInBackground(Void... params) {
            MediaStoreUtils msu = new MediaStoreUtils();
            ArrayList<FilmElementBean> list = new ArrayList<FilmElementBean>();
            // Album buckets are read with type 1 and video buckets with type 2, so all photos come
            // before all videos in the grid.
            for (ElementBucketBean bucket : msu.getSystemAlbum(FilmFormalEditActivity.this)) {
                list.addAll(msu.getElements(FilmFormalEditActivity.this, bucket.bucket_id, 1));
            }
            for (ElementBucketBean bucket : msu.getSystemVideo(FilmFormalEditActivity.this)) {
                list.addAll(msu.getElements(FilmFormalEditActivity.this, bucket.bucket_id, 2));
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<FilmElementBean> result) {
            dismissProgressDialog();
            localAdapter.setData(result);
            localAdapter.notifyDataSetChanged();
        }
    }

    /** 选入一个本地素材：照片按MD5复用已有素材，视频截取前16秒，生成上传用的文件并入库 */
    private class AddElementTask extends AsyncTask<Void, Void, FilmElementBean> {
        private final FilmElementBean local;

        AddElementTask(FilmElementBean local) {
            this.local = local;
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        @Override
        protected FilmElementBean doInBackground(Void... params) {
            // Fields are set on a clone, leaving the local list entry's own fields as they were.
            FilmElementBean element = local.clone();
            if ("jpg".equals(local.mediaType)) {
                String md5 = Md5Util.getFileMD5(new File(local.originalFilePath));
                // A photo whose MD5 matches one of the current user's stored elements reuses that
                // element and its id, pointed at this file. An empty MD5 skips the lookup and
                // makes a new element.
                FilmElementBean stored = TextUtils.isEmpty(md5) ? null
                        : DBUtil.getFilmElementBeanByMD5(FilmFormalEditActivity.this, md5, AppConstant.currentUserId);
                if (stored != null) {
                    element = stored;
                    element.originalFilePath = local.originalFilePath;
                } else {
                    element.filmElementId = UUID.randomUUID().toString();
                }
                element.mediaOriginalFile = md5;
                return FilmCropPhotoActivity.savePhotoElement(FilmFormalEditActivity.this, element) ? element : null;
            }
            element.filmElementId = UUID.randomUUID().toString();
            element.mediaOriginalFile = "NONE";
            // Every item that is not "jpg" takes this video path, keeping at most the first 16 s.
            // For example, a 42.5 s video gives 16000 ms and a 9.2 s one gives 9200 ms.
            long duration = Math.min(MAX_VIDEO_MS, (long) (Double.parseDouble(local.mediaLength) * 1000));
            return FilmCropVideoActivity.saveVideoElement(FilmFormalEditActivity.this, element, 0, duration) ? element : null;
        }

        @Override
        protected void onPostExecute(FilmElementBean element) {
            dismissProgressDialog();
            if (element == null) {
                // The message follows the local item's type: "mp4" gets the video text, and
                // anything else gets the photo text.
                showToast(getString("mp4".equals(local.mediaType) ? R.string.invalid_video_text : R.string.invalid_photo_text));
                return;
            }
            // Marking, adding and linking happen together so that removeElement can undo all
            // three.
            local.isSelect = true;
            formalList.add(element);
            pickedFrom.put(element, local);
            refresh();
        }
    }
}
