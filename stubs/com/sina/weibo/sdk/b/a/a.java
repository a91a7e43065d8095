// Stand-in for the Sina Weibo Android SDK's SsoHandler (obfuscated name b.a.a). There is no
// Weibo client app or sign-in page here: both ways of signing in ask the Weibo service (the
// stand-in in com.sina.weibo.standin) for a token for the account the weibo.signin.account
// property names ("weibo_user" when unset), and report it to the listener on the main thread.
package com.sina.weibo.sdk.b.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.b.a_2;
import com.sina.weibo.sdk.b.c;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.ServiceRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class a {

    /** System property naming the account to sign in as. */
    public static final String ACCOUNT_PROPERTY = "weibo.signin.account";

    /** The account signed in as when the property is unset. */
    public static final String DEFAULT_ACCOUNT = "weibo_user";

    private final a_2 authInfo;

    public a(Activity activity, a_2 authInfo) {
        this.authInfo = authInfo;
    }

    /** Signs in "through the Weibo client" (signature). */
    public void a(c listener) {
        requestToken(listener);
    }

    /** Signs in "through the web page". */
    public void b(c listener) {
        requestToken(listener);
    }

    /** Takes the sign-in activity's result; the stand-in starts no activity, so it has none. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    private void requestToken(final c listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("client_id", authInfo.a());
        params.put("grant_type", "password");
        params.put("username", System.getProperty(ACCOUNT_PROPERTY, DEFAULT_ACCOUNT));
        ServiceRequest.send("POST", "/oauth2/access_token", params, new RequestListener() {
            @Override
            public void onComplete(String response) {
                Bundle values = new Bundle();
                try {
                    JSONObject token = new JSONObject(response);
                    values.putString("uid", token.getString("uid"));
                    values.putString("access_token", token.getString("access_token"));
                    values.putString("expires_in", token.getString("expires_in"));
                } catch (JSONException e) {
                    listener.onWeiboException(new com.sina.weibo.sdk.c.c(response));
                    return;
                }
                listener.onComplete(values);
            }

            @Override
            public void onWeiboException(com.sina.weibo.sdk.c.c e) {
                listener.onWeiboException(e);
            }
        });
    }
}
