/*
 * Reads a video's duration in milliseconds with MediaMetadataRetriever, giving 0 for a missing
 * value or any error.
 */
package cn.com.quanefen.tomato.utils.media;

import android.media.MediaMetadataRetriever;

/**
 * 视频信息
 */
public class VideoUtil {

	/** 视频时长(毫秒), 读不出时为0 */
	public static long getDuration(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			return duration == null ? 0 : Long.parseLong(duration);
		} catch (Exception e) {
			return 0;
		} finally {
			try {
				// release runs in finally, so the retriever is freed on every path; its own errors
				// are ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
	}
}
