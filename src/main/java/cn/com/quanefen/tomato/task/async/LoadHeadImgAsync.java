/*
 * Shows the current user's head image in an ImageView. The file at the given path is downloaded
 * first if it is missing, then decoded, rotated when its recorded degree is 90, and set on the
 * view.
 */
package cn.com.quanefen.tomato.task.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.image.BitmapRotating;
import cn.com.quanefen.tomato.utils.image.BitmapUtils;

import java.io.File;

public class LoadHeadImgAsync extends AsyncTask<String,Integer,Bitmap> {
	private  final static String TAG = "LoadHeadImgAsync";
	private ImageView iv;

	public LoadHeadImgAsync(ImageView iv){
		this.iv = iv;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		Bitmap bitmap = null;
		if(!new File(params[0]).exists()){
			BitmapUtils.downloadFile(AppConstant.getHeadImgUrl(AppConstant.currentUserId),params[0]);
		}
		if(new File(params[0]).exists()){
			int degree = BitmapRotating.readPictureDegree(params[0]);
			bitmap = BitmapUtils.loadBitmapFile(params[0]);
			// Only 90 is corrected; images recorded at 180 or 270 degrees are decoded as stored.
			if(degree == 90){
				Log.e(TAG,"旋转90度");
				bitmap = BitmapRotating.rotaingImageView(90,bitmap);
			}
		}
		return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if(bitmap!=null){
			// 更新Imageview
			try{
				iv.setImageBitmap(bitmap);
			}catch (Exception e){

			}
			// The view reference is dropped only after a decoded bitmap arrives, and a null bitmap
			// leaves the view untouched.
			iv = null;
		}
	}
}
