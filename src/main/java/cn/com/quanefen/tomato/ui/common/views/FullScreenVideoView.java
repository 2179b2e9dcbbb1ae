/*
 * Plays the bundled guide video stretched to the full view and starts it again each time it ends.
 */
package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import cn.com.quanefen.tomato.R;

/**
 * 引导页全屏视频：拉伸铺满整个View，自带引导短片并循环播放
 */
public class FullScreenVideoView extends VideoView {

	public FullScreenVideoView(Context context) {
		this(context, null);
	}

	public FullScreenVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor no video is set.
		if (isInEditMode()) return;
		setVideoURI(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.guide_video));
		// 播完从头再放（GuideActivity在准备好后也会设置循环）
		setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarts from the beginning, since playback has ended.
				start();
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Taking the size from the measure specs alone ignores the video's aspect ratio, so the
		// picture stretches to fill the view.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
