package com.quanovo.app.makevoice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

/**
 * Receives the connectivity broadcast and hands the now active network to the monitor.
 */
class NetworkChangeReceiver extends BroadcastReceiver {
	final NetworkMonitor monitor;

	NetworkChangeReceiver(NetworkMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A null active network means no connection, which updateNetworkInfo handles.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		monitor.updateNetworkInfo(cm.getActiveNetworkInfo());
	}
}
