/*
 * Derives a 256-bit key by hashing a passphrase from a system property with SHA-256, then encrypts
 * UTF-8 text with AES under it; callers take the key from initAES256Paykey and pass it to encrypt.
 */
package cn.com.quanefen.tomato.utils.encrypt;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 支付数据的AES256加密
 */
public class AES256Encryption {

	/** 支付密钥的口令是一个设置(系统属性"tomato.paykey"), 取其SHA-256作为256位密钥 */
	public static byte[] initAES256Paykey() throws Exception {
		String pass = System.getProperty("tomato.paykey", "");
		return MessageDigest.getInstance("SHA-256").digest(pass.getBytes("UTF-8"));
	}

	/** AES/ECB/PKCS5Padding 加密UTF-8文本 */
	public static byte[] encrypt(String data, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		// PKCS5 padding adds 1 to 16 bytes, e.g. 5 input bytes give 16 output bytes and 16 give
		// 32.
		return cipher.doFinal(data.getBytes("UTF-8"));
	}
}
