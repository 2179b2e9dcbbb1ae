package cn.com.quanefen.tomato.utils.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入框都不为空时按钮才可用
 */
public class TextChangedUtils {

	private final TextView mButton;
	private EditText[] mEditTexts = new EditText[0];

	public TextChangedUtils(Context context, TextView button) {
		mButton = button;
	}

	/** 监听这些输入框, 任一为空时按钮不可用 */
	public void isEmpty(EditText... editTexts) {
		mEditTexts = editTexts;
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				update();
			}
		};
		for (EditText et : editTexts) {
			et.addTextChangedListener(watcher);
		}
		update();
	}

	private void update() {
		boolean enabled = true;
		for (EditText et : mEditTexts) {
			if (et.getText().toString().trim().length() == 0) {
				enabled = false;
				break;
			}
		}
		mButton.setAlpha(enabled ? 1f : 0.5f);
	}
}
