// Stand-in for the Sina Weibo Android SDK's UsersAPI (obfuscated name d.d).
package com.sina.weibo.sdk.d;

import android.content.Context;

import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Map;

public class d extends BaseApi {

    public d(Context context, String appKey, b accessToken) {
        super(context, appKey, accessToken);
    }

    /** The user with this uid (users/show.json). */
    public void a(long uid, RequestListener listener) {
        Map<String, String> params = params();
        params.put("uid", String.valueOf(uid));
        get("/2/users/show.json", params, listener);
    }

    /** The user with this screen name (users/show.json). */
    public void a(String screenName, RequestListener listener) {
        Map<String, String> params = params();
        params.put("screen_name", screenName);
        get("/2/users/show.json", params, listener);
    }
}
