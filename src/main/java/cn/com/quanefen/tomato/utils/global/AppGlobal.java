/*
 * Static helpers that act on the film being edited, which is held in AppConstant.filmBean, along
 * with its rollback snapshot AppConstant.rollBackFilmBean. copyVideo and editVideo fill that
 * shared bean, then gotoNextFilmProgressActivity loads its template and starts
 * FilmTemplateActivity. The check and isCheck methods later read the same bean, so they assume one
 * of those entry points has already set it. Elements at indexes below filmOpeningElementCount are
 * the opening part and the rest are the main recorded part. Other members map template-use and
 * share-platform codes to icons, names and SDK values, read purchase flags from the digits of an
 * int, encrypt payment data and post upload-progress events.
 */
package cn.com.quanefen.tomato.utils.global;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.database.sp.SharedPreferencesUtil;
import cn.com.quanefen.tomato.database.sp.UserInfoUtils;
import cn.com.quanefen.tomato.database.sqlite.DBUtil;
import cn.com.quanefen.tomato.model.bean.FilmBean;
import cn.com.quanefen.tomato.model.bean.FilmElementBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateBean;
import cn.com.quanefen.tomato.model.bean.FilmTemplateElementJsonBean;
import cn.com.quanefen.tomato.model.bean.PayRewardDataBean;
import cn.com.quanefen.tomato.model.bean.success.filmDetailInfo;
import cn.com.quanefen.tomato.model.events.UpdateDraftUploadProgressEvent;
import cn.com.quanefen.tomato.task.async.RequestLogAsync;
import cn.com.quanefen.tomato.task.async.request.Request1;
import cn.com.quanefen.tomato.ui.common.share.platform.QQPlatform;
import cn.com.quanefen.tomato.ui.common.share.platform.SinaWeiboPlatform;
import cn.com.quanefen.tomato.ui.common.share.platform.WXCirclePlatform;
import cn.com.quanefen.tomato.ui.common.share.platform.WXPlatform;
import cn.com.quanefen.tomato.ui.film.film_templates.activity.FilmTemplateActivity;
import cn.com.quanefen.tomato.utils.config.AppConstant;
import cn.com.quanefen.tomato.utils.device.PhoneInfo;
import cn.com.quanefen.tomato.utils.encrypt.AES256Encryption;
import cn.com.quanefen.tomato.utils.file.FileUtils;
import cn.com.quanefen.tomato.utils.image.BitmaptoCard;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssJsonToBean;
import cn.com.quanefen.tomato.utils.network.iss.httpclient.IssRequest1;
import cn.com.quanefen.tomato.utils.network.iss.imageloader.utils.DialogUtils;
import cn.com.quanefen.tomato.utils.network.server.LocalFileOperator;
import cn.com.quanefen.tomato.utils.string.TimeUtils;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * App全局属性
 */
public class AppGlobal {

	/**
	 * Process-wide crash handler reference; nothing in this class reads or assigns it.
	 */
	public static CrashHandler CRASH_HANDLER;

	/**
	 * Shared mutable global for the upload speed text, blank until other code writes it.
	 */
	public static String UPLOAD_SPEED = ""; // 网络速度

	/**
	 * Shared mutable global holding the end time of the previous video segment as text.
	 */
	public static String PREV_VIDEO_ELEMENT_END_HMS = ""; // 前一段视频结束时间

	/**
	 * Created eagerly, so it is non-null until some code reassigns it; all readers share this one
	 * event instance.
	 */
	public static UpdateDraftUploadProgressEvent UPLOADING_FILM_ELEMENT = new UpdateDraftUploadProgressEvent(); // 正在上传的电影片断

