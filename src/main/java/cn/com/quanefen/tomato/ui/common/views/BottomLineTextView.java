/*
 * Draws its text underlined and anti-aliased by adding both flags to the view's own paint.
 */
package cn.com.quanefen.tomato.ui.common.views;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带下划线的文字链接（如“忘记密码”）
 */
public class BottomLineTextView extends TextView {

	public BottomLineTextView(Context context) {
		this(context, null);
	}

	public BottomLineTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// OR-ing keeps any paint flags already set.
		getPaint().setFlags(getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
	}
}
