// Stand-in for the Sina Weibo Android SDK's User model (obfuscated name d.a.g), parsed from the
// service's user JSON.
package com.sina.weibo.sdk.d.a;

import org.json.JSONException;
import org.json.JSONObject;

public class g {

    /** id */
    public String a;
    /** screen_name */
    public String c;
    /** location */
    public String g;
    /** description */
    public String h;
    /** profile_image_url */
    public String j;
    /** profile_url */
    public String k;
    /** followers_count */
    public int o;
    /** friends_count */
    public int p;
    /** created_at */
    public String s;
    /** verified */
    public boolean w;
    /** avatar_large */
    public String A;
    /** avatar_hd */
    public String B;

    /** Parses a user; null when the text is not a JSON object. */
    public static g a(String json) {
        try {
            return a(new JSONObject(json));
        } catch (JSONException ex) {
            return null;
        }
    }

    static g a(JSONObject object) {
        if (object == null) {
            return null;
        }
        g user = new g();
        user.a = object.optString("id");
        user.c = object.optString("screen_name");
        user.g = object.optString("location");
        user.h = object.optString("description");
        user.j = object.optString("profile_image_url");
        user.k = object.optString("profile_url");
        user.o = object.optInt("followers_count");
        user.p = object.optInt("friends_count");
        user.s = object.optString("created_at");
        user.w = object.optBoolean("verified");
        user.A = object.optString("avatar_large");
        user.B = object.optString("avatar_hd");
        return user;
    }
}
