/*
 * Backs a square-cell grid of local photos and videos. setData swaps in the list, with null
 * becoming empty. getView sizes each newly inflated cell from the width dmw and the column count,
 * loads the file with Glide, shows a rounded seconds label only for mp4 items, and shows the
 * select mark from isSelect. getList hands out the live list, so a caller that flips isSelect on
 * its beans must call notifyDataSetChanged to see the marks change.
 */
package cn.com.quanefen.tomato.ui.film.film_edit.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地照片、视频的缩略图网格；视频显示时长，已选的素材带选中标记
 */
public class FilmLocalElementSelectAdapter extends BaseAdapter {
    private Context mContext;
    private int dmw, dmh;
    /**
     * Starts empty, so getCount is 0 before setData is called.
     */
    private ArrayList<FilmElementBean> list = new ArrayList<FilmElementBean>();

    public FilmLocalElementSelectAdapter(Context context, int dmw, int dmh) {
        this.mContext = context;
        this.dmw = dmw;
        this.dmh = dmh;
    }

    public ArrayList<FilmElementBean> getList() {
        return list;
    }

    public void setData(ArrayList<FilmElementBean> list) {
        // Null is replaced by an empty list so getCount and getView always have a list; a non-null
        // list is kept by reference, so the caller's later edits show on the next redraw.
        this.list = list != null ? list : new ArrayList<FilmElementBean>();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_film_local_element_select, null);
            // Cell side is dmw divided by the grid's column count, with at least one column; e.g.
            // dmw 1080 with 4 columns gives 270×270. This is done only on inflate because recycled
            // views keep their params.
            int size = dmw / Math.max(1, ((GridView) parent).getNumColumns());
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        FilmElementBean bean = list.get(position);
        ImageView iv_element = (ImageView) convertView.findViewById(R.id.iv_element);
        TextView tv_video_length = (TextView) convertView.findViewById(R.id.tv_video_length);
        Glide.with(mContext).load(new File(bean.originalFilePath)).centerCrop()
                .placeholder(R.color.bg_1f2532).into(iv_element);
        if ("mp4".equals(bean.mediaType)) {
            // mediaLength is parsed as a decimal and rounded to whole seconds, e.g. "12.6" shows
            // as "13s".
            tv_video_length.setText(Math.round(Double.parseDouble(bean.mediaLength)) + "s");
            tv_video_length.setVisibility(View.VISIBLE);
        } else {
            tv_video_length.setVisibility(View.GONE);
        }
        // Set in both directions on every bind, since a recycled cell may still carry the previous
        // item's mark.
        convertView.findViewById(R.id.v_select).setVisibility(bean.isSelect ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
