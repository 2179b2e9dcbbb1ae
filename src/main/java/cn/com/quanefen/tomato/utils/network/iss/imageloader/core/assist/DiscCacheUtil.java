package cn.com.quanefen.tomato.utils.network.iss.imageloader.core.assist;

import java.io.File;

import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.DiscCache;

/** 磁盘缓存工具 */
public class DiscCacheUtil {

	/** 删除地址对应的缓存文件,删除了返回 true */
	public static boolean removeFromCache(String imageUri, DiscCache discCache) {
		File file = discCache.get(imageUri);
		return file.exists() && file.delete();
	}
}
