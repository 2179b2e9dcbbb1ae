package cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.memory.impl;

import android.graphics.Bitmap;
import android.util.LruCache;

/** 按字节数限制大小的图片内存缓存,超出时淘汰最久未用的 */
public class LruMemoryCache extends LruCache<String, Bitmap> {

	public LruMemoryCache(int maxBytes) {
		super(maxBytes);
	}

	@Override
	protected int sizeOf(String key, Bitmap value) {
		return value.getByteCount();
	}
}
