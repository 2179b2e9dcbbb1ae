package cn.com.quanefen.tomato.model.bean;

import android.graphics.Bitmap;

/**
 * A decoded picture with the width and height of the source image.
 */
public class BitmapModel {

    public Bitmap bitmap;
    public String mediaWidth;
    public String mediaHeight;
}
