/*
 * Builds WeChat friend share content by returning whatever QQPlatform builds for the same context,
 * ShareAction and film.
 */
package cn.com.quanefen.tomato.ui.common.share.platform;

import android.content.Context;

import com.umeng.socialize.ShareAction;

import cn.com.quanefen.tomato.model.bean.success.filmDetailInfo;

/**
 * 微信好友分享内容：与QQ相同（标题、描述、缩略图、链接）
 */
public class WXPlatform {

	/** 分享影片 */
	public static ShareAction getSharedContent(Context ctx, ShareAction share, filmDetailInfo info) {
		// Edits to QQPlatform's film content change this platform's too.
		return QQPlatform.getSharedContent(ctx, share, info);
	}

	/** 推荐应用 */
	public static ShareAction getRecommendContent(Context ctx, ShareAction share) {
		return QQPlatform.getRecommendContent(ctx, share);
	}
}