	/**
	 * Created eagerly like the field above, so callers can write into it without creating it
	 * first.
	 */
	public static PayRewardDataBean PAY_REWARD_DATA = new PayRewardDataBean();// 支付打赏数据
	/**
	 * Starts a copy by making the shared bean a clone of filmBean. The clone gets parentFilmId
	 * pointing at the source, a fresh random UUID as filmId, isFinished and buildStatus reset to
	 * 0, and mode "make_copy". These fields are set on the clone, not on filmBean. A null filmBean
	 * does nothing.
	 */
	public static void copyVideo(Context mContext, FilmBean filmBean) {
		if (filmBean != null) {
			// 复制视频

			AppConstant.filmBean = filmBean.cloneFilmBean();
			AppConstant.filmBean.parentFilmId = filmBean.filmId;
			AppConstant.filmBean.filmId = UUID.randomUUID().toString();
			AppConstant.filmBean.isFinished = 0;			
			AppConstant.filmBean.buildStatus = 0;
			AppConstant.filmBean.makeFilmMode = "make_copy";
			// 没有建立，不能编辑
			if(AppConstant.filmBean.isFinished == 1
	    			&&AppConstant.filmBean.buildStatus == 0){		
	    		//提示该电影正在建立
	    		DialogUtils.showDialog(mContext,mContext.getString(R.string.can_not_edit));
	    		return;
	    	}	
			// Shows a low-space dialog and stops when freeSpaceOnSd() reports less than 20: 19
			// blocks the copy and 20 lets it through. AppConstant.filmBean has already been
			// replaced by the clone when this returns early.
			if (BitmaptoCard.freeSpaceOnSd()<20) {
				DialogUtils.showDialog(mContext, mContext.getString(R.string.spaceIsLow_content));
				return;
			}
			gotoNextFilmProgressActivity(mContext);
		}
	}
	
	/**
	 * Edits in place: the shared bean is the very object passed in. Its mode is set and its
	 * elements are loaded by toFilmElementBean before a clone is stored as rollBackFilmBean.
	 * checkIsNeedSave inspects that snapshot for every mode other than "make_new", and taking it
	 * after the load means it is cloned from the bean with its elements present.
	 */
	public static void editVideo(Context mContext, FilmBean filmBean, String makeFilmMode) {
		if (filmBean != null) {
			// 编辑视频
			AppConstant.filmBean = filmBean;
			AppConstant.filmBean.makeFilmMode = makeFilmMode;
			AppConstant.filmBean.toFilmElementBean(mContext);
			// 保存一份用于回滚的副本
			AppConstant.rollBackFilmBean = AppConstant.filmBean.cloneFilmBean();
			// 没有建立，不能编辑
			if (AppConstant.filmBean.isFinished == 1 && AppConstant.filmBean.buildStatus == 0) {
				// 提示该电影正在建立
				DialogUtils.showDialog(mContext, mContext.getString(R.string.no_edit));
				return;
			}
			
			// Uses the same free-space threshold as copyVideo: below 20 the editor is not opened.
			if (BitmaptoCard.freeSpaceOnSd()<20) {
				DialogUtils.showDialog(mContext, mContext.getString(R.string.spaceIsLow_content));
				return;
			}
			gotoNextFilmProgressActivity(mContext);
		}
	}
	
	/**
	 * Precondition: AppConstant.filmBean is non-null and its filmTemplateId is found by DBUtil,
	 * because the returned template's filmTemplateElementJson is dereferenced directly. The steps
	 * run in order: reload elements, set the global MAKE_FILM_TYPE, parse the template's element
	 * JSON onto the bean, then launch the template activity.
	 */
	public static void gotoNextFilmProgressActivity(Context mContext) {
		AppConstant.filmBean.toFilmElementBean(mContext);

		// Sets the global make-film type from the template-use code, e.g. "FTU002" gives
		// "FILM_TYPE_MOVIE".
		AppConstant.MAKE_FILM_TYPE = AppGlobal.getFilmTypeFTUIdByFilmTemplateUse(AppConstant.filmBean.filmTemplateUse);

		FilmTemplateBean mFilmTemplateBean = DBUtil.getFilmTemplateById(mContext, AppConstant.filmBean.filmTemplateId);

		// checkFilmBeanIsNeedSave later reads tver from this parsed bean to choose its rule.
		AppConstant.filmBean.filmTemplateElementJsonBean = new IssJsonToBean<FilmTemplateElementJsonBean>()
				.parseToBean(mFilmTemplateBean.filmTemplateElementJson, FilmTemplateElementJsonBean.class);

		// FilmTemplateActivity receives the mode, the music id and the whole template bean as
		// extras under these keys.
		Intent intent = new Intent(mContext, FilmTemplateActivity.class);
		intent.putExtra("make_film_mode", AppConstant.filmBean.makeFilmMode);
		intent.putExtra("filmMusicId", AppConstant.filmBean.filmMusicId);
		intent.putExtra("filmTemplateBean", mFilmTemplateBean);
		mContext.startActivity(intent);

	}

