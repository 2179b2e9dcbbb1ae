package cn.com.quanefen.tomato.ui.common.share.platform;

import android.content.Context;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.media.UMImage;

import cn.com.quanefen.tomato.R;
import cn.com.quanefen.tomato.model.bean.success.filmDetailInfo;
import cn.com.quanefen.tomato.utils.config.AppConstant;

/**
 * 微信好友分享内容：标题、描述、缩略图、链接
 */
public class WXPlatform {

	/** 分享影片 */
	public static ShareAction getSharedContent(Context ctx, ShareAction share, filmDetailInfo info) {
		return share.withTitle(info.filmName).withText(info.shareContent)
				.withMedia(new UMImage(ctx, info.shareImageUrl)).withTargetUrl(info.shareVideoUrl);
	}

	/** 推荐应用 */
	public static ShareAction getRecommendContent(Context ctx, ShareAction share) {
		return share.withTitle(ctx.getString(R.string.uicommon_recommend_title))
				.withText(ctx.getString(R.string.uicommon_recommend_text))
				.withTargetUrl(AppConstant.SERVER_URL);
	}
}
