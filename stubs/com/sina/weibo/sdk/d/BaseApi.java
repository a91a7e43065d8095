// Part of the stand-in for the Sina Weibo Android SDK: what the open API classes (d.b, d.c, d.d)
// share. Every request carries the app key (source) and the account's current access token.
package com.sina.weibo.sdk.d;

import android.content.Context;

import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.ServiceRequest;

import java.util.LinkedHashMap;
import java.util.Map;

abstract class BaseApi {

    private final String appKey;
    private final b accessToken;

    BaseApi(Context context, String appKey, b accessToken) {
        this.appKey = appKey;
        this.accessToken = accessToken;
    }

    /** New request parameters holding source and access_token, read from the token now. */
    Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("source", appKey);
        params.put("access_token", accessToken.c());
        return params;
    }

    void get(String path, Map<String, String> params, RequestListener listener) {
        ServiceRequest.send("GET", path, params, listener);
    }

    void post(String path, Map<String, String> params, RequestListener listener) {
        ServiceRequest.send("POST", path, params, listener);
    }
}