	/**
	 * Shows the not-on-Wi-Fi prompt. The neutral and positive buttons both dismiss it and continue
	 * into the editor with the current shared bean; the neutral one first stores the current time
	 * through putPromptTime. Any other button value only falls through.
	 */
	public static void notWifiAlert(final Context mContext, FilmBean tempFilmBean) {
		DialogUtils.showDialog(mContext, mContext.getString(R.string.notwifi_prompt_edit),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_NEUTRAL:// 设置取消提示
							SharedPreferencesUtil.getInstance(mContext)
									.putPromptTime(System.currentTimeMillis());
							dialog.dismiss();
							gotoNextFilmProgressActivity(mContext);
							break;
						case DialogInterface.BUTTON_POSITIVE:
							dialog.dismiss();
							gotoNextFilmProgressActivity(mContext);
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Maps FTU001 to FTU006 to a drawable id. Null or any other code gives the video-photos icon,
	 * the same as FTU001.
	 */
	public static int getFilmTypeIconResIdByFilmTemplateUse(String filmTemplateUse) {
		int filmTypeIconResId = R.drawable.home_videophotos_icon;
		if (filmTemplateUse == null) {
			return filmTypeIconResId;
		}
		if (filmTemplateUse.equals("FTU001")) {
			filmTypeIconResId = R.drawable.home_videophotos_icon;
		} else if (filmTemplateUse.equals("FTU002")) {
			filmTypeIconResId = R.drawable.home__movie_icon;
		} else if (filmTemplateUse.equals("FTU003")) {
			filmTypeIconResId = R.drawable.home__startmoive_icon;
		} else if (filmTemplateUse.equals("FTU004")) {
			filmTypeIconResId = R.drawable.home__ads_icon;
		} else if (filmTemplateUse.equals("FTU005")) {
			filmTypeIconResId = R.drawable.home__media_icon;
		} else if (filmTemplateUse.equals("FTU006")) {
			filmTypeIconResId = R.drawable.draft_smallvideo_icon;
		}
		return filmTypeIconResId;
	}

	/**
	 * Follows the same pattern as the icon lookup: "FTU006" gives "FILM_TYPE_MICRO_VIDEO", while
	 * null or an unknown code such as "FTU999" gives "FILM_TYPE_VIDEO_PHOTOS".
	 */
	public static String getFilmTypeFTUIdByFilmTemplateUse(String filmTemplateUse) {
		String filmTypeFTUId = "FILM_TYPE_VIDEO_PHOTOS";
		if (filmTemplateUse == null) {
			return filmTypeFTUId;
		}
		if (filmTemplateUse.equals("FTU001")) {
			filmTypeFTUId = "FILM_TYPE_VIDEO_PHOTOS";
		} else if (filmTemplateUse.equals("FTU002")) {
			filmTypeFTUId = "FILM_TYPE_MOVIE";
		} else if (filmTemplateUse.equals("FTU003")) {
			filmTypeFTUId = "FILM_TYPE_START_MOVIE";
		} else if (filmTemplateUse.equals("FTU004")) {
			filmTypeFTUId = "FILM_TYPE_ADS";
		} else if (filmTemplateUse.equals("FTU005")) {
			filmTypeFTUId = "FILM_TYPE_MEDIA";
		} else if (filmTemplateUse.equals("FTU006")) {
			filmTypeFTUId = "FILM_TYPE_MICRO_VIDEO";
		}
		return filmTypeFTUId;
	}

	/**
	 * Returns a localized type name for the code. The video-album string is the default for null
	 * or unknown codes.
	 */
	public static String getFilmTypeNameByFilmTemplateUse(Context ctx, String filmTemplateUse) {
		String filmTypeFTUId = ctx.getString(R.string.film_type_video_album);
		if (filmTemplateUse == null) {
			return filmTypeFTUId;
		}
		if (filmTemplateUse.equals("FTU001")) {
			filmTypeFTUId = ctx.getString(R.string.film_type_video_album);
		} else if (filmTemplateUse.equals("FTU002")) {
			filmTypeFTUId = ctx.getString(R.string.film_type_film);
		} else if (filmTemplateUse.equals("FTU003")) {
			filmTypeFTUId = ctx.getString(R.string.film_type_opening);
		} else if (filmTemplateUse.equals("FTU004")) {
			filmTypeFTUId = ctx.getString(R.string.film_type_ads);
		} else if (filmTemplateUse.equals("FTU005")) {
			filmTypeFTUId = ctx.getString(R.string.film_type_media);
		} else if (filmTemplateUse.equals("FTU006")) {
			filmTypeFTUId = ctx.getString(R.string.film_type_micro_video);
		}
		return filmTypeFTUId;
	}

	// 更新草稿箱上传信息
	public static void updateDraftUploadInfo(Context mContext) {
		// 获取当前用户待上传的Video集合
		ArrayList<FilmBean> listFilm = DBUtil.getUploadFilm(mContext, AppConstant.currentUserId);

		// For each of the current user's films pending upload, posts one event per element, with
		// index counting from 1. A film with 3 elements posts events with index 1, 2 and 3, each
		// with size 3. Films with an empty filmId or no elements post nothing.
		for (int i = 0; i < listFilm.size(); i++) {
			FilmBean tempFilmBean = listFilm.get(i);

			ArrayList<FilmElementBean> listFilmElementBean = tempFilmBean.getFilmElementBeans(mContext);

			for (int j = 0; j < listFilmElementBean.size(); j++) {
				if (!TextUtils.isEmpty(tempFilmBean.filmId)) {
					UpdateDraftUploadProgressEvent updateDraftUploadProgressEvent = new UpdateDraftUploadProgressEvent();
					updateDraftUploadProgressEvent.filmId = tempFilmBean.filmId;
					updateDraftUploadProgressEvent.size = listFilmElementBean.size();
					updateDraftUploadProgressEvent.index = j + 1;
					EventBus.getDefault().post(updateDraftUploadProgressEvent);
				}

			}

		}
	}

	/**
	 * For "make_new" the live bean is checked; otherwise the rollback snapshot taken in editVideo
	 * is checked. makeFilmMode must be non-null, or equals throws.
	 */
	public static boolean checkIsNeedSave() {
		boolean isNeedSave = false;
		if (AppConstant.filmBean.makeFilmMode.equals("make_new")) {
			isNeedSave = checkFilmBeanIsNeedSave(AppConstant.filmBean);
		} else {
			isNeedSave = checkFilmBeanIsNeedSave(AppConstant.rollBackFilmBean);
		}
		return isNeedSave;
	}

	/**
	 * Chooses one of two rules by template version. With no parsed template JSON, or a tver below
	 * 3, any element at all means a save is needed. From version 3 up, a save is needed when an
	 * opening element has a title element or there are more elements than filmOpeningElementCount.
	 * Example: tver "3.0", opening count 2, neither titled: 3 elements gives true and 2 gives
	 * false. tver must parse as a number.
	 */
	public static boolean checkFilmBeanIsNeedSave(FilmBean mFilmBean) {
		boolean isNeedSave = false;
		if (mFilmBean.filmTemplateElementJsonBean == null || !(Double.parseDouble(mFilmBean.filmTemplateElementJsonBean.tver) >= 3)) {
			if (mFilmBean.filmElementBeans != null && mFilmBean.filmElementBeans.size() > 0) {
				isNeedSave = true;
			} else {
				isNeedSave = false;
			}
		} else {
			if (mFilmBean.filmElementBeans != null) {
				// Reads indexes 0 to filmOpeningElementCount - 1, so the list needs at least that
				// many entries.
				for (int i = 0; i < mFilmBean.filmOpeningElementCount; i++) {

					if (mFilmBean.filmElementBeans.get(i).isHaveFilmTitleElement) {
						isNeedSave = true;
						break;
					}
				}
			}
			if (!isNeedSave) {
				if (mFilmBean.filmElementBeans != null && mFilmBean.filmElementBeans.size() > mFilmBean.filmOpeningElementCount) {
					isNeedSave = true;
				}
			}

		}
		return isNeedSave;
	}

	/**
	 * Returns true when any opening element carries a title, when elements exceed the opening
	 * count, or when the end element has non-empty user logo or cover info. It returns early at
	 * the first titled opening element.
	 */
	public static boolean checkIsHaveFilmElementBeans() {
		boolean isHaveFilmElementBeans = false;
		for (int i = 0; AppConstant.filmBean.filmElementBeans != null && i < AppConstant.filmBean.filmOpeningElementCount; i++) {
			if (AppConstant.filmBean.filmElementBeans.get(i).isHaveFilmTitleElement) {
				isHaveFilmElementBeans = true;
				return isHaveFilmElementBeans;
			}
		}
		if (AppConstant.filmBean != null && AppConstant.filmBean.filmElementBeans != null
				&& (AppConstant.filmBean.filmElementBeans.size() - AppConstant.filmBean.filmOpeningElementCount > 0
						|| (AppConstant.filmBean.endElementBean != null && AppConstant.filmBean.endElementBean.userLogoInfo != null
								&& AppConstant.filmBean.endElementBean.userLogoInfo.size() > 0)
						|| (AppConstant.filmBean.endElementBean != null && AppConstant.filmBean.endElementBean.filmCoverInfo != null
								&& AppConstant.filmBean.endElementBean.filmCoverInfo.size() > 0))) {
			isHaveFilmElementBeans = true;
		}
		return isHaveFilmElementBeans;
	}

	// 检查片头是否没有任何数据，没有时返回 true 表示需要清除
	public static boolean checkIsHaveOpengingFilmElementBeans() {
		// Returns true only when the opening count is positive and none of those elements has a
		// title. A count of 0 gives false, and count 2 with one titled element gives false.
		boolean isNeedClearOpengingData = false;
		boolean isHaveOpengingData = false;
		if (AppConstant.filmBean.filmOpeningElementCount > 0) {
			for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
				if (AppConstant.filmBean.filmElementBeans.get(i).isHaveFilmTitleElement) {
					isHaveOpengingData = true;
					break;
				}
			}
			if (!isHaveOpengingData) {
				isNeedClearOpengingData = true;
			}
		}
		return isNeedClearOpengingData;
	}

	// 检查是否有正式录制的视频
	public static boolean checkIsHaveFormalFilmElementBeans() {
		// True when at least one element lies past the opening range: opening count 1 with 1
		// element gives false, and with 2 elements gives true.
		boolean isHaveFormalFilmElement = false;
		if (AppConstant.filmBean.filmElementBeans != null) {
			if (AppConstant.filmBean.filmElementBeans.size() > AppConstant.filmBean.filmOpeningElementCount) {
				isHaveFormalFilmElement = true;
			}
		}
		return isHaveFormalFilmElement;
	}

	/**
	 * Builds and sends a log request without waiting for a result. The m, c and a entries select
	 * the server action, time is in milliseconds, and the callback ignores the response.
	 */
	public static void sendActionLog(Context ctx, String message) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("m", "film");
		params.put("c", "api");
		params.put("a", "sendActionLog");
		params.put("APPVer", PhoneInfo.getAppVersion(ctx));
		params.put("APPOS", PhoneInfo.OS_VERSION);
		params.put("token", "");

		params.put("currentUserId", UserInfoUtils.getUserId(ctx));

		params.put("message", message);

		params.put("time", System.currentTimeMillis() + "");

		IssRequest1 issRequest1 = new IssRequest1(new Request1() {

			@Override
			public void requestCompleted(String json) {
			}

		});

		RequestLogAsync requestLogAsync = new RequestLogAsync(issRequest1);
		requestLogAsync.execute(params);
	}

