// Stand-in for xUtils 2 BitmapUtils: loads images through Glide 3.7 with the defaults configured here.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.executor.FifoPriorityThreadPoolExecutor;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

public class BitmapUtils {

	private final Context context;
	private int maxWidth;
	private int maxHeight;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapUtils(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** Glide always turns photos by their EXIF orientation, which is what true asks for. */
	public BitmapUtils configDefaultAutoRotation(boolean autoRotation) {
		return this;
	}

	public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
		maxWidth = width;
		maxHeight = height;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/** Sizes Glide's decode pool; it takes effect only before Glide is first used. */
	public BitmapUtils configThreadPoolSize(int size) {
		if (!Glide.isSetup()) {
			Glide.setup(new GlideBuilder(context).setResizeService(new FifoPriorityThreadPoolExecutor(size)));
		}
		return this;
	}

	/** Shows the image at uri (URL, file path or content URI) in an ImageView, or as another view's background. */
	public <T extends View> void display(final T container, String uri) {
		BitmapRequestBuilder<String, Bitmap> request = Glide.with(context).load(uri).asBitmap()
				.format(bitmapConfig == Bitmap.Config.RGB_565 ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
		if (maxWidth > 0 && maxHeight > 0) {
			request = request.override(maxWidth, maxHeight);
		}
		if (container instanceof ImageView) {
			request.into((ImageView) container);
		} else {
			request.into(new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					container.setBackground(new BitmapDrawable(container.getResources(), resource));
				}
			});
		}
	}

	public void pauseTasks() {
		Glide.with(context).pauseRequests();
	}

	public void resumeTasks() {
		Glide.with(context).resumeRequests();
	}
}
