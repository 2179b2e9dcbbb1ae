package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.VideoView;

/**
 * 影片播放View：点击画面时通知MVVOnTouchListener（播放/暂停切换由界面处理）
 */
public class MyVideoView extends VideoView {

	public interface MVVOnTouchListener {
		void onTouch();
	}

	private MVVOnTouchListener mvvOnTouchListener;

	public MyVideoView(Context context) {
		this(context, null);
	}

	public MyVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchListener(MVVOnTouchListener listener) {
		mvvOnTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mvvOnTouchListener == null) return super.onTouchEvent(ev);
		if (ev.getAction() == MotionEvent.ACTION_UP) mvvOnTouchListener.onTouch();
		return true;
	}
}
