/*
 * Receives connectivity broadcasts and stores the current connected state in AppLication, where
 * TitleActivity reads it through isNetwork.
 */
package cn.com.quanefen.tomato.ui.common.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.com.quanefen.tomato.ui.common.AppLication;
import cn.com.quanefen.tomato.utils.network.utils.NetUtils;

/**
 * 网络变化广播：把当前是否联网记到AppLication
 */
public class NetworkConnectivityBoardcastReceiver extends BroadcastReceiver {

	private AppLication app;

	public NetworkConnectivityBoardcastReceiver(Context context) {
		// The application context must be an AppLication, or this cast throws.
		app = (AppLication) context.getApplicationContext();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The state is read again on each broadcast instead of from the intent extras.
		app.setNetwork(NetUtils.isNetworkConnected(context));
	}
}
