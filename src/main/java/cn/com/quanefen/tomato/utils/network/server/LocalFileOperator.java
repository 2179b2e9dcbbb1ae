package cn.com.quanefen.tomato.utils.network.server;

import java.io.File;

import cn.com.quanefen.tomato.utils.config.AppConstant;

/** 保存到手机的影片文件(AppConstant.BJX_MEDIA_PATH_SDCARD 下的 mp4) */
public class LocalFileOperator {

	/** 影片名对应的本地完整路径 */
	public static String getLocalFilePath(String fileName) {
		return AppConstant.BJX_MEDIA_PATH_SDCARD + fileName + ".mp4";
	}

	/** 文件存在时返回完整路径,否则返回 null */
	public static String localFileExist(String fileName) {
		File file = new File(getLocalFilePath(fileName));
		return file.isFile() && file.length() > 0 ? file.getAbsolutePath() : null;
	}

	/** 文件存在且大小等于 size */
	public static boolean checkLocalFileExistAndSize(String fileName, long size) {
		File file = new File(getLocalFilePath(fileName));
		return file.isFile() && file.length() == size;
	}
}
