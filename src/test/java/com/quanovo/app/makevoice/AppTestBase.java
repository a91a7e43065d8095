package com.quanovo.app.makevoice;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.datasource.sinaweibo.Constants;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAccessTokenKeeper;
import com.quanovo.app.makevoice.settings.SettingsStore;
import com.sina.weibo.standin.WeiboService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Runs each test against a fresh Weibo service stand-in on 127.0.0.1 with the accounts
 * weibo_user (the app's), alice and bob, and resets the state that the app's singletons carry
 * over from an earlier test in the same Robolectric sandbox.
 */
public abstract class AppTestBase {

    protected WeiboService weibo;
    protected WeiboService.User me, alice, bob;

    @Before
    public void startWeibo() throws Exception {
        // Android fills libnativehelper's JNI constants when its runtime starts; the host fills
        // them on first use, and two image loader threads using them first at once race and abort
        // the JVM. One file decode on this thread fills them first.
        BitmapFactory.decodeFile("stubs/com/sina/weibo/standin/images/picture.png");
        weibo = new WeiboService(Constants.APP_KEY, "MakeVoice");
        me = weibo.createUser("weibo_user");
        alice = weibo.createUser("alice");
        bob = weibo.createUser("bob");
        System.setProperty("weibo.api.base", weibo.start());
        System.clearProperty("weibo.signin.account");
        clearStatic(SettingsStore.class, "prefs");
        clearStatic(SettingsStore.class, "listeners");
        clearStatic(AccountPreferences.class, "prefs");
        clearStatic(AccountPreferences.class, "listeners");
        clearField(DataSourceManager.getInstance(), "mDataSourceCache");
    }

    @After
    public void stopWeibo() {
        weibo.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        clearField(null, type, name);
    }

    private static void clearField(Object owner, String name) throws Exception {
        clearField(owner, owner.getClass(), name);
    }

    private static void clearField(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object value = field.get(owner);
        if (value instanceof SharedPreferences) {
            ((SharedPreferences) value).edit().clear().commit();
        } else if (value instanceof Collection) {
            ((Collection<?>) value).clear();
        } else if (value instanceof Map) {
            ((Map<?, ?>) value).clear();
        }
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Sends a request to the Weibo stand-in as a client of its own; returns the body. */
    protected String call(String method, String path, String... params) throws Exception {
        StringBuilder query = new StringBuilder("source=" + Constants.APP_KEY);
        for (int i = 0; i + 1 < params.length; i += 2) {
            query.append('&').append(params[i]).append('=')
                    .append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        String url = weibo.baseUrl() + path + (method.equals("GET") ? "?" + query : "");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (method.equals("POST")) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(query.toString().getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
                : connection.getErrorStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        in.transferTo(body);
        return body.toString("UTF-8");
    }

    /** Signs the account in at the stand-in and returns its token JSON. */
    protected JSONObject token(String screenName) throws Exception {
        return new JSONObject(call("POST", "/oauth2/access_token", "client_id", Constants.APP_KEY,
                "grant_type", "password", "username", screenName));
    }

    /** Posts a status as the account; returns its id. */
    protected long post(String screenName, String text, String... pictureUrl) throws Exception {
        String accessToken = token(screenName).getString("access_token");
        String body = pictureUrl.length == 0
                ? call("POST", "/2/statuses/update.json", "access_token", accessToken, "status", text)
                : call("POST", "/2/statuses/update.json", "access_token", accessToken, "status", text,
                        "url", pictureUrl[0]);
        return new JSONObject(body).getLong("id");
    }

    /** Reposts a status as the account; returns the repost's id. */
    protected long repost(String screenName, long id, String text) throws Exception {
        String accessToken = token(screenName).getString("access_token");
        return new JSONObject(call("POST", "/2/statuses/repost.json", "access_token", accessToken,
                "id", String.valueOf(id), "status", text)).getLong("id");
    }

    /** Stores a token for weibo_user the way the sign-in screen does. */
    protected void signIn() throws Exception {
        JSONObject token = token("weibo_user");
        com.sina.weibo.sdk.b.b accessToken = new com.sina.weibo.sdk.b.b();
        accessToken.a(token.getString("uid"));
        accessToken.b(token.getString("access_token"));
        accessToken.a(System.currentTimeMillis() + token.getLong("expires_in") * 1000);
        SinaWeiboAccessTokenKeeper.writeAccessToken(Application.getInstance(), accessToken);
    }
}
