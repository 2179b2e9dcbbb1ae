/*
 * Draws the image's bitmap as a circle filling the smaller side of the padded area, scaled and
 * centred like a centre crop through a bitmap shader. Drawables that are not bitmaps fall back to
 * normal ImageView drawing.
 */
package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：图片居中裁成圆形显示
 */
public class CircleImageView extends ImageView {

	/**
	 * The paint and matrix are reused on every draw; only the shader is rebuilt each time.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable d = getDrawable();
		// Colour drawables, other non-bitmap drawables and empty bitmap drawables are drawn by
		// ImageView itself, uncropped.
		if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
			super.onDraw(canvas);
			return;
		}
		Bitmap bm = ((BitmapDrawable) d).getBitmap();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		int h = getHeight() - getPaddingTop() - getPaddingBottom();
		float radius = Math.min(w, h) / 2f;
		// The bitmap's shorter side is scaled to the diameter: a 200x100 content area gives radius
		// 50, and a 400x300 bitmap scales by 100/300, to about 133x100, so the circle shows its
		// middle.
		float scale = 2 * radius / Math.min(bm.getWidth(), bm.getHeight());
		float cx = getPaddingLeft() + w / 2f, cy = getPaddingTop() + h / 2f;
		matrix.setScale(scale, scale);
		// Moves the scaled bitmap's centre onto the circle's centre.
		matrix.postTranslate(cx - bm.getWidth() * scale / 2f, cy - bm.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, paint);
	}
}
