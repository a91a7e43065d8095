// Stand-in for the Sina Weibo Android SDK's AuthInfo (obfuscated name b.a_2): the app key a
// sign-in is asked for.
package com.sina.weibo.sdk.b;

import android.content.Context;

public class a_2 {

    final String appKey;

    /** redirectUrl and scope belong to the web sign-in page, which the stand-in has none of. */
    public a_2(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    /** The app key. */
    public String a() {
        return appKey;
    }
}
