/*
 * Backs the comment list on the film detail page. Each row shows the commenter's avatar, nickname,
 * formatted time and text, and is measured against the screen width so the page can add up row
 * heights. updateAdapter replaces the whole list by reference.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.commentInfoArray;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 影片详情的评论列表：一条评论一行
 */
public class FilmDetailCommentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<commentInfoArray> list;
    private int dmw;

    /**
     * dmw is the width that rows are measured against. The list must not be null, because getCount
     * reads its size.
     */
    public FilmDetailCommentAdapter(Context context, ArrayList<commentInfoArray> list, int dmw, int dmh) {
        mContext = context;
        this.list = list;
        this.dmw = dmw;
    }

    public void updateAdapter(ArrayList<commentInfoArray> list) {
        // Keeps the caller's list object itself, not a copy, so later changes to it show on the
        // next refresh.
        this.list = list;
        notifyDataSetChanged();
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
        // A recycled row is reused as is. Every field is set again below, so no stale content
        // remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_film_detail_comment, parent, false);
        }
        commentInfoArray comment = list.get(position);
        // The avatar URL is built from the user id, and black is shown both while loading and on
        // failure.
        Glide.with(mContext).load(AppConstant.getHeadImgUrl(comment.userId))
                .placeholder(R.color.black).error(R.color.black)
                .into((ImageView) convertView.findViewById(R.id.iv_comment_user_icon));
        ((TextView) convertView.findViewById(R.id.tv_comment_nick_name)).setText(comment.nickName);
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(TimeUtils.getDate(comment.addTime));
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.commentContent);
        // FilmDetailActivity sums the measured heights of fresh rows to size the list.
        convertView.measure(View.MeasureSpec.makeMeasureSpec(dmw, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return convertView;
    }
}
