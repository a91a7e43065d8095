/*
 * Persists three values of a b object (a uid string, a token string and an expiry long) in one
 * shared-preferences file and reads them back into a fresh b. Both writing and clearing commit
 * synchronously, so a read made right afterwards sees the new state.
 */
package com.quanovo.app.makevoice.datasource.sinaweibo;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.b.b;

public class SinaWeiboAccessTokenKeeper {
    /**
     * All three keys live in this one file, so clear removes every one of them together.
     */
    private static final String PREFERENCES_NAME = "makevoice.data.weibo";

    private static final String KEY_UID           = "weibo_uid";
    private static final String KEY_ACCESS_TOKEN  = "weibo_access_token";
    private static final String KEY_EXPIRES_IN    = "weibo_expires_in";

    public static void clear(Context context) {
        if (context == null) return;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }

    public static b readAccessToken(Context context) {
        if (context == null) return null;

        b token = new b();
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        // Missing keys fall back to an empty string and 0L, so a read before any write still
        // returns a b object rather than null.
        token.a(pref.getString(KEY_UID, ""));
        token.b(pref.getString(KEY_ACCESS_TOKEN, ""));
        token.a(pref.getLong(KEY_EXPIRES_IN, 0L));
        return token;
    }

    public static void writeAccessToken(Context context, b token) {
        if (context == null || token == null) return;

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.b());
        editor.putString(KEY_ACCESS_TOKEN, token.c());
        editor.putLong(KEY_EXPIRES_IN, token.d());
        editor.commit();
    }
}
