// Stand-in for the Sina Weibo Android SDK's Comment model (obfuscated name d.a.a), parsed from the
// service's comment JSON.
package com.sina.weibo.sdk.d.a;

import org.json.JSONObject;

public class a {

    /** created_at */
    public String a;
    /** id */
    public String b;
    /** text */
    public String c;
    /** source (HTML) */
    public String d;
    /** user */
    public g e_3;
    /** mid */
    public String f;
    /** idstr */
    public String g_3;
    /** status: the status commented on */
    public e h;

    static a a(JSONObject object) {
        if (object == null) {
            return null;
        }
        a comment = new a();
        comment.a = object.optString("created_at");
        comment.b = object.optString("id");
        comment.c = object.optString("text");
        comment.d = object.optString("source");
        comment.e_3 = g.a(object.optJSONObject("user"));
        comment.f = object.optString("mid");
        comment.g_3 = object.optString("idstr");
        comment.h = e.a(object.optJSONObject("status"));
        return comment;
    }
}
