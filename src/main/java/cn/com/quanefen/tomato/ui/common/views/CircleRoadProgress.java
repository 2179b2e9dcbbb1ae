/*
 * Draws a round progress ring: a full grey circle, then an arc of the set percentage starting at
 * the top. Progress lives in one clamped field that changePercentage sets and onDraw reads.
 */
package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.com.quanefen.tomato.R;

/**
 * 环形进度：灰色圆环上按百分比画出进度弧
 */
public class CircleRoadProgress extends View {

	private final Paint roadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int percent;

	public CircleRoadProgress(Context context) {
		this(context, null);
	}

	public CircleRoadProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The stroke is 3dp turned into pixels.
		float stroke = 3 * getResources().getDisplayMetrics().density;
		roadPaint.setStyle(Paint.Style.STROKE);
		roadPaint.setStrokeWidth(stroke);
		roadPaint.setColor(getResources().getColor(R.color.uicommon_progress_road));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(stroke);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(getResources().getColor(R.color.uicommon_progress_fill));
	}

	/** 设置进度（0-100） */
	public void changePercentage(int percent) {
		// Values outside 0 to 100 are clamped, so 150 shows a full ring and -5 an empty one.
		this.percent = Math.max(0, Math.min(100, percent));
		// postInvalidate, not invalidate, lets this be called from a thread other than the UI
		// thread.
		postInvalidate();
	}

	public int getPercent() {
		return percent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The oval is the centred square of the smaller side, inset by half the stroke so the
		// stroke is not cut off at the view's edge.
		float half = roadPaint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set((getWidth() - size) / 2 + half, (getHeight() - size) / 2 + half,
				(getWidth() + size) / 2 - half, (getHeight() + size) / 2 - half);
		canvas.drawArc(oval, 0, 360, false, roadPaint);
		// The arc starts at -90 degrees, twelve o'clock, and sweeps clockwise: 25 percent gives 90
		// degrees, ending at three o'clock.
		canvas.drawArc(oval, -90, 360f * percent / 100, false, progressPaint);
	}
}