	/**
	 * 检查 片头元素是否都有效 返回 true 全部片头元素都正确 false 有失效的片头元素
	 */
	public static boolean isCheckOpeningValid(Context ctx) {
		// Scans the opening range only. At the first element whose isUpload is -1, it writes that
		// value as the element's invalid flag and sets the film's build status to -1 and
		// isFinished to 0 in the database, then returns false. Later invalid elements are not
		// marked in the same call.
		boolean result = true;
		for (int i = 0; i < AppConstant.filmBean.filmOpeningElementCount; i++) {
			FilmElementBean filedata = AppConstant.filmBean.filmElementBeans.get(i);

			if (filedata.isUpload == -1) {

				DBUtil.updateFilmElementInvalid(ctx,filedata.filmElementId , filedata.isUpload+"");

				DBUtil.updateFilmBuildStatus(ctx, AppConstant.filmBean.filmId, -1+"");
				DBUtil.updateFilmIsFinished(ctx, AppConstant.filmBean.filmId, 0+"");

				result = false;

				break;

			} 
		}

		return result;
	}

	/**
	 * 检查 正式元素是否都有效 返回 true 全部正式元素都正确 false 有失效的正式元素
	 */
	public static boolean isCheckFormalValid(Context ctx) {
		// Uses the same marking as isCheckOpeningValid over indexes from the opening count up to
		// size: opening count 2 with size 5 scans indexes 2, 3 and 4.
		boolean result = true;
		int opeingSize = AppConstant.filmBean.filmOpeningElementCount;
		int size = AppConstant.filmBean.filmElementBeans.size();
		for (int i = opeingSize; i < size; i++) {
			FilmElementBean filedata = AppConstant.filmBean.filmElementBeans.get(i);

			
			if (filedata.isUpload == -1) {

				DBUtil.updateFilmElementInvalid(ctx,filedata.filmElementId , filedata.isUpload+"");

				DBUtil.updateFilmBuildStatus(ctx, AppConstant.filmBean.filmId, -1+"");
				DBUtil.updateFilmIsFinished(ctx, AppConstant.filmBean.filmId, 0+"");

				result = false;

				break;

			} 
		}

		return result;
	}

