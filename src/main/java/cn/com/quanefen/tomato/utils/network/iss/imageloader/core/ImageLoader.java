package cn.com.quanefen.tomato.utils.network.iss.imageloader.core;

import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.DiscCache;

/** 图片加载器单例,持有配置和缓存 */
public class ImageLoader {

	private static volatile ImageLoader instance;
	private ImageLoaderConfiguration configuration;

	public static ImageLoader getInstance() {
		if (instance == null) {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
			}
		}
		return instance;
	}

	/** 只在第一次调用时生效 */
	public synchronized void init(ImageLoaderConfiguration configuration) {
		if (this.configuration == null) {
			this.configuration = configuration;
		}
	}

	public DiscCache getDiscCache() {
		return configuration.discCache;
	}
}
