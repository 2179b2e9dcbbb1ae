package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.events.ItemBucketNameClickEvent;
import de.greenrobot.event.EventBus;

/**
 * 相册名称标签（不是View，持有加载好的convertView），点击时发出ItemBucketNameClickEvent
 */
public class ItemBucketNameView {

	public View convertView;
	private TextView tv_bucket_name;
	private View v_bucket_line;
	private Context context;

	public ItemBucketNameView(Context context, int dmw, int dmh, String bucketDisplayName, final int position,
			boolean selected) {
		this.context = context;
		convertView = View.inflate(context, R.layout.item_bucket_name, null);
		// 每个标签等宽(屏宽的1/4)，点击后按宽度滚动相册条
		convertView.setLayoutParams(new LinearLayout.LayoutParams(dmw / 4, LinearLayout.LayoutParams.MATCH_PARENT));
		tv_bucket_name = (TextView) convertView.findViewById(R.id.tv_bucket_name);
		v_bucket_line = convertView.findViewById(R.id.v_bucket_line);
		tv_bucket_name.setText(bucketDisplayName);
		setSelectedStatus(selected);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemBucketNameClickEvent event = new ItemBucketNameClickEvent();
				event.position = position;
				event.view_width = convertView.getWidth();
				EventBus.getDefault().post(event);
			}
		});
	}

	public void setSelectedStatus(boolean selected) {
		tv_bucket_name.setTextColor(context.getResources().getColor(
				selected ? R.color.uicommon_bucket_selected : R.color.uicommon_bucket_normal));
		v_bucket_line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}
}
