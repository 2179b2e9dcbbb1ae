/*
 * Tints a touched ImageView's background with a color-matrix filter while pressed and clears it on
 * release or cancel, using UIUtils.BUTTON_PRESSED unless another matrix is given.
 */
package cn.com.quanefen.tomato.utils.ui;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class GrayOnTouchListener implements View.OnTouchListener{
    private float[] colorFilter = UIUtils.BUTTON_PRESSED;

    public GrayOnTouchListener(){

    }

    /**
     * The array is read as a 4x5 color matrix, so it needs at least 20 values.
     */
    public GrayOnTouchListener(float[] colorFilter){
        this.colorFilter = colorFilter;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Attaching this listener to a view that is not an ImageView throws ClassCastException
        // here.
        ImageView iv = (ImageView)v;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 改变为灰色的背景
            iv.getBackground().setColorFilter(new ColorMatrixColorFilter(colorFilter));
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // 清除灰色的背景
            iv.getBackground().clearColorFilter();
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 清除灰色的背景
            iv.getBackground().clearColorFilter();
        }
        // Returning false leaves the event unconsumed, so the view's own touch and click handling
        // still runs.
        return false;
    }
}
