package cn.com.quanefen.tomato.utils.network.iss.imageloader.core;

import android.content.Context;

import java.io.File;

import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.DiscCache;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.naming.Md5FileNameGenerator;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.memory.impl.LruMemoryCache;

/** 图片加载器的配置,由 Builder 生成 */
public class ImageLoaderConfiguration {

	final int threadPoolSize;
	final int threadPriority;
	final boolean denyCacheImageMultipleSizesInMemory;
	final LruMemoryCache memoryCache;
	final DiscCache discCache;

	private ImageLoaderConfiguration(Builder builder) {
		threadPoolSize = builder.threadPoolSize;
		threadPriority = builder.threadPriority;
		denyCacheImageMultipleSizesInMemory = builder.denyCacheImageMultipleSizesInMemory;
		memoryCache = builder.memoryCache != null ? builder.memoryCache : new LruMemoryCache(builder.memoryCacheSize);
		Md5FileNameGenerator generator = builder.fileNameGenerator != null ? builder.fileNameGenerator
				: new Md5FileNameGenerator();
		discCache = new DiscCache(new File(builder.context.getCacheDir(), "images"), generator);
	}

	public static class Builder {
		private Context context;
		private int threadPoolSize = 3;
		private int threadPriority = Thread.NORM_PRIORITY - 1;
		private boolean denyCacheImageMultipleSizesInMemory = false;
		private int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		private LruMemoryCache memoryCache;
		private Md5FileNameGenerator fileNameGenerator;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		public Builder threadPoolSize(int threadPoolSize) {
			this.threadPoolSize = threadPoolSize;
			return this;
		}

		public Builder threadPriority(int threadPriority) {
			this.threadPriority = threadPriority;
			return this;
		}

		public Builder denyCacheImageMultipleSizesInMemory() {
			denyCacheImageMultipleSizesInMemory = true;
			return this;
		}

		public Builder discCacheFileNameGenerator(Md5FileNameGenerator fileNameGenerator) {
			this.fileNameGenerator = fileNameGenerator;
			return this;
		}

		public Builder memoryCacheSize(int memoryCacheSize) {
			this.memoryCacheSize = memoryCacheSize;
			return this;
		}

		public Builder memoryCache(LruMemoryCache memoryCache) {
			this.memoryCache = memoryCache;
			return this;
		}

		public ImageLoaderConfiguration build() {
			return new ImageLoaderConfiguration(this);
		}
	}
}