	/**
	 * 检查 片头和正式元素是否都有效 返回 true 全部元素都正确 false 有失效的元素
	 */
	public static boolean isCheckOpeningAndFormalValid(Context ctx) {
		
		// Scans the whole element list with the same first-invalid marking and early stop as the
		// two range checks above.
		boolean result = true;
		int size = AppConstant.filmBean.filmElementBeans.size();
		for (int i = 0; i < size; i++) {
			FilmElementBean filedata = AppConstant.filmBean.filmElementBeans.get(i);

			
			if (filedata.isUpload == -1) {

				DBUtil.updateFilmElementInvalid(ctx,filedata.filmElementId , filedata.isUpload+"");

				DBUtil.updateFilmBuildStatus(ctx, AppConstant.filmBean.filmId, -1+"");
				DBUtil.updateFilmIsFinished(ctx, AppConstant.filmBean.filmId, 0+"");

				result = false;

				break;

			} 
		}

		return result;
	}
	
	/**
	 * 
	 * @param filmName
	 *            电影名
	 * @param filmMakeTime
	 *            制作时间
	 * @return 路径
	 */
	public static String getSavedOldVideoFilePath(String filmName, String filmMakeTime) {
		// filmMakeTime is a millisecond count in a string and is divided down to seconds before
		// formatting; a non-numeric value throws NumberFormatException. The file name is filmName
		// followed by the stamp in the "(yyyyMMdd_HHmmss)" pattern, resolved to a path by
		// LocalFileOperator.
		String savedOldVideoFilePathFileName = filmName
				+ TimeUtils.timeStamp2Date(String.valueOf((Long.parseLong(filmMakeTime) / 1000L)), "(yyyyMMdd_HHmmss)");
		return LocalFileOperator.getLocalFilePath(savedOldVideoFilePathFileName);
	}

