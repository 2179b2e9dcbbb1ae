package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

/**
 * 影片列表行：新做好的影片出现时从小放大弹出
 */
public class ScaleAnimRelativeLayout extends RelativeLayout {

	public ScaleAnimRelativeLayout(Context context) {
		this(context, null);
	}

	public ScaleAnimRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void doScaleAnim() {
		ScaleAnimation anim = new ScaleAnimation(0.3f, 1f, 0.3f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setInterpolator(new OvershootInterpolator());
		startAnimation(anim);
	}
}
