// Stand-in for the Tencent WeChat SDK API handle (the SDK is not served).
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean isWXAppInstalled();
}
