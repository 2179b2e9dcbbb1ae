/*
 * Turns a photo's EXIF orientation tag into a clockwise rotation in degrees and rotates a bitmap
 * by that amount; BitmapUtils chains the two to turn photos upright.
 */
package cn.com.quanefen.tomato.utils.image;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

/**
 * 图片旋转: 读取EXIF角度, 旋转位图
 */
public class BitmapRotating {

	/** 读取图片EXIF中的旋转角度(0/90/180/270) */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations are mapped; mirrored orientations, unknown values and
			// read errors all give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}

	/** 按角度顺时针旋转位图 */
	public static Bitmap rotaingImageView(int degree, Bitmap bitmap) {
		// Multiples of 360, including 0, return the same bitmap untouched.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// The source is recycled only when createBitmap built a new object, so callers must keep
		// just the returned bitmap.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}
}
