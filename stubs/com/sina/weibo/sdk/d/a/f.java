// Stand-in for the Sina Weibo Android SDK's StatusList model (obfuscated name d.a.f), parsed from
// the service's timeline answer.
package com.sina.weibo.sdk.d.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class f {

    /** statuses */
    public ArrayList<e> a;
    /** total_number */
    public int e_3;

    /** Parses a status list; null when the text is not a JSON object. */
    public static f a(String json) {
        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException ex) {
            return null;
        }
        f list = new f();
        list.e_3 = object.optInt("total_number");
        JSONArray statuses = object.optJSONArray("statuses");
        if (statuses != null) {
            list.a = new ArrayList<e>();
            for (int i = 0; i < statuses.length(); i++) {
                list.a.add(e.a(statuses.optJSONObject(i)));
            }
        }
        return list;
    }
}
