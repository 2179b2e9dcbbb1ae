/*
 * A modal spinner dialog drawn from the dialog_loading layout on a transparent window. The same
 * flag controls both back-key and outside-touch cancelling.
 */
package cn.com.quanefen.tomato.ui.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;

import cn.com.quanefen.tomato.R;

/**
 * 模态加载框（转圈）
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context, boolean cancelable) {
		super(context);
		// The title feature must be requested before any content view is set, so it is done in the
		// constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_loading);
		// Only the layout's own shapes show; the default dialog frame is removed.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
}