	/**
	 * 检查宽和高是否合法
	 * 
	 * @param mediaWidth
	 * @param mediaHeight
	 * @return
	 */
	public static boolean checkIsValidWH(String mediaWidth, String mediaHeight) {
		// Both strings must be non-empty and parse to numbers above 0. "1280" and "720" give true,
		// "0" and "720" give false, and "abc" is caught and gives false.
		boolean isValid = false;
		try {
			if (!TextUtils.isEmpty(mediaWidth) && !TextUtils.isEmpty(mediaHeight)) {
				double w = Double.parseDouble(mediaWidth);
				double h = Double.parseDouble(mediaHeight);
				if (!(w <= 0) && !(h <= 0)) {
					isValid = true;
				}
			}
		} catch (Exception ignore) {
			isValid = false;
		}
		return isValid;
	}

	/**
	 * True only when the external storage state equals MEDIA_MOUNTED.
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
	
	/**
	 * 清除缓存文件的视频
	 * @param listFilmElementBean
	 */
	public static void deleteFilmElementCacheFile(ArrayList<FilmElementBean> listFilmElementBean) {
		// Rewrites each element's mediaType in place, "photo" to "jpg" and "video" to "mp4", so
		// the caller's beans keep the new value. The cache path is TOMATO_FILE_PATH_SDCARD +
		// currentUserId + "/" + filmElementId + "." + type + "z", e.g. a video element "a1" gives
		// ".../a1.mp4z". Only mp4 files are deleted, and delete errors are swallowed. A null
		// mediaType throws.
		FilmElementBean tempFilmElementBean;
		
		for (int j = 0; j < listFilmElementBean.size(); j++) {
			tempFilmElementBean = listFilmElementBean.get(j);

			if(tempFilmElementBean.mediaType.equals("photo")){
				tempFilmElementBean.mediaType = "jpg";
			}else if(tempFilmElementBean.mediaType.equals("video")){
				tempFilmElementBean.mediaType = "mp4";
			}
			
			File bigeImageFile = new File(AppConstant.TOMATO_FILE_PATH_SDCARD + AppConstant.currentUserId + "/" + tempFilmElementBean.filmElementId + "." + tempFilmElementBean.mediaType + "z");
	
			if(tempFilmElementBean.mediaType.equals("mp4")){
				try {
					FileUtils.deleteFile(bigeImageFile);
				} catch (Exception e2) {
				}
			}
		}
	}

	
	/**
	 * Maps share platform codes to each platform's film content builder; G1_3 and G1_4 both go to
	 * QQPlatform. An unknown code returns null, so callers must check the result.
	 */
	public static ShareAction setSharePlatformData(Context ctx,ShareAction share,String platformName,filmDetailInfo detailFilmInfo){
		if(platformName.equals("G1_3")){
			return QQPlatform.getSharedContent(ctx, share, detailFilmInfo);
		}else if(platformName.equals("G1_4")){
			return QQPlatform.getSharedContent(ctx, share, detailFilmInfo);
		}else if(platformName.equals("G1_5")){
			return SinaWeiboPlatform.getSharedContent(ctx, share, detailFilmInfo);
		}else if(platformName.equals("G1_1")){
			return WXPlatform.getSharedContent(ctx, share, detailFilmInfo);
		}else if(platformName.equals("G1_2")){
			return WXCirclePlatform.getSharedContent(ctx, share, detailFilmInfo);
		}
		return null;
	}
	/**
	 * Uses the same code mapping as the overload above but builds the recommend content, which
	 * needs no film details. An unknown code gives null.
	 */
	public static ShareAction setSharePlatformData(Context ctx,ShareAction share,String platformName){
		if(platformName.equals("G1_3")){
			return QQPlatform.getRecommendContent(ctx, share);
		}else if(platformName.equals("G1_4")){
			return QQPlatform.getRecommendContent(ctx, share);
		}else if(platformName.equals("G1_5")){
			return SinaWeiboPlatform.getRecommendContent(ctx, share);
		}else if(platformName.equals("G1_1")){
			return WXPlatform.getRecommendContent(ctx, share);
		}else if(platformName.equals("G1_2")){
			return WXCirclePlatform.getRecommendContent(ctx, share);
		}
		return null;
	}
	
