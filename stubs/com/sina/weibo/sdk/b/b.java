// Stand-in for the Sina Weibo Android SDK's Oauth2AccessToken (obfuscated name b.b): a signed-in
// account's uid, access token and the time (ms) the token expires.
package com.sina.weibo.sdk.b;

import android.os.Bundle;
import android.text.TextUtils;

public class b {

    private String uid = "";
    private String token = "";
    private long expiresTime;

    /**
     * Reads a sign-in result: uid, access_token and expires_in (seconds from now).
     */
    public static b a(Bundle values) {
        b accessToken = new b();
        accessToken.a(values.getString("uid", ""));
        accessToken.b(values.getString("access_token", ""));
        String expiresIn = values.getString("expires_in", "");
        if (!TextUtils.isEmpty(expiresIn)) {
            accessToken.a(System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000);
        }
        return accessToken;
    }

    /** Whether the session is valid: a token that has not expired. */
    public boolean a() {
        return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
    }

    /** Sets the uid. */
    public void a(String uid) {
        this.uid = uid;
    }

    /** Sets the access token. */
    public void b(String token) {
        this.token = token;
    }

    /** Sets the expiry time in milliseconds since the epoch. */
    public void a(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /** The uid. */
    public String b() {
        return uid;
    }

    /** The access token. */
    public String c() {
        return token;
    }

    /** The expiry time in milliseconds since the epoch. */
    public long d() {
        return expiresTime;
    }
}
