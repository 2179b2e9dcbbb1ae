package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 影片列表行中的缩略图，随所在的ScaleAnimRelativeLayout一起做缩放动画
 */
public class ScaleAnimImageView extends ImageView {

	public ScaleAnimImageView(Context context) {
		this(context, null);
	}

	public ScaleAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.CENTER_CROP);
	}
}
