/*
 * Fills an Umeng ShareAction with WeChat Moments content: a film share reuses the film's share
 * text for both title and text and adds its share image and video link, while an app
 * recommendation sends the recommend string with no image.
 */
package cn.com.quanefen.tomato.ui.common.share.platform;

import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.filmDetailInfo;
import cn.com.quanefen.tomato.utils.config.AppConstant;

/**
 * 微信朋友圈分享内容：朋友圈只显示标题，标题用分享语
 */
public class WXCirclePlatform {

	/** 分享影片 */
	public static ShareAction getSharedContent(Context ctx, ShareAction share, filmDetailInfo info) {
		// The chained calls' result is returned, so the caller gets the ShareAction ready to
		// share.
		return share.withTitle(info.shareContent).withText(info.shareContent)
				.withMedia(new UMImage(ctx, info.shareImageUrl)).withTargetUrl(info.shareVideoUrl);
	}

	/** 推荐应用 */
	public static ShareAction getRecommendContent(Context ctx, ShareAction share) {
		// The link for a recommendation is AppConstant.SERVER_URL.
		return share.withTitle(ctx.getString(R.string.uicommon_recommend_text))
				.withText(ctx.getString(R.string.uicommon_recommend_text))
				.withTargetUrl(AppConstant.SERVER_URL);
	}
}
