/*
 * Lists the user's films with swipe-to-delete rows. Each row's front layer follows a horizontal
 * drag and comes to rest either closed at 0 or open at minus a quarter of dmw, which uncovers a
 * delete button of that same width. openPositions records which rows are open so getView can
 * restore them on recycled views, and shownViews collects every front layer bound so far so that
 * closeAllItems can slide them all back. A tap that is not a swipe closes any open rows, or, if
 * none are open, starts the film's detail page. Delete marks the film deleted in the database on a
 * background task and, on success, posts RefreshFilmEvent.
 */
package cn.com.quanefen.tomato.ui.film.film_list.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.events.RefreshFilmEvent;
import cn.com.quanefen.tomato.ui.common.views.ScaleAnimImageView;
import cn.com.quanefen.tomato.ui.common.views.swipe.util.Attributes;
import cn.com.quanefen.tomato.ui.film.film_detail.activity.FilmDetailActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import com.bumptech.glide.Glide;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 我的影片列表：左滑一行露出删除，点击一行进入影片详情
 */
public class FilmAdapter extends BaseAdapter {
    private Context mContext;
    private int dmw, dmh;
    private ArrayList<FilmBean> list = new ArrayList<FilmBean>();
    /**
     * In Single mode, opening a row closes all others first; any other mode lets several rows stay
     * open.
     */
    private Attributes.Mode mode = Attributes.Mode.Single;
    /**
     * Positions of rows that are open; cleared in setData because the same positions then point at
     * different films.
     */
    private HashSet<Integer> openPositions = new HashSet<Integer>();
    /**
     * Every front view bound so far; recycled views are added again, but the set keeps one entry
     * per view.
     */
    private HashSet<View> shownViews = new HashSet<View>();

    public FilmAdapter(Context context, int dmw, int dmh) {
        this.mContext = context;
        this.dmw = dmw;
        this.dmh = dmh;
    }

    public void setData(ArrayList<FilmBean> list) {
        // The incoming list is copied, so the caller's later edits do not reach the adapter until
        // setData runs again; null gives an empty list.
        this.list = list != null ? new ArrayList<FilmBean>(list) : new ArrayList<FilmBean>();
        openPositions.clear();
        notifyDataSetChanged();
    }

    public void setMode(Attributes.Mode mode) {
        this.mode = mode;
    }

    public void closeAllItems() {
        openPositions.clear();
        for (View front : shownViews) {
            // Animated over 200 ms; closeAllItemsNoSmooth makes the same change instantly.
            front.animate().translationX(0).setDuration(200);
        }
    }

    public void closeAllItemsNoSmooth() {
        openPositions.clear();
        for (View front : shownViews) {
            front.setTranslationX(0);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_film, null);
            ScaleAnimImageView iv = (ScaleAnimImageView) convertView.findViewById(R.id.iv_image);
            // Thumbnail is a third of dmw wide and 16:9 high, since dmw*9/48 equals (dmw/3)*9/16;
            // e.g. 1080 gives 360×202.
            iv.setLayoutParams(new RelativeLayout.LayoutParams(dmw / 3, dmw * 9 / 48));
            // Delete button width matches the open offset dmw/4, so an open row uncovers exactly
            // the button.
            convertView.findViewById(R.id.tv_delete).getLayoutParams().width = dmw / 4;
        }
        final FilmBean film = list.get(position);
        final View front = convertView.findViewById(R.id.root_scale_anim_layout);
        final TextView tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
        ScaleAnimImageView iv_image = (ScaleAnimImageView) convertView.findViewById(R.id.iv_image);
        ((TextView) convertView.findViewById(R.id.tv_film_name)).setText(film.filmName);
        ((TextView) convertView.findViewById(R.id.tv_film_time)).setText(TimeUtils.getDate(film.filmMakeTime));
        // Cover URL is built from the storage base, the film's userId and its filmId; the
        // placeholder colour is also shown on a load error.
        Glide.with(mContext).load(AppConstant.STORAGE_URL + film.userId + "/filmElement/" + film.filmId + ".jpg")
                .placeholder(R.color.bg_1f2532).error(R.color.bg_1f2532).into(iv_image);
        shownViews.add(front);
        // Recycled views keep their old translation, so it is set from openPositions on every
        // bind.
        front.setTranslationX(openPositions.contains(position) ? -dmw / 4 : 0);
        // A fresh listener on each bind ties this view to the current position and film.
        front.setOnTouchListener(new SwipeTouchListener(position, film));
        tv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows close before the delete starts, so none stays slid open after the list
                // reloads.
                closeAllItems();
                new DeleteFilmTask().execute(film.filmId);
            }
        });
        return convertView;
    }

    /** 行的前景跟随手指左右滑动，松手时按滑过的距离打开或关闭 */
    private class SwipeTouchListener implements View.OnTouchListener {
        private final int position;
        private final FilmBean film;
        private float downX, startTranslation;
        private boolean swiping;

        SwipeTouchListener(int position, FilmBean film) {
            this.position = position;
            this.film = film;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The same dmw/4 offset used by open, getView and the delete button width.
            int openWidth = dmw / 4;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    startTranslation = v.getTranslationX();
                    swiping = false;
                    // Claiming the down event makes the rest of the gesture come to this listener,
                    // and plain taps are handled on ACTION_UP below.
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    // A drag counts as a swipe only after 20 raw pixels of horizontal travel. From
                    // then on the parent is told not to intercept, so the list does not scroll
                    // during the swipe.
                    if (!swiping && Math.abs(dx) > 20) {
                        swiping = true;
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    if (swiping) {
                        // Translation is clamped to [-openWidth, 0]; e.g. with openWidth 270 and a
                        // start of 0, dx -400 gives -270 and dx +50 gives 0.
                        v.setTranslationX(Math.max(-openWidth, Math.min(0, startTranslation + dx)));
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (swiping) {
                        // Snaps open when dragged past half the open width; e.g. with 270, any
                        // translation below -135 opens.
                        if (v.getTranslationX() < -openWidth / 2) open(v);
                        else close(v);
                    } else if (!openPositions.isEmpty()) {
                        // A tap while any row is open only closes rows, so that tap does not also
                        // start the detail page.
                        closeAllItems();
                    } else {
                        Intent intent = new Intent(mContext, FilmDetailActivity.class);
                        intent.putExtra("filmId", film.filmId);
                        intent.putExtra("isFromSquare", false);
                        mContext.startActivity(intent);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture opens only if a swipe had already passed halfway;
                    // otherwise the row closes.
                    if (swiping && v.getTranslationX() < -openWidth / 2) open(v);
                    else close(v);
                    return true;
            }
            // Other actions are left unconsumed.
            return false;
        }

        private void open(View v) {
            if (mode == Attributes.Mode.Single) closeAllItems();
            openPositions.add(position);
            v.animate().translationX(-dmw / 4).setDuration(200);
        }

        private void close(View v) {
            openPositions.remove(position);
            v.animate().translationX(0).setDuration(200);
        }
    }

    private class DeleteFilmTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            // Runs off the main thread; onPostExecute counts any result above -1 as success.
            return DBUtil.updateFilmIsDeleted(mContext, params[0]);
        }

        @Override
        protected void onPostExecute(Integer result) {
            Toast.makeText(mContext, mContext.getString(result > -1 ? R.string.delete_film_success : R.string.delete_film_failed),
                    Toast.LENGTH_SHORT).show();
            // The adapter's list is not edited here; the row only goes away when setData is called
            // with a reloaded list.
            if (result > -1) EventBus.getDefault().post(new RefreshFilmEvent());
        }
    }
}
