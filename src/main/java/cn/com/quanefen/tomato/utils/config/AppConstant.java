/*
 * Holds app-wide constants and mutable static state: server and storage URLs derived from one
 * base, SD-card directory paths built on the external storage root, the current user and film
 * being edited, and sync flags. Every screen shares these statics, so changing currentUserId
 * changes the paths that other code builds from it. startSyncService reads isServiceSyncing and
 * sets needRestartSync when a request arrives during a sync, instead of starting the service
 * again.
 */
package cn.com.quanefen.tomato.utils.config;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.service.SyncService;

/** 全局常量、目录和共享状态 */
public class AppConstant {

	/** 服务器地址,由系统属性 tomato.server 设置 */
	public static final String SERVER_URL = System.getProperty("tomato.server", "http://localhost:8686/");
	/** 云存储:上传的 key 在此地址下读取 */
	public static final String STORAGE_URL = SERVER_URL + "storage/";
	/** 论坛页面(发帖、通知、搜索)所在目录 */
	public static final String BBS_URL = SERVER_URL + "bbs/";
	/** 论坛登录后打开的页面 */
	public static final String BBS_REDIRECT_URL = BBS_URL + "index.php";

	/** 用户头像在云存储中的地址(上传的 key 为 <userId>/<userId>.jpg) */
	public static String getHeadImgUrl(String userId) {
		// Example: userId "42" gives STORAGE_URL + "42/42.jpg".
		return STORAGE_URL + userId + "/" + userId + ".jpg";
	}
	/** 论坛cid,"1"表示从登录页进入论坛 */
	public static String BBS_CID = "";

	/** 公共文件(模板、音乐)所在的目录id */
	public static final String DEFAULT_UUID = "00000000-0000-0000-0000-000000000000";

	/**
	 * Computed once when the class loads; each path below appends to it and ends with "/".
	 */
	private static final String SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
	public static final String BJX_PATH_SDCARD = SDCARD_PATH + "Tomato/";
	/** 保存影片的目录(显示给用户) */
	public static final String LOCAL_FILM_DIR = "Tomato/Movies";
	/**
	 * LOCAL_FILM_DIR stays relative so it can be shown to the user; this joins it to the SD-card
	 * root.
	 */
	public static final String BJX_MEDIA_PATH_SDCARD = SDCARD_PATH + LOCAL_FILM_DIR + "/";
	/** 素材缓存目录 */
	public static final String TOMATO_FILE_PATH_SDCARD = BJX_PATH_SDCARD + ".tomato/";
	/** 头像目录 */
	public static final String DIR_HEAD_IMG = TOMATO_FILE_PATH_SDCARD + "head/";
	public static final String QQ_FILE_RECV_PATH = SDCARD_PATH + "tencent/QQfile_recv/";
	public static final String WEIXIN_FILE_RECV_PATH = SDCARD_PATH + "tencent/MicroMsg/WeiXin/";
	public static final String QQ_FILE_RECV_S_PATH = SDCARD_PATH + "Tencent/QQfile_recv/";
	public static final String WEIXIN_FILE_RECV_S_PATH = SDCARD_PATH + "Tencent/MicroMsg/WeiXin/";
	/**
	 * Taken from the public DCIM directory, not built on SDCARD_PATH.
	 */
	public static final String DIRECTORY_DCIM_PATH_SDCARD = Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/";

	/** 当前登录用户 */
	public static String currentUserId;
	/** 正在制作的影片 */
	public static FilmBean filmBean;
	/** 编辑前的影片,用于放弃修改时还原 */
	public static FilmBean rollBackFilmBean;
	/** 正在裁剪的素材 */
	public static FilmElementBean cropFilmElementBean;
	/** 影片类型 FILM_TYPE_VIDEO_PHOTOS 等 */
	public static String MAKE_FILM_TYPE = "FILM_TYPE_VIDEO_PHOTOS";

	/** 同步状态 */
	public static volatile boolean isServiceSyncing = false;
	/**
	 * volatile so that a change to either flag is visible to code on other threads.
	 */
	public static volatile boolean needRestartSync = false;
	public static long syncEndTime = 0;
	/** 正在上传的素材 */
	public static String filmElementId;

	public static Intent getSyncServiceIntent(Context context) {
		return new Intent(context, SyncService.class);
	}

	/** 没有正在同步就启动同步服务,否则让同步结束后再同步一次 */
	public static void startSyncService(Context context) {
		// When a sync is already running, the call only records the request in needRestartSync and
		// does not start the service.
		if (!isServiceSyncing) {
			context.startService(getSyncServiceIntent(context));
		} else {
			needRestartSync = true;
		}
	}
}
