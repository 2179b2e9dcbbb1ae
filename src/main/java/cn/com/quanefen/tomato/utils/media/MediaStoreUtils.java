/*
 * Queries the system media store for pickers. getBuckets lists distinct image or video folders,
 * most recently modified first. getElements lists one folder's items as FilmElementBean, with
 * path, take time, size and, for video, duration. Both return an empty list when the query gives
 * no cursor, and close the cursor in finally.
 */
package cn.com.quanefen.tomato.utils.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import cn.com.quanefen.tomato.model.bean.ElementBucketBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;

/**
 * 系统媒体库查询: 相册(图片/视频目录)和目录里的素材
 */
public class MediaStoreUtils {

	/** 素材类型: 视频 */
	private static final int MEDIA_TYPE_VIDEO = 2;

	/** 图片目录, 最近更新的在前 */
	public ArrayList<ElementBucketBean> getSystemAlbum(Context context) {
		return getBuckets(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	}

	/** 视频目录, 最近更新的在前 */
	public ArrayList<ElementBucketBean> getSystemVideo(Context context) {
		return getBuckets(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
	}

	/** 目录bucketId里的素材, mediaType 1为图片, 2为视频 */
	public ArrayList<FilmElementBean> getElements(Context context, String bucketId, int mediaType) {
		ArrayList<FilmElementBean> list = new ArrayList<FilmElementBean>();
		// Any mediaType other than 2 is treated as images.
		boolean video = mediaType == MEDIA_TYPE_VIDEO;
		Uri uri = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// Reads below use indexes 0 to 6, so both arrays must keep id, path, date taken, date
		// modified, width, height and then duration in this order.
		String[] projection = video
				? new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_TAKEN,
				MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT,
				MediaStore.Video.Media.DURATION}
				: new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN,
				MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
		String selection = (video ? MediaStore.Video.Media.BUCKET_ID : MediaStore.Images.Media.BUCKET_ID) + "=?";
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, new String[]{bucketId},
				projection[2] + " DESC");
		if (cursor == null) {
			return list;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(1);
				// Rows without a file path are skipped.
				if (path == null) {
					continue;
				}
				FilmElementBean bean = new FilmElementBean();
				bean.origId = cursor.getLong(0);
				bean.originalFilePath = path;
				// The type comes from the query kind, not the file's real format; e.g. a PNG image
				// is still marked "jpg".
				bean.mediaType = video ? "mp4" : "jpg";
				long taken = cursor.getLong(2);
				// Date taken is in milliseconds and date modified in seconds, so the fallback
				// multiplies by 1000, e.g. modified 1500000000 becomes "1500000000000".
				bean.mediaTakeTime = String.valueOf(taken > 0 ? taken : cursor.getLong(3) * 1000L);
				bean.mediaWidth = String.valueOf(cursor.getInt(4));
				bean.mediaHeight = String.valueOf(cursor.getInt(5));
				// 图片时长为0, 视频时长按秒
				bean.mediaLength = video ? String.valueOf(cursor.getLong(6) / 1000.0) : "0";
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private ArrayList<ElementBucketBean> getBuckets(Context context, Uri uri, String idColumn, String nameColumn) {
		ArrayList<ElementBucketBean> list = new ArrayList<ElementBucketBean>();
		ContentResolver resolver = context.getContentResolver();
		// Sorting all rows by modified date makes each folder's first row its newest item, so
		// folders come out ordered by their latest change.
		Cursor cursor = resolver.query(uri, new String[]{idColumn, nameColumn}, null, null,
				MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return list;
		}
		Set<String> seen = new HashSet<String>();
		try {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				// seen.add returns false for an id already met, so only each folder's first row is
				// kept; rows with a null id are skipped.
				if (id == null || !seen.add(id)) {
					continue;
				}
				ElementBucketBean bean = new ElementBucketBean();
				bean.bucket_id = id;
				bean.bucket_display_name = cursor.getString(1);
				list.add(bean);
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