	/**
	 * Maps the same codes to SDK media values: G1_3 to QQ, G1_4 to QZONE, G1_5 to SINA, G1_1 to
	 * WEIXIN and G1_2 to WEIXIN_CIRCLE. Anything else gives null.
	 */
	public static SHARE_MEDIA getSharePlatformName(Context ctx,String platformName){
		if(platformName.equals("G1_3")){
			return SHARE_MEDIA.QQ;
		}else if(platformName.equals("G1_4")){
			return SHARE_MEDIA.QZONE;
		}else if(platformName.equals("G1_5")){
			return SHARE_MEDIA.SINA;
		}else if(platformName.equals("G1_1")){
			return SHARE_MEDIA.WEIXIN;
		}else if(platformName.equals("G1_2")){
			return SHARE_MEDIA.WEIXIN_CIRCLE;
		}
		return null;
	}
	
	/**
	 * Reverses the SDK media value to the id string used here. An unrecognized value returns an
	 * empty string, and a null argument throws.
	 */
	public static String getSharePlatformId(SHARE_MEDIA platformName){
		if(platformName.equals(SHARE_MEDIA.QQ)){
			return "4";
		}else if(platformName.equals(SHARE_MEDIA.QZONE)){
			return "5";
		}else if(platformName.equals(SHARE_MEDIA.SINA)){
			return "6";
		}else if(platformName.equals(SHARE_MEDIA.WEIXIN)){
			return "2";
		}else if(platformName.equals(SHARE_MEDIA.WEIXIN_CIRCLE)){
			return "3";
		}
		return "";
	}
	
