/*
 * Decides login state from the stored token and, when logged in, refreshes profile data on a
 * background thread whose replies go to one shared UserInfoCallback.
 */
package com.quanovo.app.makevoice.auth;

import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAccessTokenKeeper;
import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.net.RequestListener;

public class AuthHelper {
    static RequestListener authCallback = new UserInfoCallback();
    public static boolean isAuthorized() {
        b accessToken = SinaWeiboAccessTokenKeeper.readAccessToken(com.quanovo.app.makevoice.Application.getInstance());
        // True only when d() minus the current time in milliseconds is positive, b() and c() are
        // non-empty and a() returns true; the token is read again on every call.
        return ((accessToken.d() - System.currentTimeMillis()) > 0)
            &&(accessToken.b().equals("")==false)
            &&(accessToken.c().equals("")==false)
            &&(accessToken.a());
    }

    public static void refreshAccount() {
        if(isAuthorized()) {
            // Each authorized call starts its own thread.
            new UserInfoRefreshThread().start();
        }
    }
}
