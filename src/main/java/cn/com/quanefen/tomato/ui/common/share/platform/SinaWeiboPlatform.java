/*
 * Fills a ShareAction for this platform, where the link goes inside the text because no separate
 * title or link is set. Film shares also attach the share image.
 */
package cn.com.quanefen.tomato.ui.common.share.platform;

import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.filmDetailInfo;
import cn.com.quanefen.tomato.utils.config.AppConstant;

/**
 * 新浪微博分享内容：微博无单独链接，链接接在正文后
 */
public class SinaWeiboPlatform {

	/** 分享影片 */
	public static ShareAction getSharedContent(Context ctx, ShareAction share, filmDetailInfo info) {
		// For example, text "Watch" and link u become "Watch u", joined by a single space.
		return share.withText(info.shareContent + " " + info.shareVideoUrl)
				.withMedia(new UMImage(ctx, info.shareImageUrl));
	}

	/** 推荐应用 */
	public static ShareAction getRecommendContent(Context ctx, ShareAction share) {
		// The recommendation joins its text and SERVER_URL the same way, with no image.
		return share.withText(ctx.getString(R.string.uicommon_recommend_text) + " " + AppConstant.SERVER_URL);
	}
}
