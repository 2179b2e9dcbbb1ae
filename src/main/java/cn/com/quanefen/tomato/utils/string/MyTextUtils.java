package cn.com.quanefen.tomato.utils.string;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.regex.Pattern;

/**
 * 输入格式校验与复制到剪贴板
 */
public class MyTextUtils {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern A_Z_0_9 = Pattern.compile("^[A-Za-z0-9]+$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}

	/** 11位手机号 */
	public static boolean isMobileNO(String text) {
		return text != null && MOBILE.matcher(text.trim()).matches();
	}

	/** 长度6到16位 */
	public static boolean length6_16(String text) {
		return text != null && text.length() >= 6 && text.length() <= 16;
	}

	/** 只含字母和数字 */
	public static boolean aZ09(String text) {
		return text != null && A_Z_0_9.matcher(text).matches();
	}

	/** 复制文字到剪贴板 */
	public static void copy(String text, Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText(null, text));
		}
	}
}
