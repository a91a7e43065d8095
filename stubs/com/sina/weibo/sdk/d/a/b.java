// Stand-in for the Sina Weibo Android SDK's CommentList model (obfuscated name d.a.b), parsed
// from the service's comments/show answer.
package com.sina.weibo.sdk.d.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class b {

    /** comments */
    public ArrayList<a> a_3;
    /** total_number */
    public int d;

    /** Parses a comment list; null when the text is not a JSON object. */
    public static b a(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException ex) {
            return null;
        }
        b list = new b();
        list.d = object.optInt("total_number");
        JSONArray comments = object.optJSONArray("comments");
        if (comments != null) {
            list.a_3 = new ArrayList<a>();
            for (int i = 0; i < comments.length(); i++) {
                list.a_3.add(a.a(comments.optJSONObject(i)));
            }
        }
        return list;
    }
}
