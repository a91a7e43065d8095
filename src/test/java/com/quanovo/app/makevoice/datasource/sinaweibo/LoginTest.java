/*
 * Drives the Weibo sign-in screen under Robolectric against the service reached by the inherited
 * call, post and signIn helpers. It checks four things: either login button stores a token and
 * fills the account; logout clears the token, the account, open lists and cached models; a token
 * the service rejects sends a refresh back to sign-in; and service error codes map to the expected
 * numbers. Small helpers open the auth activity, read the stored token through
 * SinaWeiboAccessTokenKeeper, resolve strings and read DataSourceManager's private model cache by
 * reflection. Token, account, system properties and toasts are shared static state, so each test
 * sets up what it needs, mostly by calling signIn first.
 */
package com.quanovo.app.makevoice.datasource.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovo.app.makevoice.AppTestBase;
import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.auth.AccountPreferences;
import com.quanovo.app.makevoice.auth.AuthHelper;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.ui.DefaultDisplayActivity;
import com.quanovo.app.makevoice.ui.MeActivity;
import com.sina.weibo.sdk.b.b;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    /**
     * Loops over this array run each step once per button, web flow first then signature.
     */
    private static final int[] LOGIN_BUTTONS = {R.id.obtain_token_via_web, R.id.obtain_token_via_signature};

    private static SinaWeiboAuthActivity openAuth() {
        // setup() takes the activity through creation to a resumed, visible state, so its buttons
        // exist before they are clicked.
        return Robolectric.buildActivity(SinaWeiboAuthActivity.class).setup().get();
    }

    private static b stored() {
        // Reads whatever the keeper last wrote; after logout it still returns an object, and the
        // logout test checks that object's fields are empty.
        return SinaWeiboAccessTokenKeeper.readAccessToken(Application.getInstance());
    }

    private static String text(int id) {
        return Application.getInstance().getString(id);
    }

    private static boolean signInOpened(Activity from) {
        // getNextStartedActivity removes the intent it returns from the queue, so every call
        // consumes one start and a repeat call sees only later starts.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(SinaWeiboAuthActivity.class.getName());
    }

    private static Map<?, ?> models() throws Exception {
        // The field is looked up by name, so renaming it in DataSourceManager breaks this helper
        // only at run time.
        Field cache = DataSourceManager.class.getDeclaredField("mDataSourceCache");
        cache.setAccessible(true);
        return (Map<?, ?>) cache.get(DataSourceManager.getInstance());
    }

    /** Issue 3, Done when 1: both login buttons store a token and fill the account; pressed while logged in, either is refused. */
    @Test
    public void logInThroughEitherButton() throws Exception {
        // Known profile values are set on the service's user before any sign-in, so the account
        // fill below can be compared with them.
        me.description = "Reads Weibo aloud";
        me.location = "Beijing";
        me.followersCount = 12345;
        me.friendsCount = 67;
        for (int button : LOGIN_BUTTONS) {
            // Token and account are cleared at the start of each pass, so the second button starts
            // logged out instead of being refused.
            SinaWeiboAccessTokenKeeper.clear(Application.getInstance());
            AccountPreferences.clearAccount();
            // The Me screen is built while logged out, so its title starts as the app name; the
            // same TextView is later polled for the change to the screen name.
            TextView title = Robolectric.buildActivity(MeActivity.class).setup().get().findViewById(R.id.activity_title);
            assertEquals(text(R.string.app_name), title.getText().toString());
            SinaWeiboAuthActivity auth = openAuth();
            assertFalse(AuthHelper.isAuthorized());
            auth.findViewById(button).performClick();
            // On success the auth activity finishes itself, so waiting on isFinishing lets the
            // background sign-in and its callbacks complete.
            waitFor(auth::isFinishing);
            assertTrue(AuthHelper.isAuthorized());
            assertEquals(text(R.string.weibosdk_demo_toast_auth_success), ShadowToast.getTextOfLatestToast());
            b token = stored();
            assertEquals(String.valueOf(me.id), token.b());
            // The value from d() must lie within one minute (60000 ms) of now plus 30 days, that
            // is now + 30 × 86400 × 1000 = now + 2,592,000,000 ms.
            assertTrue(Math.abs(token.d() - System.currentTimeMillis() - 30L * 86400 * 1000) < 60000);
            waitFor(() -> "weibo_user".contentEquals(title.getText()));
            // The user is fetched with the stored values, so avatar and creation date are compared
            // with what the service returns rather than fixed strings.
            JSONObject shown = new JSONObject(call("GET", "/2/users/show.json",
                    "access_token", token.c(), "uid", token.b()));
            assertEquals("weibo_user", AccountPreferences.getScreenName());
            assertEquals("Reads Weibo aloud", AccountPreferences.getDescription());
            assertEquals("Beijing", AccountPreferences.getLocation());
            assertEquals(12345, AccountPreferences.getFollowers());
            assertEquals(67, AccountPreferences.getFollowing());
            assertEquals(shown.getString("avatar_large"), AccountPreferences.getAvatarUrl());
            assertEquals(shown.getString("created_at"), AccountPreferences.getCreatedDate());
            assertEquals("http://weibo.com/u/" + me.id, AccountPreferences.getProfile());
        }
        // The stored c() value is kept so the refused presses below can be shown to leave it
        // unchanged.
        String before = stored().c();
        SinaWeiboAuthActivity auth = openAuth();
        for (int button : LOGIN_BUTTONS) {
            // Resetting before each press makes the assert see this press's toast, not the
            // previous button's.
            ShadowToast.reset();
            auth.findViewById(button).performClick();
            // Runs pending main-looper work so any toast posted by the click is shown before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(text(R.string.string_log_out_first), ShadowToast.getTextOfLatestToast());
        }
        // A refused press leaves the auth screen open.
        assertFalse(auth.isFinishing());
        assertEquals(before, stored().c());
    }

    /** Issue 3, Done when 2: logout clears token and account, listeners hear it, models go, the next refresh is refused; a new login serves it again. */
    @Test
    public void logOut() throws Exception {
        // One post gives the timeline a single row to load before logout and again after the new
        // login.
        post("alice", "Hello from alice");
        signIn();
        AccountPreferences.refreshAccountInfo();
        waitFor(() -> AccountPreferences.getScreenName().equals("weibo_user"));
        DefaultDisplayActivity display = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        ListView list = display.getListView();
        // Pressing the Text button refreshes the list, which fills the adapter and the model cache
        // checked next.
        display.findViewById(R.id.bottom_button_text).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertFalse(models().isEmpty());

        SinaWeiboAuthActivity auth = openAuth();
        // Logout completes within the click: every check after it runs without waiting.
        auth.findViewById(R.id.obtain_token_logout).performClick();
        assertTrue(auth.isFinishing());
        b token = stored();
        // After logout the keeper reads back empty strings and 0, not null.
        assertEquals("", token.b());
        assertEquals("", token.c());
        assertEquals(0L, token.d());
        assertFalse(AuthHelper.isAuthorized());
        assertEquals(text(R.string.app_name), AccountPreferences.getScreenName());
        assertEquals("", AccountPreferences.getAvatarUrl());
        assertEquals("", AccountPreferences.getProfile());
        // The display opened before logout is emptied and retitled by the logout itself, with no
        // refresh in between.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(text(R.string.app_name),
                ((TextView) display.findViewById(R.id.activity_title)).getText().toString());
        assertTrue(models().isEmpty());

        // Drains every start queued so far, so signInOpened below can only see a start caused by
        // the next click.
        while (shadowOf(display).getNextStartedActivity() != null) { }
        display.findViewById(R.id.bottom_button_text).performClick();
        // A refresh while logged out opens sign-in and loads no rows.
        waitFor(() -> signInOpened(display));
        assertEquals(0, list.getAdapter().getCount());

        SinaWeiboAuthActivity again = openAuth();
        // A new login through the web button makes the same refresh load the row again.
        again.findViewById(R.id.obtain_token_via_web).performClick();
        waitFor(again::isFinishing);
        display.findViewById(R.id.bottom_button_text).performClick();
        waitFor(() -> list.getAdapter().getCount() == 1);
    }

    /** Issue 3, Done when 3: an expired, then an unknown token on a refresh comes back as code 2 and opens the sign-in screen. */
    @Test
    public void expiredOrUnknownTokenOpensSignIn() throws Exception {
        post("alice", "Hello from alice");
        signIn();
        DefaultDisplayActivity display = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        // Nothing has asked for sign-in yet, so a later start can only come from the refresh.
        assertFalse(signInOpened(display));
        // Only the service's copy expires; the stored token is unchanged, so the refresh response
        // is what must lead to sign-in.
        weibo.expireTokens("weibo_user");
        display.findViewById(R.id.bottom_button_text).performClick();
        waitFor(() -> signInOpened(display));

        b unknown = stored();
        // Overwrites one field of the stored value with a string the service does not know;
        // writing it back and calling updateAccessToken makes the next refresh use it.
        unknown.b("2.00unknown");
        SinaWeiboAccessTokenKeeper.writeAccessToken(Application.getInstance(), unknown);
        DataSourceManager.getInstance().updateAccessToken();
        display.findViewById(R.id.bottom_button_text).performClick();
        waitFor(() -> signInOpened(display));
        // Neither refused refresh loaded any rows.
        assertEquals(0, display.getListView().getAdapter().getCount());
    }

    /** Issue 3, rules under Done when 1 and 3: a refused sign-in stores nothing; isAuthorized needs uid, token and a future expiry. */
    @Test
    public void refusedSignInAndIncompleteTokens() throws Exception {
        // Sets the sign-in account to one the service refuses, as the toast text checked below
        // shows.
        System.setProperty("weibo.signin.account", "nobody");
        SinaWeiboAuthActivity auth = openAuth();
        auth.findViewById(R.id.obtain_token_via_web).performClick();
        // The refusal arrives asynchronously, so this waits for any toast before reading it.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Auth exception : "));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("21325"));
        assertFalse(auth.isFinishing());
        assertFalse(AuthHelper.isAuthorized());
        // A refused sign-in writes nothing, so c() still reads back empty.
        assertEquals("", stored().c());

        signIn();
        assertTrue(AuthHelper.isAuthorized());
        b good = stored();
        // Each row breaks one requirement: empty first field, empty second field, or an expiry in
        // the past; the third part is in minutes, so "-1" gives now − 60,000 ms.
        String[][] broken = {{"", good.c(), "1"}, {good.b(), "", "1"}, {good.b(), good.c(), "-1"}};
        for (String[] parts : broken) {
            b token = new b();
            token.a(parts[0]);
            token.b(parts[1]);
            token.a(System.currentTimeMillis() + Long.parseLong(parts[2]) * 60000);
            SinaWeiboAccessTokenKeeper.writeAccessToken(Application.getInstance(), token);
            // The message names the broken row, so a failure shows which case was wrongly
            // accepted.
            assertFalse(parts[0] + "/" + parts[1] + "/" + parts[2], AuthHelper.isAuthorized());
        }
    }

    /** Issue 3, rule under Done when 3: an unreachable service toasts, not sign-in; convertErrorCode maps only token codes to 1 and 2. */
    @Test
    public void convertErrorCodeBranches() throws Exception {
        signIn();
        DefaultDisplayActivity display = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        // Points API calls at an address the refresh cannot reach, so it fails with a connection
        // error rather than a service error code.
        System.setProperty("weibo.api.base", "http://127.0.0.1:1");
        display.findViewById(R.id.bottom_button_text).performClick();
        waitFor(() -> text(R.string.refresh_data_error).equals(ShadowToast.getTextOfLatestToast()));
        // A connection failure is not a token error, so it shows the refresh toast and never opens
        // sign-in.
        assertFalse(signInOpened(display));

        // A fresh source is enough here, since convertErrorCode is called directly.
        SinaWeiboDataSource source = new SinaWeiboDataSource("test");
        String[] codes = {"21301", "21327", "21332", "20101", "20111", "20019", "20017", "20016",
                "10022", "10023", "10024", "", "21325", "121327", "120019"};
        // Expected values pair with codes by index: "21301" gives 1, "21327" and "21332" give 2,
        // the empty string and "21325" give -1, "121327" gives -1 even though it contains "21327",
        // and "120019" gives 4 like "20019".
        int[] expected = {1, 2, 2, 3, 4, 4, 4, 5, 6, 6, 6, -1, -1, -1, 4};
        for (int i = 0; i < codes.length; i++) {
            assertEquals(codes[i], expected[i], source.convertErrorCode(codes[i]));
        }
    }
}
