/*
 * Shows film templates as list rows and binds each row's views to one FilmTemplateBean. setData
 * replaces the list and refreshes the view, and getView reuses recycled rows through a ViewHolder.
 * Each row gets its name and description, colours that depend on isSelected, a thumbnail loaded by
 * Glide from a URL built from the template id, a score badge and a flag icon. Tapping the
 * thumbnail posts the row position on EventBus and logs an analytics event. If the network is up,
 * it then opens the player activity with the template's id and name.
 */
package cn.com.quanefen.tomato.ui.film.film_templates.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.events.PreviewChangeSelectedTemplateEvent;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplatePlayerActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.message.ToastAlone;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;

import com.bumptech.glide.Glide;
import com.mobclick.android.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class FilmTemplateAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and null until setData is called; getCount reports 0 while it is null.
	 */
	private ArrayList<FilmTemplateBean> data;

	public FilmTemplateAdapter(Context mContext) {
		this.mContext = mContext;
	}

	public void setData(ArrayList<FilmTemplateBean> data) {
		this.data = data;
		// Without this call the list keeps its old row count and content.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (data != null ? data.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a bean, so callers must read the template from the list
		// they gave to setData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A view is inflated only when there is none to recycle; a recycled row takes its cached
		// children from the tag.
		if (convertView == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_film_template, null);
			holder.tv_template = (TextView) convertView.findViewById(R.id.tv_template);
			holder.tv_desc = (TextView) convertView.findViewById(R.id.tv_desc);
			holder.tv_flag_text1 = (TextView) convertView.findViewById(R.id.tv_flag_text1);
			holder.tv_flag_text2 = (TextView) convertView.findViewById(R.id.tv_flag_text2);
			holder.iv_template_play = (ImageView) convertView.findViewById(R.id.iv_template_play);
			holder.iv_template = (ImageView) convertView.findViewById(R.id.iv_template);
			holder.iv_template_check = (ImageView) convertView.findViewById(R.id.iv_template_check);
			holder.iv_template_flag = (ImageView) convertView.findViewById(R.id.iv_template_flag);

			// The check mark is hidden once here and nothing in this adapter shows it again.
			holder.iv_template_check.setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FilmTemplateBean tempFilmTemplateBean = data.get(position);
		holder.tv_template.setText(tempFilmTemplateBean.filmTemplateName);
		// Breaks written as <br> become spaces, so "A<br>B" shows as "A B".
		holder.tv_desc.setText(tempFilmTemplateBean.filmTemplateDesc.replace("<br>", " "));

		convertView.setBackgroundResource(R.drawable.click_highlighted_background_black);
		// Both branches set the icon, the background and both text colours, so a recycled row
		// never keeps the previous item's look.
		if (tempFilmTemplateBean.isSelected) {
			holder.iv_template_play.setImageResource(R.drawable.template_play_selected_normal);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_1f2532));

			ColorStateList csl = mContext.getResources().getColorStateList(R.color.bg_yellow);
			holder.tv_template.setTextColor(csl);
			holder.tv_desc.setTextColor(csl);
		} else {
			holder.iv_template_play.setImageResource(R.drawable.template_play_normal);
			convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_14171f));

			ColorStateList csl = mContext.getResources().getColorStateList(R.color.c_bbbce2);
			holder.tv_template.setTextColor(csl);
			csl = mContext.getResources().getColorStateList(R.color.c_767e8a);
			holder.tv_desc.setTextColor(csl);
		}

		// Thumbnail URL is the storage base plus the default uuid folder, "filmTemplate/" and the
		// id with ".jpg", so id 12 ends in "/filmTemplate/12.jpg". The view is black while loading
		// and after a failure.
		Glide.with(mContext).load(AppConstant.STORAGE_URL + AppConstant.DEFAULT_UUID + "/" + "filmTemplate/"
				+ tempFilmTemplateBean.filmTemplateId + ".jpg").placeholder(R.color.black).error(R.color.black)
				.into(holder.iv_template);

		// 设置分数
		try {
			// The score is a string. "5" shows the save label and "5" plus the score suffix. "0",
			// negative values, text that does not parse, and null (parseDouble throws) hide both
			// labels through the else branch or the catch.
			if (Double.parseDouble(tempFilmTemplateBean.filmTemplateScore) > 0) {
				holder.tv_flag_text1.setText(mContext.getString(R.string.free_make_cost_save));
				holder.tv_flag_text2.setText(tempFilmTemplateBean.filmTemplateScore + mContext.getString(R.string.pay_score));
				holder.tv_flag_text1.setVisibility(View.VISIBLE);
				holder.tv_flag_text2.setVisibility(View.VISIBLE);
			} else {
				holder.tv_flag_text1.setVisibility(View.GONE);
				holder.tv_flag_text2.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			holder.tv_flag_text1.setVisibility(View.GONE);
			holder.tv_flag_text2.setVisibility(View.GONE);
		}

		// 设置标签（最新、推荐）
		try {
			// A flag of 1 shows the new icon and 2 shows the recommend icon. 0, any other integer,
			// or a string that parseInt rejects, such as "1.0", clears and hides the icon.
			switch (Integer.parseInt(tempFilmTemplateBean.filmTemplateFlag)) {
				case 0:
					  holder.iv_template_flag.setImageDrawable(null);
					  holder.iv_template_flag.setVisibility(View.GONE);
					break;
				case 1:
					  holder.iv_template_flag.setImageResource(R.drawable.template_new);
					  holder.iv_template_flag.setVisibility(View.VISIBLE);
					break;
				case 2:
					  holder.iv_template_flag.setImageResource(R.drawable.template_recommend);
					  holder.iv_template_flag.setVisibility(View.VISIBLE);
					break;
				default:
					  holder.iv_template_flag.setImageDrawable(null);
					  holder.iv_template_flag.setVisibility(View.GONE);
					break;
			}
		} catch (Exception e) {
			holder.iv_template_flag.setImageDrawable(null);
			holder.iv_template_flag.setVisibility(View.GONE);
		}

		// A new listener is set on every bind, so its captured position always matches the item
		// now shown in a recycled row.
		holder.iv_template.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PreviewChangeSelectedTemplateEvent mEvent = new PreviewChangeSelectedTemplateEvent();
				mEvent.position = position;
				// Subscribers get an index into the list passed to setData, not a template id.
				EventBus.getDefault().post(mEvent);
				MobclickAgent.onEvent(mContext, "changeFilmTemplate", data.get(position).filmTemplateName);

				// The event and the analytics call above run even when offline; only opening the
				// player is replaced by a long toast.
				if (!NetUtils.isNetworkConnected(mContext)) {
					ToastAlone.showToast(mContext, R.string.network_unavailable, Toast.LENGTH_LONG);
				} else {
					Intent intent = new Intent(mContext, FilmTemplatePlayerActivity.class);
					intent.putExtra("templateId", data.get(position).filmTemplateId);
					intent.putExtra("templateName", data.get(position).filmTemplateName);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Keeps the row's child views in its tag so findViewById runs only when a row is first
	 * inflated.
	 */
	private static class ViewHolder {
		ImageView iv_template_play;
		ImageView iv_template;
		ImageView iv_template_check;
		TextView tv_template;
		TextView tv_desc;
		TextView tv_flag_text1;
		TextView tv_flag_text2;
		ImageView iv_template_flag;
	}
}
