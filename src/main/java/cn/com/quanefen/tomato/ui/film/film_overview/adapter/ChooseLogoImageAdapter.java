package cn.com.quanefen.tomato.ui.film.film_overview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择logo、头像、封面时的本地图片网格
 */
public class ChooseLogoImageAdapter extends BaseAdapter {
    private Context mContext;
    private int dmw, dmh;
    private ArrayList<FilmElementBean> list = new ArrayList<FilmElementBean>();

    public ChooseLogoImageAdapter(Context context, int dmw, int dmh) {
        this.mContext = context;
        this.dmw = dmw;
        this.dmh = dmh;
    }

    public List<FilmElementBean> getList() {
        return list;
    }

    public void setData(ArrayList<FilmElementBean> list) {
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
            convertView = View.inflate(mContext, R.layout.item_choose_logo_image, null);
            int size = dmw / Math.max(1, ((GridView) parent).getNumColumns());
            convertView.setLayoutParams(new AbsListView.LayoutParams(size, size));
        }
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
        Glide.with(mContext).load(new File(list.get(position).originalFilePath)).centerCrop()
                .placeholder(R.color.bg_1f2532).into(iv_image);
        return convertView;
    }
}
