// Stand-in for the Sina Weibo Android SDK's CommentsAPI (obfuscated name d.b).
package com.sina.weibo.sdk.d;

import android.content.Context;

import com.sina.weibo.sdk.net.RequestListener;

import java.util.Map;

public class b extends BaseApi {

    public b(Context context, String appKey, com.sina.weibo.sdk.b.b accessToken) {
        super(context, appKey, accessToken);
    }

    /** The comments on status id, newest first (comments/show.json). */
    public void a(long id, long sinceId, long maxId, int count, int page, int authorType,
            RequestListener listener) {
        Map<String, String> params = params();
        params.put("id", String.valueOf(id));
        params.put("since_id", String.valueOf(sinceId));
        params.put("max_id", String.valueOf(maxId));
        params.put("count", String.valueOf(count));
        params.put("page", String.valueOf(page));
        params.put("filter_by_author", String.valueOf(authorType));
        get("/2/comments/show.json", params, listener);
    }

    /**
     * Comments status id; commentOri also comments the original of a repost
     * (comments/create.json).
     */
    public void a(String text, long id, boolean commentOri, RequestListener listener) {
        Map<String, String> params = params();
        params.put("comment", text);
        params.put("id", String.valueOf(id));
        params.put("comment_ori", commentOri ? "1" : "0");
        post("/2/comments/create.json", params, listener);
    }
}
