/*
 * Adapts a list of template types to grid or list cells that show each type's name. setData swaps
 * in the new list and refreshes the view. A null list becomes an empty one, so getCount returns 0
 * instead of failing. The initial highlight style is applied only when a cell is first inflated.
 */
package cn.com.quanefen.tomato.ui.film.film_templates.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmTemplateTypeBean;

import java.util.ArrayList;

/**
 * 模板类型列表：每种类型一格，第0格（全部）初始为选中样式
 */
public class FilmTemplateTypeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount works before setData is called.
     */
    private ArrayList<FilmTemplateTypeBean> list = new ArrayList<FilmTemplateTypeBean>();

    public FilmTemplateTypeAdapter(Context context) {
        mContext = context;
    }

    public void setData(ArrayList<FilmTemplateTypeBean> list) {
        // FilmTemplateActivity passes null when no type is stored.
        this.list = list == null ? new ArrayList<FilmTemplateTypeBean>() : list;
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
        // The position is used as the id, so ids are not stable across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_film_template_type, parent, false);
            // Only a new cell gets the initial style; later highlighting belongs to the activity.
            TextView tv = (TextView) convertView.findViewById(R.id.tv_type);
            // Yellow and fake bold at position 0; white and regular at every other position.
            tv.setTextColor(mContext.getResources().getColor(position == 0 ? R.color.bg_yellow : R.color.white));
            tv.getPaint().setFakeBoldText(position == 0);
        }
        // Looked up again because the earlier reference exists only when a new cell was inflated.
        TextView tv_type = (TextView) convertView.findViewById(R.id.tv_type);
        tv_type.setText(list.get(position).filmTemplateTypeName);
        return convertView;
    }
}
