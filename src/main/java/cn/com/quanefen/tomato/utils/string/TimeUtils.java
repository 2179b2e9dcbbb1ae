package cn.com.quanefen.tomato.utils.string;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class TimeUtils {

	/** 毫秒时间戳转为日期 yyyy-MM-dd; 不是时间戳的文字(如影片列表搜索时的模板编号)得到"" */
	public static String getDate(String millis) {
		if (!millis.trim().matches("\\d+")) {
			return "";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(Long.parseLong(millis.trim())));
	}

	/** 秒数转为时长: mode为1时总是 HH:mm:ss, 否则不满一小时为 mm:ss */
	public static String getDateHHmmss(String seconds, int mode) {
		long total = Math.round(Double.parseDouble(seconds.trim()));
		long h = total / 3600;
		long m = (total / 60) % 60;
		long s = total % 60;
		if (mode == 1 || h > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/** 秒级时间戳按pattern格式化 */
	public static String timeStamp2Date(String seconds, String pattern) {
		return new SimpleDateFormat(pattern, Locale.US).format(new Date(Long.parseLong(seconds.trim()) * 1000L));
	}

	/** "HH:mm:ss.xx"(或"mm:ss", 或纯秒数)转为秒数; 解析不了时为0 */
	public static double formatTimeFrom000000ToS(String time) {
		if (time == null || time.trim().length() == 0) {
			return 0;
		}
		try {
			double total = 0;
			for (String part : time.trim().split(":")) {
				total = total * 60 + Double.parseDouble(part);
			}
			return total;
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
