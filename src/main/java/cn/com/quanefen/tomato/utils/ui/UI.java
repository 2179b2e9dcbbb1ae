package cn.com.quanefen.tomato.utils.ui;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 布局参数工厂. 尺寸以480像素宽的设计稿为单位, 按屏幕宽度dmw等比缩放, 图形比例不变;
 * 名字带True的参数是实际像素. dmh只在getLinearLayoutPararmT(false, ...)里用到(设计稿高800).
 */
public class UI {

	private static final float DESIGN_WIDTH = 480f;
	private static final float DESIGN_HEIGHT = 800f;

	private static int w(int dmw, int size) {
		return Math.round(size * dmw / DESIGN_WIDTH);
	}

	// ---------------- LinearLayout ----------------

	public static LinearLayout.LayoutParams getLinearLayoutPararmWH(int dmw, int dmh, int width, int height) {
		return new LinearLayout.LayoutParams(w(dmw, width), w(dmw, height));
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHT(int dmw, int dmh, int width, int height, int top) {
		LinearLayout.LayoutParams lp = getLinearLayoutPararmWH(dmw, dmh, width, height);
		lp.topMargin = w(dmw, top);
		return lp;
	}

	/** 内容自适应, 只设上边距; byWidth为false时上边距按屏幕高缩放 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmT(boolean byWidth, int dmw, int dmh, int top) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = byWidth ? w(dmw, top) : Math.round(top * dmh / DESIGN_HEIGHT);
		return lp;
	}

	/** 边长size的正方形, 左边距left, 上边距top */
	public static LinearLayout.LayoutParams getLinearLayoutPararmW2LT(int dmw, int dmh, int size, int left, int top) {
		LinearLayout.LayoutParams lp = getLinearLayoutPararmW2(dmw, dmh, size);
		lp.leftMargin = w(dmw, left);
		lp.topMargin = w(dmw, top);
		return lp;
	}

	/** 边长size的正方形 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmW2(int dmw, int dmh, int size) {
		return new LinearLayout.LayoutParams(w(dmw, size), w(dmw, size));
	}

	/** 只定宽, 高自适应 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmW(int dmw, int dmh, int width) {
		return new LinearLayout.LayoutParams(w(dmw, width), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHB_ByW(int dmw, int dmh, int width, int height, int bottom) {
		LinearLayout.LayoutParams lp = getLinearLayoutPararmWH(dmw, dmh, width, height);
		lp.bottomMargin = w(dmw, bottom);
		return lp;
	}

	public static LinearLayout.LayoutParams getLinearLayoutPararmWHTB_ByW(int dmw, int dmh, int width, int height, int top, int bottom) {
		LinearLayout.LayoutParams lp = getLinearLayoutPararmWH(dmw, dmh, width, height);
		lp.topMargin = w(dmw, top);
		lp.bottomMargin = w(dmw, bottom);
		return lp;
	}

	/** 满宽, 高为实际像素 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmHTrue(int height) {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
	}

	/** 满屏宽, 宽高比16:12 */
	public static LinearLayout.LayoutParams getLinearLayoutPararmWH16_12True(int dmw) {
		return new LinearLayout.LayoutParams(dmw, dmw * 12 / 16);
	}

	// ---------------- RelativeLayout ----------------

	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWHByWidth(int dmw, int dmh, int width, int height) {
		return new RelativeLayout.LayoutParams(w(dmw, width), w(dmw, height));
	}

	public static RelativeLayout.LayoutParams getRelativeLayoutPararm_WHT(int dmw, int dmh, int width, int height, int top) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w(dmw, width), w(dmw, height));
		lp.topMargin = w(dmw, top);
		return lp;
	}

	/** 边长size的正方形 */
	public static RelativeLayout.LayoutParams getRelativeLayoutPararmW2(int dmw, int size) {
		return new RelativeLayout.LayoutParams(w(dmw, size), w(dmw, size));
	}

	/** 剪裁框: 宽高和边距都是实际像素 */
	public static RelativeLayout.LayoutParams getCropLayoutPararmWH16_9(int width, int height, int left, int top, int right, int bottom) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
		lp.setMargins(left, top, right, bottom);
		return lp;
	}

	/** 填满父布局, 边距为实际像素(左, 右, 上, 下) */
	public static RelativeLayout.LayoutParams getRelativeLayoutPararmLRTB16_9True(int left, int right, int top, int bottom) {
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		lp.setMargins(left, top, right, bottom);
		return lp;
	}

	/** 满屏宽的16:9 */
	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWH16_9True(int dmw) {
		return new RelativeLayout.LayoutParams(dmw, dmw * 9 / 16);
	}

	/** 满屏宽的16:9, 边距为实际像素(左, 右, 上, 下) */
	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWHLRTB16_9True(int dmw, int left, int right, int top, int bottom) {
		RelativeLayout.LayoutParams lp = getRelativeLayoutPararmWH16_9True(dmw);
		lp.setMargins(left, top, right, bottom);
		return lp;
	}

	/** 满屏宽的正方形(标志/头像) */
	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWHTrue_LogoWidth(int dmw) {
		return new RelativeLayout.LayoutParams(dmw, dmw);
	}

	/** 满屏宽的正方形, 边距为实际像素(左, 右, 上, 下) */
	public static RelativeLayout.LayoutParams getRelativeLayoutPararmWHLRTB_LogoWidth(int dmw, int left, int right, int top, int bottom) {
		RelativeLayout.LayoutParams lp = getRelativeLayoutPararmWHTrue_LogoWidth(dmw);
		lp.setMargins(left, top, right, bottom);
		return lp;
	}
}
