// Stand-in for Baidu's common network helper: reports the device's proxy (Android's default
// proxy, set by the http.proxyHost and http.proxyPort settings).
package com.baidu.android.common.net;

import android.content.Context;
import android.net.Proxy;

public class ConnectManager {

    public ConnectManager(Context context) {
    }

    /** The proxy host, or null when none is set. */
    public String getProxy() {
        return Proxy.getDefaultHost();
    }

    /** The proxy port, as text. */
    public String getProxyPort() {
        return String.valueOf(Proxy.getDefaultPort());
    }
}
