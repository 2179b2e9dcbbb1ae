package cn.com.quanefen.tomato.ui.common.views.swipe.util;

/**
 * 滑动列表的打开方式：Single 同时只打开一行，Multiple 可打开多行
 */
public class Attributes {

	public enum Mode {
		Single, Multiple
	}
}
