package cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.naming;

import cn.com.quanefen.tomato.utils.encrypt.Md5Util;

/** 以图片地址的MD5作为缓存文件名 */
public class Md5FileNameGenerator {

	public String generate(String imageUri) {
		return Md5Util.getMD5Str(imageUri);
	}
}
