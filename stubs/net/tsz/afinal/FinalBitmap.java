// Stand-in for afinal's FinalBitmap: fetches and decodes through Glide 3.7, with its own memory and disk caches.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final Context context;
	private final File diskDir;
	private int threadSize = 3;
	private long diskCacheSize = 10 * 1024 * 1024;
	private int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
	private ExecutorService executor;
	private LruCache<String, Bitmap> memoryCache;
	/** The uri each view waits for, so a reused view shows only its latest image. */
	private final Map<View, String> pending = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.diskDir = new File(this.context.getCacheDir(), "afinal");
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configBitmapLoadThreadSize(int size) {
		threadSize = Math.max(1, size);
		return this;
	}

	public FinalBitmap configDiskCacheSize(int size) {
		diskCacheSize = size;
		return this;
	}

	public FinalBitmap configMemoryCachePercent(float percent) {
		memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * percent);
		return this;
	}

	public FinalBitmap configMemoryCacheSize(int size) {
		memoryCacheSize = size;
		return this;
	}

	/** Shows the image at uri in an ImageView, or as another view's background. */
	public void display(final View view, final String uri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}
		pending.put(view, uri);
		Bitmap cached = memory().get(uri);
		if (cached != null) {
			show(view, cached);
			return;
		}
		final int w = view.getWidth() > 0 ? view.getWidth() : context.getResources().getDisplayMetrics().widthPixels;
		final int h = view.getHeight() > 0 ? view.getHeight() : context.getResources().getDisplayMetrics().widthPixels;
		executor().execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri, w, h);
				if (bitmap == null) {
					return;
				}
				memory().put(uri, bitmap);
				MAIN.post(new Runnable() {
					public void run() {
						if (uri.equals(pending.get(view))) {
							show(view, bitmap);
						}
					}
				});
			}
		});
	}

	/** Drops the memory and disk copies of key. */
	public void clearCache(String key) {
		clearMemoryCache(key);
		clearDiskCache(key);
	}

	public void clearMemoryCache(String key) {
		if (key != null) {
			memory().remove(key);
		}
	}

	public void clearDiskCache(String key) {
		if (key != null) {
			diskFile(key).delete();
		}
	}

	private Bitmap load(String uri, int width, int height) {
		File file = diskFile(uri);
		if (file.isFile()) {
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				return bitmap;
			}
		}
		try {
			// Glide only fetches and decodes here; the caching is this class's own.
			Bitmap bitmap = Glide.with(context).load(uri).asBitmap().skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE).into(width, height).get();
			if (bitmap != null) {
				saveToDisk(file, bitmap);
			}
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	private void saveToDisk(File file, Bitmap bitmap) {
		synchronized (diskDir) {
			if (!diskDir.exists()) {
				diskDir.mkdirs();
			}
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				file.delete();
				return;
			}
			trimDisk();
		}
	}

	/** Deletes the oldest files until the folder fits diskCacheSize. */
	private void trimDisk() {
		File[] files = diskDir.listFiles();
		if (files == null) {
			return;
		}
		long total = 0;
		for (File f : files) {
			total += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File a, File b) {
				return Long.valueOf(a.lastModified()).compareTo(b.lastModified());
			}
		});
		for (int i = 0; i < files.length && total > diskCacheSize; i++) {
			total -= files[i].length();
			files[i].delete();
		}
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private File diskFile(String key) {
		return new File(diskDir, md5(key));
	}

	private synchronized LruCache<String, Bitmap> memory() {
		if (memoryCache == null) {
			memoryCache = new LruCache<String, Bitmap>(Math.max(1, memoryCacheSize)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getByteCount();
				}
			};
		}
		return memoryCache;
	}

	private synchronized ExecutorService executor() {
		if (executor == null) {
			executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "FinalBitmap");
					t.setDaemon(true);
					return t;
				}
			});
		}
		return executor;
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
