// Stand-in for the Umeng Social SDK global switches (the SDK is not served).
package com.umeng.socialize;

public class Config {
	/** Whether a share edit page is shown before sharing. */
	public static boolean OpenEditor = true;
}
