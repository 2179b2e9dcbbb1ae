// Stand-in for the Umeng Social SDK platform enum (the SDK is not served).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
