/*
 * Runs process-wide setup once in onCreate, then acts as a shared holder of global state. onCreate
 * stores the singleton, records screen metrics, installs the crash handler, sets share keys, and
 * builds three identically configured FinalBitmap loaders, a BitmapUtils and the ImageLoader
 * singleton. It then starts push, derives the login flag from stored user info, registers a
 * connectivity receiver, reads the status bar height and creates storage directories. Static
 * helpers keep a list of open activities that screens add to and remove from, so they can all be
 * finished together.
 */
package cn.com.quanefen.tomato.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.model.bean.DownloadModel;
import cn.com.quanefen.tomato.ui.common.push.NetworkConnectivityBoardcastReceiver;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.global.AppGlobal;
import cn.com.quanefen.tomato.utils.global.CrashHandler;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.disc.naming.Md5FileNameGenerator;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.cache.memory.impl.LruMemoryCache;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.core.ImageLoader;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.core.ImageLoaderConfiguration;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;
import cn.jpush.android.api.JPushInterface;

import com.androidquery.callback.BitmapAjaxCallback;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.socialize.Config;
import com.umeng.socialize.PlatformConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class AppLication extends Application {

	/**
	 * Static, unsynchronized registry of open activities, kept in insertion order; getAppVer
	 * relies on that order by using the first entry.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();
	/**
	 * Set in onCreate, so getInstance returns null until the Application has been created.
	 */
	public static AppLication app;

	public static AppLication getInstance() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first so that code run by the later setup steps can already reach getInstance.
		app = this;
		// Runs before any other setup step so the static screen fields are filled early.
		getScreenSize();
		AppGlobal.CRASH_HANDLER = CrashHandler.getInstance();
		AppGlobal.CRASH_HANDLER.init(this);
		initSharePlatformKey();
		// Each of the three loaders gets 3 threads, a 10 MB disk cache (1024*1024*10 = 10,485,760
		// bytes), and a memory cache given both as 30% and as a fixed 2 MB (2,097,152 bytes).
		aFB = FinalBitmap.create(this);
		aFB.configBitmapLoadThreadSize(3);
		aFB.configDiskCacheSize(1024 * 1024 * 10);
		aFB.configMemoryCachePercent(0.3f);
		aFB.configMemoryCacheSize(1024 * 1024 * 2);

		aVLFB = FinalBitmap.create(this);
		aVLFB.configBitmapLoadThreadSize(3);
		aVLFB.configDiskCacheSize(1024 * 1024 * 10);
		aVLFB.configMemoryCachePercent(0.3f);
		aVLFB.configMemoryCacheSize(1024 * 1024 * 2);

		
		aFBIcon = FinalBitmap.create(this);
		aFBIcon.configBitmapLoadThreadSize(3);
		aFBIcon.configDiskCacheSize(1024 * 1024 * 10);
		aFBIcon.configMemoryCachePercent(0.3f);
		aFBIcon.configMemoryCacheSize(1024 * 1024 * 2);
		// Decodes to at most 200x200 in RGB_565 (2 bytes per pixel, so a full 200x200 bitmap is
		// 80,000 bytes), with auto-rotation on and 3 worker threads.
		CommonBitmapUtils = new BitmapUtils(this);
		CommonBitmapUtils.configDefaultAutoRotation(true);
		CommonBitmapUtils.configDefaultBitmapMaxSize(200, 200);
		CommonBitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		CommonBitmapUtils.configThreadPoolSize(3);
		// Shared ImageLoader: 5 threads, a 5 MB LRU memory cache (5*1024*1024 = 5,242,880 bytes),
		// one cached size per image and MD5-named disk files; init must come before any display
		// call.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPoolSize(5)
				.threadPriority(Thread.NORM_PRIORITY)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSize(5 * 1024 * 1024)
				.memoryCache(new LruMemoryCache(5 * 1024 * 1024)).build();
		ImageLoader.getInstance().init(config);
		
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);


		// A stored nickname marks a login: empty or missing means logged out, otherwise the stored
		// user id becomes the current user id.
		if (TextUtils.isEmpty(UserInfoUtils.getNickName(this))) {
			isLogin = false;
		} else {
			isLogin = true;
			AppConstant.currentUserId = UserInfoUtils.getUserId(this);
		}

		registerNetworkReceiver();
		// Stays 0 if the reflective lookup fails.
		stateBarHeight = stateBarHeight();
		try {
			// Loads AsyncTask on the main thread so its static state is initialized here, before a
			// background thread can first touch the class.
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		initCreateDir();
	}


	/**
	 * mkdirs also creates missing parents; its result is not checked.
	 */
	private void initCreateDir() {
		File elementDir = new File(AppConstant.TOMATO_FILE_PATH_SDCARD);
		if (!elementDir.exists())
			elementDir.mkdirs();

		File dir = new File(AppConstant.BJX_MEDIA_PATH_SDCARD);
		if (!dir.exists())
			dir.mkdirs();
	}

	/**
	 * Reads the hidden framework dimension id status_bar_height by reflection and converts it to
	 * pixels; any failure is printed and the method returns 0.
	 */
	private int stateBarHeight() {
		int sbar = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			int x = Integer.parseInt(c.getField("status_bar_height").get(obj)
					.toString());
			sbar = getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return sbar;
	}


	/**
	 * Registered on the application itself, so it receives every connectivity change broadcast for
	 * the life of the process.
	 */
	private void registerNetworkReceiver() {
		NetworkConnectivityBoardcastReceiver networkBroadcast = new NetworkConnectivityBoardcastReceiver(
				this);
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(networkBroadcast, filter);
	}


	/**
	 * Reads metrics in the current orientation and stores the landscape pair as the swapped
	 * portrait pair, e.g. 1080x1920 gives horizontal 1920x1080.
	 */
	private void getScreenSize() {
		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		verticalScreenWidth = dm.widthPixels;
		verticalScreenHeight = dm.heightPixels;
		screenDencity = dm.density;
		horizontalScreenWidth = verticalScreenHeight;
		horizontalScreenHeight = verticalScreenWidth;
	}

	public void clear() {

	}

	/**
	 * True when either Wi-Fi or mobile data is connected, as NetUtils reports it.
	 */
	public static boolean isNetWork(Activity activity) {
		return NetUtils.isWIFIConnected(activity)
				|| NetUtils.isMobileConnected(activity);
	}

	/**
	 * Adds only when not already present, so repeated calls for one activity keep a single entry.
	 */
	public static void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	/**
	 * Unlike addActivity, this adds without a duplicate check, so one activity can appear twice.
	 */
	public static void addActivitys(Activity activity) {
		if (activities != null) {
			activities.add(activity);
		}
	}

	/**
	 * List.remove drops only the first matching entry.
	 */
	public static void removeActivity(Activity activity) {
		if (activities.size() > 0 && activities.contains(activity)) {
			activities.remove(activity);
		}
	}

	/**
	 * Calls finish on each tracked activity but leaves the entries in the list.
	 */
	public void finishActivitys() {
		for (Activity act : activities) {
			act.finish();
		}
	}

	/**
	 * Returns the first tracked activity whose runtime class equals cls exactly (subclasses don't
	 * match), or null.
	 */
	public Activity containActivity(Class<?> cls) {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity act = iterator.next();
			if (act.getClass().equals(cls)) {
				return act;
			}
		}
		return null;
	}

	/**
	 * Finishes every tracked activity in order and then empties the list without waiting for their
	 * onDestroy.
	 */
	public static void removeAllActivity() {
		if (activities != null) {
			Log.e("AppLication", "退出 " + activities.size());
			for (int i = 0; i < activities.size(); i++) {
				Log.e("AppLication", "退出activities "
						+ String.valueOf(activities.get(i)));
				activities.get(i).finish();
			}
			activities.clear();
		}

	}

	/**
	 * Uses the oldest tracked activity as the Context for the version lookup; returns null when
	 * none is registered.
	 */
	public static String getAppVer() {
		if (activities.size() > 0) {
			return PhoneInfo.getAppVersion(activities.get(0));
		}
		return null;
	}


	private boolean isLogin = false;
	private boolean isNetwork = false;
	private boolean isServerStart = false;

	private int stateBarHeight;
	private int identifyCodeTime = 60;
	private String telephoneNum = null;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	/**
	 * Asks NetUtils for live connectivity on each call; the field written by setNetwork is not
	 * read here.
	 */
	public boolean isNetwork() {
		return NetUtils.isNetworkConnected(getApplicationContext());
	}

	public void setNetwork(boolean isNetwork) {
		this.isNetwork = isNetwork;
	}

	public boolean isServerStart() {
		return isServerStart;
	}

	public void setServerStart(boolean isServerStart) {
		this.isServerStart = isServerStart;
	}

	public int getStateBarHeight() {
		return stateBarHeight;
	}

	public int getIdentifyCodeTime() {
		return identifyCodeTime;
	}

	public void setIdentifyCodeTime(int identifyCodeTime) {
		this.identifyCodeTime = identifyCodeTime;
	}

	public String getTelephoneNum() {
		return telephoneNum;
	}

	public void setTelephoneNum(String telephoneNum) {
		this.telephoneNum = telephoneNum;
	}

	/**
	 * Returned by reference, so callers change this shared list directly.
	 */
	private List<DownloadModel> downloadList = new ArrayList<DownloadModel>();

	public List<DownloadModel> getDownloadList() {
		return downloadList;
	}

	public static int verticalScreenWidth;
	public static int verticalScreenHeight;
	public static int horizontalScreenWidth;
	public static int horizontalScreenHeight;
	public static float screenDencity;
	
	public static float FilmPhotoPullRawY = 0; 

	public static FinalBitmap aFB;
	public static FinalBitmap aVLFB;
	public static FinalBitmap aFBIcon;
	public static BitmapUtils CommonBitmapUtils;
	
	
	/**
	 * Clears only the AndroidQuery bitmap cache; the other loaders keep their caches.
	 */
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		BitmapAjaxCallback.clearCache();
	}

	/**
	 * Turns off the share editor and registers app keys for QQ Zone, WeChat and Sina Weibo; share
	 * calls depend on these being set.
	 */
	private void initSharePlatformKey() {
		Config.OpenEditor = false;
		PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");

	}
	public static final int ACCEPT_TIME = 60;
	
}
