// Stand-in for the Sina Weibo Android SDK's StatusesAPI (obfuscated name d.c).
package com.sina.weibo.sdk.d;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Map;

public class c extends BaseApi {

    public c(Context context, String appKey, b accessToken) {
        super(context, appKey, accessToken);
    }

    /** The signed-in account's home timeline (statuses/home_timeline.json). */
    public void a(long sinceId, long maxId, int count, int page, boolean baseApp, int feature,
            boolean trimUser, RequestListener listener) {
        Map<String, String> params = params();
        params.put("since_id", String.valueOf(sinceId));
        params.put("max_id", String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        params.put("base_app", baseApp ? "1" : "0");
        params.put("feature", String.valueOf(feature));
        params.put("trim_user", trimUser ? "1" : "0");
        get("/2/statuses/home_timeline.json", params, listener);
    }

    /** Reposts status id with text; isComment also comments it (statuses/repost.json). */
    public void a(long id, String text, boolean isComment, RequestListener listener) {
        Map<String, String> params = params();
        params.put("id", String.valueOf(id));
        params.put("status", text);
        params.put("is_comment", isComment ? "1" : "0");
        post("/2/statuses/repost.json", params, listener);
    }

    /** Posts a new status, with its place when lat and lon are given (statuses/update.json). */
    public void a(String text, String lat, String lon, RequestListener listener) {
        Map<String, String> params = params();
        params.put("status", text);
        if (!TextUtils.isEmpty(lat)) {
            params.put("lat", lat);
        }
        if (!TextUtils.isEmpty(lon)) {
            params.put("long", lon);
        }
        post("/2/statuses/update.json", params, listener);
    }
}
