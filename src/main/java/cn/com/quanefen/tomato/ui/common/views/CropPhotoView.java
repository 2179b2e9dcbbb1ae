/*
 * Shows a photo to crop inside a crop area at the view's top left, with drag and pinch zoom kept
 * so the photo always covers the area. setBitmap turns a stored AdjustParam into a scale and an
 * offset, the touch handlers change them, and getAdjustParam and getCropImage turn them back into
 * photo-pixel values or a cropped bitmap. Call setBitmap first; without a bitmap the other methods
 * do nothing or return null.
 */
package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import cn.com.quanefen.tomato.model.bean.AdjustParam;

/**
 * 裁剪用的照片View：照片铺满左上角的裁剪区，可拖动、双指缩放，
 * 结果记为AdjustParam（zoomScale为相对铺满的倍数，centerOffset为裁剪中心相对原图中心的偏移，单位原图像素）
 */
public class CropPhotoView extends ImageView {

	private static final float MAX_ZOOM = 3f;

	/**
	 * setBitmap replaces this object with a non-null param, and getAdjustParam writes into it.
	 */
	public AdjustParam mAdjustParam = new AdjustParam();

	private Bitmap bitmap;
	private int rotate;
	private float cropW, cropH;
	private float ratio = 1; // 位图像素/原图像素
	/**
	 * baseScale is the smallest scale that covers the crop area; scale is screen pixels per bitmap
	 * pixel; tx and ty place the bitmap's top-left corner.
	 */
	private float baseScale = 1, scale = 1, tx, ty;
	private final Matrix matrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
	private float lastX, lastY, lastDist;

	public CropPhotoView(Context context) {
		this(context, null);
	}

	public CropPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param rotate     旋转角度（0/90/180/270）
	 * @param screenW    裁剪区宽度取不到时用屏宽
	 * @param photoW     原图宽，photoH原图高
	 */
	public void setBitmap(Bitmap bm, int rotate, AdjustParam param, int screenW, float cropViewW, float cropViewH,
			float photoW, float photoH) {
		this.rotate = rotate;
		if (rotate % 360 != 0) {
			Matrix m = new Matrix();
			m.setRotate(rotate);
			bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
			// After a 90 or 270 degree turn the photo's sides are swapped so ratio is taken along
			// the rotated width.
			if (rotate % 180 != 0) {
				float t = photoW;
				photoW = photoH;
				photoH = t;
			}
		}
		bitmap = bm;
		cropW = cropViewW > 0 ? cropViewW : screenW;
		// With no crop height the crop area is square.
		cropH = cropViewH > 0 ? cropViewH : cropW;
		// A 1000-pixel-wide bitmap of a 4000-pixel-wide photo gives ratio 0.25.
		ratio = bm.getWidth() / photoW;
		if (param != null) mAdjustParam = param;
		// The larger ratio covers both sides: a 600x600 area and a 1000x750 bitmap give max(0.6,
		// 0.8) = 0.8, showing it at 800x600.
		baseScale = Math.max(cropW / bm.getWidth(), cropH / bm.getHeight());

		float zoom = parse(mAdjustParam.zoomScale, 1);
		// A zoom that is zero, negative or unparsable is taken as 1.
		scale = baseScale * (zoom > 0 ? zoom : 1);
		// Stored offsets are in photo pixels; multiplying by ratio gives bitmap pixels.
		float bx = bm.getWidth() / 2f + parse(mAdjustParam.centerOffsetX, 0) * ratio;
		float by = bm.getHeight() / 2f + parse(mAdjustParam.centerOffsetY, 0) * ratio;
		// Puts that bitmap point at the crop centre; clamp may then shift it so no edge shows.
		tx = cropW / 2 - bx * scale;
		ty = cropH / 2 - by * scale;
		clamp();
		invalidate();
	}

