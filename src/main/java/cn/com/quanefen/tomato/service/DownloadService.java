/*
 * Downloads a film from a URL to a file path and reports progress to an optional ResultReceiver.
 * onStartCommand runs once per start request: it registers a DownloadModel under the intent's "id"
 * in the models map and in the application's download list. onHandleIntent later runs each queued
 * intent on the worker thread and takes that model back out of the map. The data is streamed into
 * a ".tmp" file and renamed to the final path only after the whole body has been read. On success
 * the model is marked complete; on failure it is dropped from the list and 0 is sent.
 */
package cn.com.quanefen.tomato.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import cn.com.quanefen.tomato.model.bean.DownloadModel;
import cn.com.quanefen.tomato.ui.common.AppLication;

/**
 * 下载影片:把 url 下载到 filePath,进度(0-100)通过 receiver 发送(8344, "progress"),
 * 下载中的影片记录在 AppLication 的下载列表里;失败时移出列表并发送进度 0
 */
public class DownloadService extends IntentService {

	/**
	 * Result code passed with every progress bundle, so a receiver can tell these reports apart.
	 */
	public static final int UPDATE_PROGRESS = 8344;

	/**
	 * Hands each model from onStartCommand on the main thread to onHandleIntent on the worker
	 * thread, so the map must be safe across threads.
	 */
	private final Map<String, DownloadModel> models = new ConcurrentHashMap<String, DownloadModel>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The list entry is added here, before the intent waits in the queue, so the download
		// shows in the list while it is still pending.
		if (intent != null) {
			DownloadModel model = new DownloadModel(intent.getStringExtra("id"));
			models.put(model.getId(), model);
			((AppLication) getApplication()).getDownloadList().add(model);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		File file = new File(intent.getStringExtra("filePath"));
		// The final path appears only after the rename, so a partial download never sits under the
		// real file name.
		File tempFile = new File(file.getPath() + ".tmp");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		// Removing the entry means each model is claimed by exactly one handled intent.
		final DownloadModel model = models.remove(intent.getStringExtra("id"));

		boolean success = false;
		HttpURLConnection conn = null;
		try {
			file.getParentFile().mkdirs();
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			// getContentLength gives -1 when the length is unknown; progress then stays at 0 until
			// the end.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tempFile);
			byte[] buf = new byte[8192];
			long done = 0;
			int last = -1;
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// For example, with 2,000,000 bytes in total and 1,000,000 written, progress is
				// 50.
				int progress = total > 0 ? (int) (done * 100 / total) : 0;
				// Sends each percent once. It holds back 100 so that 100 is reported only after
				// the rename succeeds.
				if (progress != last && progress < 100) {
					last = progress;
					model.setPercent(progress);
					send(receiver, progress);
				}
			}
			out.close();
			in.close();
			success = tempFile.renameTo(file);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		if (success) {
			model.setPercent(100);
			model.setDownload(true);
			send(receiver, 100);
		} else {
			tempFile.delete();
			// The download list is also changed in onStartCommand on the main thread, so the
			// removal is posted there too.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					((AppLication) getApplication()).getDownloadList().remove(model);
				}
			});
			// Progress 0 after a failure tells the receiver the download ended without a file.
			send(receiver, 0);
		}
	}

	private void send(ResultReceiver receiver, int progress) {
		if (receiver != null) {
			Bundle bundle = new Bundle();
			bundle.putInt("progress", progress);
			receiver.send(UPDATE_PROGRESS, bundle);
		}
	}
}
