// Stand-in for the Sina Weibo Android SDK's LogUtil (obfuscated name e.f).
package com.sina.weibo.sdk.e;

import android.util.Log;

public class f {

    /** Logs a debug message. */
    public static void b(String tag, String msg) {
        Log.d(tag, msg);
    }
}
