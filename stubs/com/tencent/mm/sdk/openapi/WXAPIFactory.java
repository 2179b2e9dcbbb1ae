// Stand-in for the Tencent WeChat SDK factory: answers as a phone without WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			public boolean isWXAppInstalled() {
				return false;
			}
		};
	}
}
