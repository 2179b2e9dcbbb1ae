/*
 * Installs a process-wide uncaught-exception handler through the shared INSTANCE. On a crash it
 * writes a log under the app's files dir in "crash", holding time, app version, OS, model, thread
 * name and stack trace. It then forwards the exception to the handler that was installed before.
 * init must run with a context before the handler is active, since it both stores mContext and
 * registers the handler.
 */
package cn.com.quanefen.tomato.utils.global;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.com.quanefen.tomato.utils.device.PhoneInfo;

/**
 * 未捕获异常处理: 把崩溃信息写入应用目录下的crash文件夹, 再交给系统默认处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final CrashHandler INSTANCE = new CrashHandler();

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		// Keeping the application context avoids holding an activity after it ends; the given
		// context is the fallback when none is available.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// The check stops a second init from recording this handler as its own predecessor, which
		// would make a crash call itself endlessly.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The log is written before forwarding because the previous handler may end the process.
		saveCrashInfo(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		// Any failure while logging is swallowed, so the original exception still reaches the
		// previous handler.
		try {
			File dir = new File(mContext.getFilesDir(), "crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The timestamp also names the file, so two crashes within the same second write to
			// the same name.
			String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			pw.println("time=" + time);
			pw.println("appVersion=" + PhoneInfo.getAppVersion(mContext));
			pw.println("os=" + PhoneInfo.OS_VERSION);
			pw.println("model=" + PhoneInfo.MODEL);
			pw.println("thread=" + thread.getName());
			ex.printStackTrace(pw);
			pw.flush();
			FileWriter writer = new FileWriter(new File(dir, "crash-" + time + ".log"));
			writer.write(sw.toString());
			writer.close();
		} catch (Exception e) {
		}
	}
}
