package cn.com.quanefen.tomato.utils.ui;

/**
 * 按下效果用的颜色矩阵(4x5, 给ColorMatrixColorFilter)
 */
public class UIUtils {

	/** 按下变暗: RGB各减50 */
	public static final float[] BUTTON_PRESSED = new float[]{
			1, 0, 0, 0, -50,
			0, 1, 0, 0, -50,
			0, 0, 1, 0, -50,
			0, 0, 0, 1, 0};

	/** 按下变灰: 去色并压暗 */
	public static final float[] BUTTON_PRESSED_GRAY = new float[]{
			0.213f * 0.7f, 0.715f * 0.7f, 0.072f * 0.7f, 0, 0,
			0.213f * 0.7f, 0.715f * 0.7f, 0.072f * 0.7f, 0, 0,
			0.213f * 0.7f, 0.715f * 0.7f, 0.072f * 0.7f, 0, 0,
			0, 0, 0, 1, 0};
}