	/**
	 * Uses height divided by width. 1080x1920 gives 1.78, which yields SCREEN_HW_15_18. 768x1024
	 * gives 1.33, which yields SCREEN_HW_12_15. Exactly 1.5, 1.8 or above, or 1.2 or below returns
	 * an empty string.
	 */
	public static String getScreenHWType(int dmw,int dmh) {
		String SCREEN_HW_TYPE = "";
		double hwp = (double)dmh / (double)dmw;
		if(hwp>1.5&&hwp<1.8){
			SCREEN_HW_TYPE = "SCREEN_HW_15_18";
		}else if(hwp>1.2&&hwp<1.5){
			SCREEN_HW_TYPE = "SCREEN_HW_12_15";
		}
		return SCREEN_HW_TYPE;
	}
	
	
	/**
     * 直接分享到微信
     */
    public static void directShareToWeiXin(Context ctx,String fileFullPath) {
         // The explicit component skips the app chooser and sends a file URI with a video MIME
         // type. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. If no such component
         // is installed, startActivity throws ActivityNotFoundException.
         Intent intent = new Intent(Intent.ACTION_SEND);
         intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(fileFullPath))); 
         ComponentName comp = new ComponentName("com.tencent.mm",
                 "com.tencent.mm.ui.tools.ShareImgUI");
         intent.setComponent(comp);
         intent.setAction(Intent.ACTION_SEND);
         intent.setType("video/*");
         intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         ctx.startActivity(intent);
     }

	/*
	 * 支付数据的AES256加密的Base64编码，并进行UTF-8和URLEncoder编码
	 */
	public static String getAES256Base64EncryptData(String params) {
		// Returns null if encryption or encoding fails. Base64.DEFAULT output can contain line
		// breaks, '+', '/' and '=', and URL encoding escapes them so the result fits in a request
		// parameter.
		String AES_params = null;
		try {
			byte[] encrypt_params = AES256Encryption.encrypt(params, AES256Encryption.initAES256Paykey()); // 直接使用原字符串进行AES加密
			String base64_encrypt_params = Base64.encodeToString(encrypt_params, Base64.DEFAULT); // 对AES加密进行Base64编码

			AES_params = URLEncoder.encode(base64_encrypt_params, "UTF-8"); // 加密后的字符串，进行UTF-8编码，并且将加密后的字符串中的加号转为编码
		} catch (Exception e) {
		}
		return AES_params;
	}

	/**
	 * Reads the decimal digit at index 9, the tenth digit; only "1" gives true, and a value of 0
	 * or less gives false. Example: 1000000011 has '1' at index 9, which gives true. A positive
	 * value with fewer than 10 digits makes substring throw StringIndexOutOfBoundsException.
	 */
	public static boolean checkIsHDAndNoWater(int purchStatus) {
		boolean result = false;
		if (purchStatus > 0) {
			String purchStatus_str = purchStatus + "";
			String hd_and_nowater_Str = purchStatus_str.substring(9, 10);
			if (hd_and_nowater_Str.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Reads the digit at index 8: 1000000011 gives true and 1000000001 gives false. It needs at
	 * least 9 digits.
	 */
	public static boolean checkIsHD(int purchStatus) {
		boolean result = false;
		if (purchStatus > 0) {
			String purchStatus_str = purchStatus + "";
			String hd_Str = purchStatus_str.substring(8, 9);
			if (hd_Str.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Reads the digit at index 7 and needs at least 8 digits; only "1" gives true.
	 */
	public static boolean checkIsNoWater(int purchStatus) {
		boolean result = false;
		if (purchStatus > 0) {
			String purchStatus_str = purchStatus + "";
			String purchStatus_nosharewater_Str = purchStatus_str.substring(7, 8);
			if (purchStatus_nosharewater_Str.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
	
	/**
	 * Reads the digit at index 6 and needs at least 7 digits; e.g. 1000001000 has '1' at index 6,
	 * which gives true.
	 */
	public static boolean checkIsUnlockSaveAndShare(int purchStatus) {
		boolean result = false;
		if (purchStatus > 0) {
			String purchStatus_str = purchStatus + "";
			String purchStatus_canSave_canshare_Str = purchStatus_str.substring(6, 7);
			if (purchStatus_canSave_canshare_Str.equals("1")) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}
}
