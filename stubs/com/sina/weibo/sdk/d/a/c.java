// Stand-in for the Sina Weibo Android SDK's ErrorInfo model (obfuscated name d.a.c), parsed from
// the service's error JSON {"error":..,"error_code":..,"request":..}.
package com.sina.weibo.sdk.d.a;

import org.json.JSONException;
import org.json.JSONObject;

public class c {

    /** error */
    public String a;
    /** error_code */
    public String b;

    /**
     * Parses an error body. Text that is no JSON object (a failure that never reached the
     * service) becomes the error, with an empty code.
     */
    public static c a(String json) {
        c info = new c();
        try {
            JSONObject object = new JSONObject(json);
            info.a = object.optString("error");
            info.b = object.optString("error_code");
        } catch (JSONException ex) {
            info.a = json;
            info.b = "";
        }
        return info;
    }

    @Override
    public String toString() {
        return "error: " + a + ", error_code: " + b;
    }
}
