package cn.com.quanefen.tomato.utils.string;

import java.util.Locale;

/**
 * 字符串格式化
 */
public class StringUtils {

	/** 毫秒转为播放时间 mm:ss, 满一小时为 hh:mm:ss */
	public static String generateTime(long time) {
		long totalSeconds = time / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	/** 多个小数点的版本号(如"3.0.1")只保留第一个小数点("3.01"), 以便按数字比较 */
	public static String fomartStringMorePoint(String version) {
		String s = version.trim();
		int first = s.indexOf('.');
		if (first < 0) {
			return s;
		}
		return s.substring(0, first + 1) + s.substring(first + 1).replace(".", "");
	}
}
