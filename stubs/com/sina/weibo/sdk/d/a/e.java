// Stand-in for the Sina Weibo Android SDK's Status model (obfuscated name d.a.e), parsed from the
// service's status JSON.
package com.sina.weibo.sdk.d.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class e {

    /** created_at */
    public String a;
    /** id */
    public String b;
    /** text */
    public String e;
    /** source (HTML) */
    public String f;
    /** thumbnail_pic, null without a picture */
    public String l;
    /** bmiddle_pic, null without a picture */
    public String m;
    /** original_pic, null without a picture */
    public String n;
    /** user, null when the status has none */
    public g p;
    /** retweeted_status, null when this is no repost */
    public e q;
    /** reposts_count */
    public int r;
    /** comments_count */
    public int s;
    /** attitudes_count */
    public int t;
    /** pic_urls: the thumbnail url of each picture */
    public ArrayList<String> w;

    /** Parses a status; null when the text is not a JSON object. */
    public static e a(String json) {
        try {
            return a(new JSONObject(json));
        } catch (JSONException ex) {
            return null;
        }
    }

    static e a(JSONObject object) {
        if (object == null) {
            return null;
        }
        e status = new e();
        status.a = object.optString("created_at");
        status.b = object.optString("id");
        status.e = object.optString("text");
        status.f = object.optString("source");
        status.l = object.isNull("thumbnail_pic") ? null : object.optString("thumbnail_pic");
        status.m = object.isNull("bmiddle_pic") ? null : object.optString("bmiddle_pic");
        status.n = object.isNull("original_pic") ? null : object.optString("original_pic");
        status.p = g.a(object.optJSONObject("user"));
        status.q = a(object.optJSONObject("retweeted_status"));
        status.r = object.optInt("reposts_count");
        status.s = object.optInt("comments_count");
        status.t = object.optInt("attitudes_count");
        status.w = new ArrayList<String>();
        JSONArray pictures = object.optJSONArray("pic_urls");
        for (int i = 0; pictures != null && i < pictures.length(); i++) {
            status.w.add(pictures.optJSONObject(i).optString("thumbnail_pic"));
        }
        return status;
    }
}
