/*
 * Saves a bitmap through BitmapUtils.compressToFile, choosing PNG or JPEG from the file name, and
 * reports free external storage in whole megabytes.
 */
package cn.com.quanefen.tomato.utils.image;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 位图存卡与SD卡剩余空间
 */
public class BitmaptoCard {

	/** 保存位图到dir/fileName, 文件名含".png"时存PNG, 否则按quality存JPEG */
	public static boolean saveBitmapToSDCard(Bitmap bitmap, String dir, String fileName, int quality) {
		// ".png" is matched anywhere in the name, so "a.png.jpg" is also saved as PNG.
		Bitmap.CompressFormat format = fileName.toLowerCase().contains(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		return BitmapUtils.compressToFile(bitmap, new File(dir, fileName), format, quality);
	}

	/** SD卡剩余空间(MB) */
	public static long freeSpaceOnSd() {
		try {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			// Integer division floors, so 1.5 MB free reports 1; any failure reports 0.
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (Exception e) {
			return 0;
		}
	}
}
