/*
 * Loads, downloads, samples, rotates, scales and compresses images. Reads go through
 * decodeSampled, which picks a power-of-two sample so the decode stays near the target size.
 * scaleToMax then scales down exactly, so the long side is at most maxSize, and readBitmapModel
 * applies the EXIF rotation in between. compressToFile is the shared writer, also used by
 * BitmaptoCard. Steps that replace a bitmap recycle the old one, so callers must keep only the
 * returned reference.
 */
package cn.com.quanefen.tomato.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.quanefen.tomato.model.bean.BitmapModel;

/**
 * 图片文件的读取、下载、压缩和缩放
 */
public class BitmapUtils {

	/** 读取图片文件, 失败时为null */
	public static Bitmap loadBitmapFile(String path) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			return BitmapFactory.decodeFile(path);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** 下载url到本地文件, 先写临时文件, 成功后改名 */
	public static boolean downloadFile(String url, String localPath) {
		HttpURLConnection conn = null;
		// Writing to localPath + ".tmp" and renaming at the end means localPath never holds a
		// partial download.
		File temp = new File(localPath + ".tmp");
		try {
			File parent = temp.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// Any status other than 200 fails before the temp file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			File dest = new File(localPath);
			// The existing destination is removed first, since renameTo may fail onto an existing
			// file.
			if (dest.exists()) {
				dest.delete();
			}
			return temp.renameTo(dest);
		} catch (Exception e) {
			temp.delete();
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}
	}

	/** 读取图片(长边不超过maxSize, 按EXIF转正), 宽高记原图转正后的尺寸; 读不出时宽高为"0" */
	public static BitmapModel readBitmapModel(String path, int maxSize) {
		BitmapModel model = new BitmapModel();
		// These defaults make a failed read return a model with "0" sizes and a null bitmap rather
		// than null.
		model.mediaWidth = "0";
		model.mediaHeight = "0";
		Bitmap bitmap = decodeSampled(path, maxSize);
		if (bitmap != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// A bounds-only decode gives the full-size dimensions; the sampled bitmap's size
			// reflects the sample, not the file.
			BitmapFactory.decodeFile(path, options);
			int degree = BitmapRotating.readPictureDegree(path);
			boolean turned = degree == 90 || degree == 270;
			// For 90 or 270 degrees, width and height swap, e.g. a 4000x3000 file with orientation
			// 90 is recorded as 3000 wide and 4000 high.
			model.mediaWidth = String.valueOf(turned ? options.outHeight : options.outWidth);
			model.mediaHeight = String.valueOf(turned ? options.outWidth : options.outHeight);
			// Rotation keeps the long side, so doing it before scaling does not change the final
			// size.
			bitmap = BitmapRotating.rotaingImageView(degree, bitmap);
			bitmap = scaleToMax(bitmap, maxSize);
		}
		model.bitmap = bitmap;
		return model;
	}

	/** 压缩保存位图, format为"png"时存PNG, 否则存JPEG */
	public static boolean processCompressPhoto(Bitmap bitmap, String outPath, String format) {
		return compressToFile(bitmap, new File(outPath), compressFormat(format), 90);
	}

	/** 按format和quality把位图写到file, 没有的目录先建好 */
	static boolean compressToFile(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
		if (bitmap == null) {
			return false;
		}
		OutputStream out = null;
		try {
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			// The result is compress's own; PNG ignores quality.
			return bitmap.compress(format, quality, out);
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (Exception e) {
			}
		}
	}

	/** 读取srcPath, 缩放到长边不超过size后保存到outPath */
	public static boolean processSaveResizePhoto(String srcPath, String outPath, int size, String format) {
		Bitmap bitmap = decodeSampled(srcPath, size);
		if (bitmap == null) {
			return false;
		}
		bitmap = scaleToMax(bitmap, size);
		boolean saved = processCompressPhoto(bitmap, outPath, format);
		// The scaled bitmap never leaves this method, so it is recycled here once saved.
		bitmap.recycle();
		return saved;
	}

	private static Bitmap.CompressFormat compressFormat(String format) {
		return "png".equalsIgnoreCase(format) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
	}

	/** 按2的幂采样解码, 使长边不小于maxSize的最小采样 */
	private static Bitmap decodeSampled(String path, int maxSize) {
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int longSide = Math.max(options.outWidth, options.outHeight);
			// An undecodable file leaves the bounds non-positive, so it yields null.
			if (longSide <= 0) {
				return null;
			}
			int sample = 1;
			// The sample doubles while a further halving still leaves the long side at or above
			// maxSize; e.g. long side 4000 and maxSize 1000: 2000≥1000 gives 2, 1000≥1000 gives 4,
			// 500 stops, so sample 4 decodes about 1000 pixels.
			while (longSide / (sample * 2) >= maxSize) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	private static Bitmap scaleToMax(Bitmap bitmap, int maxSize) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int longSide = Math.max(w, h);
		if (longSide <= maxSize) {
			return bitmap;
		}
		// E.g. 1200x800 with maxSize 1000 gives scale 0.8333 and a 1000x667 result; Math.max(1, …)
		// keeps very thin images from rounding to zero.
		float scale = (float) maxSize / longSide;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)), Math.max(1, Math.round(h * scale)), true);
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
