/*
 * Backs a grid of opening-title slots drawn as 16:9 cells, each labelled with its 1-based
 * position. A text slot shows its first desc1 text or a placeholder string. A filled photo or
 * video slot loads the picture chosen by previewPath, and any other slot shows the empty-slot
 * hint. The list is shared with the caller, and every notifyDataSetChanged first hands the current
 * list to a hosting FilmOpeningEditActivity, so reordering the list and then notifying is what
 * passes the order on.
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
import cn.com.quanefen.tomato.ui.film.film_edit.activity.FilmOpeningEditActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

/**
 * 片头（晒头宝）格子：照片、视频显示剪裁后的画面，文字格显示文字，空格提示添加
 */
public class FilmOpeningElementSelectAdapter extends BaseAdapter {
    private Context mContext;
    private int dmw, dmh;
    /**
     * Held by reference and may be null, in which case getCount reports 0.
     */
    private ArrayList<FilmElementBean> list;

    public FilmOpeningElementSelectAdapter(Context context, ArrayList<FilmElementBean> list, int dmw, int dmh) {
        this.mContext = context;
        this.list = list;
        this.dmw = dmw;
        this.dmh = dmh;
    }

    public void setData(ArrayList<FilmElementBean> list) {
        this.list = list;
    }

    /** 拖动换位后（由编辑页调整列表顺序）把新顺序写回影片 */
    @Override
    public void notifyDataSetChanged() {
        // Only a FilmOpeningEditActivity host receives the list; in any other context the grid
        // just redraws.
        if (mContext instanceof FilmOpeningEditActivity && list != null) {
            ((FilmOpeningEditActivity) mContext).updateFilmTitlesElementBeans(list);
        }
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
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
            convertView = View.inflate(mContext, R.layout.item_film_opening_element_select, null);
            int w = dmw / Math.max(1, ((GridView) parent).getNumColumns());
            // Height is 9/16 of the cell width using integer division, e.g. dmw 1080 over 3
            // columns gives 360 wide and 360*9/16 = 202 high.
            convertView.setLayoutParams(new AbsListView.LayoutParams(w, w * 9 / 16));
        }
        FilmElementBean bean = list.get(position);
        ImageView iv_element = (ImageView) convertView.findViewById(R.id.iv_element);
        TextView tv_text = (TextView) convertView.findViewById(R.id.tv_text);
        ((TextView) convertView.findViewById(R.id.tv_index)).setText(String.valueOf(position + 1));
        if ("text".equals(bean.mediaType)) {
            // Cleared because a recycled cell may still show the previous slot's picture.
            iv_element.setImageDrawable(null);
            // Falls back to the placeholder text when the slot is not filled or has no desc1
            // entry.
            tv_text.setText(bean.isHaveFilmTitleElement && bean.desc1 != null && bean.desc1.size() > 0
                    ? bean.desc1.get(0).txt : mContext.getString(R.string.opening_slot_text));
        } else if (bean.isHaveFilmTitleElement) {
            // Blanked so that a recycled text slot's caption does not sit over the picture.
            tv_text.setText("");
            Glide.with(mContext).load(new File(previewPath(bean))).centerCrop()
                    .placeholder(R.color.bg_1f2532).into(iv_element);
        } else {
            iv_element.setImageDrawable(null);
            tv_text.setText(R.string.opening_slot_empty);
        }
        return convertView;
    }

    /** 优先用剪裁后的画面，其次视频截图，最后原文件 */
    private String previewPath(FilmElementBean bean) {
        // Per-user folder: the base path, then currentUserId, then a slash.
        String dir = AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/";
        // The cropped image is keyed by elementEditId and wins for any media type when the file
        // exists.
        File crop = new File(dir + bean.elementEditId + ".jpgcz");
        if (crop.exists()) return crop.getPath();
        // The video still is keyed by filmElementId instead and is used only for mp4 items.
        File still = new File(dir + bean.filmElementId + ".mp4cz");
        if ("mp4".equals(bean.mediaType) && still.exists()) return still.getPath();
        // String.valueOf turns a null path into the text "null" rather than throwing here.
        return String.valueOf(bean.originalFilePath);
    }
}