	/** 以(fixedX, fixedY)为不动点把照片再放大scale倍 */
	public void setZoomScale(float s, float fixedX, float fixedY) {
		if (bitmap == null) return;
		// Total scale stays between the covering scale and three times it.
		float newScale = Math.max(baseScale, Math.min(baseScale * MAX_ZOOM, scale * s));
		float f = newScale / scale;
		// The bitmap point under the fixed point stays there: tx -100, fixed x 300 and factor 2
		// give 300 + (-400) * 2 = -500.
		tx = fixedX + (tx - fixedX) * f;
		ty = fixedY + (ty - fixedY) * f;
		scale = newScale;
		// Nothing is redrawn here; onTouchEvent invalidates after calling it.
		clamp();
	}

	public AdjustParam getAdjustParam() {
		if (bitmap != null) {
			mAdjustParam.zoomScale = String.valueOf(scale / baseScale);
			// The reverse of setBitmap: with scale 0.8 and tx -100, ((300 + 100) / 0.8 - 500) /
			// 0.25 gives offset 0, the centre.
			mAdjustParam.centerOffsetX = String.valueOf(((cropW / 2 - tx) / scale - bitmap.getWidth() / 2f) / ratio);
			mAdjustParam.centerOffsetY = String.valueOf(((cropH / 2 - ty) / scale - bitmap.getHeight() / 2f) / ratio);
			mAdjustParam.rotateScale = String.valueOf(rotate);
		}
		return mAdjustParam;
	}

	/** 裁剪区内的图片（位图分辨率） */
	public Bitmap getCropImage() {
		if (bitmap == null) return null;
		// -tx / scale is the bitmap column at the crop's left edge: tx -100 and scale 0.8 give
		// 125, and 600 / 0.8 gives width 750.
		int l = Math.max(0, Math.round(-tx / scale));
		int t = Math.max(0, Math.round(-ty / scale));
		int w = Math.min(bitmap.getWidth() - l, Math.round(cropW / scale));
		int h = Math.min(bitmap.getHeight() - t, Math.round(cropH / scale));
		// The clamps keep rounding from going past the bitmap or asking for zero size.
		return Bitmap.createBitmap(bitmap, l, t, Math.max(1, w), Math.max(1, h));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) return super.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Sets the finger distance against which the next move's pinch factor is taken.
			lastDist = distance(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 剩下的手指接着拖动
			int i = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(i);
			lastY = event.getY(i);
			break;
		case MotionEvent.ACTION_MOVE:
			// Any move, drag or pinch, marks the crop as adjusted.
			mAdjustParam.isAdjusted = "1";
			if (event.getPointerCount() >= 2) {
				float d = distance(event);
				// A zero distance would make the factor divide by zero or collapse the scale, so
				// such moves only reset the distance.
				if (lastDist > 0 && d > 0) {
					setZoomScale(d / lastDist, (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				}
				lastDist = d;
			} else {
				tx += event.getX() - lastX;
				ty += event.getY() - lastY;
				lastX = event.getX();
				lastY = event.getY();
				clamp();
			}
			invalidate();
			break;
		}
		// Returning true keeps the later events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		matrix.setScale(scale, scale);
		matrix.postTranslate(tx, ty);
		canvas.drawBitmap(bitmap, matrix, paint);
	}

	/** 照片始终盖满裁剪区 */
	private void clamp() {
		// The scaled photo's left edge stays at or left of 0 and its right edge at or right of
		// cropW: 800 wide in a 600 area allows tx from -200 to 0.
		tx = Math.min(0, Math.max(cropW - bitmap.getWidth() * scale, tx));
		ty = Math.min(0, Math.max(cropH - bitmap.getHeight() * scale, ty));
	}

	private static float distance(MotionEvent e) {
		float dx = e.getX(0) - e.getX(1), dy = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	private static float parse(String s, float def) {
		try {
			// Null or unparsable text gives the default.
			return s == null ? def : Float.parseFloat(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
