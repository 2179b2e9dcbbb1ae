package cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc;

import java.io.File;

import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.naming.Md5FileNameGenerator;

/** 图片磁盘缓存:一个目录,文件名由地址生成 */
public class DiscCache {

	private final File cacheDir;
	private final Md5FileNameGenerator fileNameGenerator;

	public DiscCache(File cacheDir, Md5FileNameGenerator fileNameGenerator) {
		this.cacheDir = cacheDir;
		this.fileNameGenerator = fileNameGenerator;
	}

	/** 地址对应的缓存文件(可能不存在) */
	public File get(String imageUri) {
		return new File(cacheDir, fileNameGenerator.generate(imageUri));
	}
}
