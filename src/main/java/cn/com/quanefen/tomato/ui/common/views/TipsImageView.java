package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

/**
 * 提示图片：上下来回浮动以引起注意
 */
public class TipsImageView extends ImageView {

	public TipsImageView(Context context) {
		this(context, null);
	}

	public TipsImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 首页提示，duration为单程时长(ms) */
	public void starHome0Tips2Anim(int duration) {
		startFloat(duration);
	}

	/** 编辑页提示，duration为单程时长(ms) */
	public void starEditTips2Anim(long duration) {
		startFloat(duration);
	}

	private void startFloat(long duration) {
		float dy = 8 * getResources().getDisplayMetrics().density;
		TranslateAnimation anim = new TranslateAnimation(0, 0, 0, dy);
		anim.setDuration(duration);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		startAnimation(anim);
	}
}
