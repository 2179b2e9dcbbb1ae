package cn.com.quanefen.tomato.utils.network.upload;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.utils.config.AppConstant;

/** 云存储:上传为 PUT 到 SERVER_URL + "storage/" + key,下载为 GET */
public class BCSUtils {

	private static BCSUtils instance;

	public static synchronized BCSUtils getInstance(Context context) {
		if (instance == null) {
			instance = new BCSUtils();
		}
		return instance;
	}

	/** 上传文件到 key,成功返回 true */
	public boolean BCSUploadFile(String objectKey, File file, Context context, String userId) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(AppConstant.STORAGE_URL + objectKey).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("PUT");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(file.length());
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("userId", userId);
			conn.setRequestProperty("token", UserInfoUtils.getToken(context));
			OutputStream out = conn.getOutputStream();
			copy(new FileInputStream(file), out);
			out.close();
			int code = conn.getResponseCode();
			return code >= 200 && code < 300;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 下载 url 到 localPath,成功返回 0 */
	public int downloadFile(String url, String localPath) {
		HttpURLConnection conn = null;
		File file = new File(localPath);
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return conn.getResponseCode();
			}
			file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			copy(conn.getInputStream(), out);
			out.close();
			return 0;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
	}
}
