/*
 * Shows a share thumbnail and title and lets the user edit the share text. The caller fills the
 * image, title and starting text through the setters and registers both listeners. The two buttons
 * only forward to those listeners, so closing the dialog is left to them.
 */
package cn.com.quanefen.tomato.ui.film.film_detail.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quanefen.tomato.R;

/**
 * 分享编辑框：缩略图、标题和可修改的分享文字，"完成"交回修改后的文字
 */
public class ShareDialog extends Dialog {

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnFinishListener {
        void onFinish(String shareContent);
    }

    private ImageView iv_share_image;
    private TextView tv_share_title;
    private EditText et_share_comment;
    private OnCancelListener onCancelListener;
    private OnFinishListener onFinishListener;

    /**
     * The given layout must contain the image, title, text and both button ids looked up here.
     * Both listeners must be set before either button is tapped, because the click handlers call
     * them directly.
     */
    public ShareDialog(Context context, int layoutResId, int themeResId) {
        super(context, themeResId);
        setContentView(layoutResId);
        iv_share_image = (ImageView) findViewById(R.id.iv_share_image);
        tv_share_title = (TextView) findViewById(R.id.tv_share_title);
        et_share_comment = (EditText) findViewById(R.id.et_share_comment);
        findViewById(R.id.btn_share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelListener.onCancel();
            }
        });
        findViewById(R.id.btn_share_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed untrimmed, exactly as the user edited it.
                onFinishListener.onFinish(et_share_comment.getText().toString());
            }
        });
    }

    public void setTitleImage(Bitmap bitmap) {
        iv_share_image.setImageBitmap(bitmap);
    }

    public void setTitleName(String name) {
        tv_share_title.setText(name);
    }

    public void setComment(String comment) {
        et_share_comment.setText(comment);
        // Moves the cursor after the supplied text so the user continues typing at its end.
        et_share_comment.setSelection(et_share_comment.getText().length());
    }

    public void setOnCancelListener(OnCancelListener listener) {
        onCancelListener = listener;
    }

    public void setOnFinishListener(OnFinishListener listener) {
        onFinishListener = listener;
    }
}
