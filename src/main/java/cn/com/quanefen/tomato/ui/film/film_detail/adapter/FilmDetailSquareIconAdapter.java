package cn.com.quanefen.tomato.ui.film.film_detail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.utils.config.AppConstant;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 影片详情的头像格子（打赏、点赞）。While there are more, position 3 is the more/less cell (the activity puts
 * a placeholder entry with a null id there once expanded), tagged "0" while collapsed.
 */
public abstract class FilmDetailSquareIconAdapter<T> extends BaseAdapter {

    private static final int DEFA_GRID_NUM = 4;

    private Context mContext;
    private List<T> list;
    private boolean hasMore;
    private int dmw;

    protected FilmDetailSquareIconAdapter(Context context, List<T> list, int dmw, boolean hasMore) {
        mContext = context;
        this.dmw = dmw;
        updateAdapter(list, hasMore);
    }

    /** The user whose avatar the cell shows. */
    protected abstract String userId(T item);

    protected abstract String nickName(T item);

    public void updateAdapter(List<T> list, boolean hasMore) {
        // The caller passes a subList of a list it changes later, so keep a copy.
        this.list = new ArrayList<T>(list);
        this.hasMore = hasMore;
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
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_film_detail_square_icon, parent, false);
        }
        T item = list.get(position);
        ImageView iv_icon = (ImageView) convertView.findViewById(R.id.iv_square_icon);
        TextView tv_name = (TextView) convertView.findViewById(R.id.tv_square_icon_name);
        if (position == DEFA_GRID_NUM - 1 && hasMore) {
            boolean collapsed = list.size() <= DEFA_GRID_NUM;
            convertView.setTag(collapsed ? "0" : "1");
            Glide.clear(iv_icon);
            iv_icon.setImageResource(R.color.more_cell);
            tv_name.setText(collapsed ? R.string.icon_more : R.string.icon_less);
        } else {
            convertView.setTag(null);
            Glide.with(mContext).load(AppConstant.getHeadImgUrl(userId(item)))
                    .placeholder(R.color.black).error(R.color.black).into(iv_icon);
            tv_name.setText(nickName(item));
        }
        // FilmDetailActivity sums the measured heights of fresh cells to size the grid.
        convertView.measure(View.MeasureSpec.makeMeasureSpec(dmw / DEFA_GRID_NUM, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return convertView;
    }
}
