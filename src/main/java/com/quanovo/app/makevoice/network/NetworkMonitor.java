/*
 * Tracks whether the device has a connected network, and of which type, in static fields read by
 * the static queries. Any use of the class initializes the eager singleton, whose constructor
 * records the active network and registers a receiver for connectivity broadcasts, handing it this
 * monitor.
 */
package com.quanovo.app.makevoice.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quanovo.app.makevoice.Application;

public class NetworkMonitor {
	private static final NetworkMonitor instance = new NetworkMonitor();
    /**
     * Declared after instance with no initializer, so the values the constructor stores are not
     * reset by later static initialization.
     */
    private static NetworkInfo.State networkState;
    private static int networkType;
    
    BroadcastReceiver receiver = new NetworkChangeReceiver(this);
    
    private NetworkMonitor() {
    	ConnectivityManager cm = (ConnectivityManager)Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    	updateNetworkInfo(cm.getActiveNetworkInfo());
    	
    	IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    	Application.getInstance().registerReceiver(receiver, filter);
    }
    
    public static NetworkMonitor getInstance() {
    	return instance;
    }
    
    final void updateNetworkInfo(NetworkInfo networkInfo) {
    	if(networkInfo != null) {
    		networkState = networkInfo.getState();
    		networkType = networkInfo.getType();
    	} else {
    		networkState = NetworkInfo.State.UNKNOWN;
    		// No active network is stored as UNKNOWN, so isConnected, isWifi and isMobile all
    		// return false.
    		networkType = ConnectivityManager.TYPE_DUMMY;
    	}
    }
    
    public static boolean isConnected() {
        return NetworkInfo.State.CONNECTED.equals(networkState);
    }
    
    public static boolean isWifi() {
    	return ConnectivityManager.TYPE_WIFI == networkType && isConnected();
    }
    
    public static boolean isMobile() {
    	return ConnectivityManager.TYPE_MOBILE == networkType && isConnected();
    }
}
