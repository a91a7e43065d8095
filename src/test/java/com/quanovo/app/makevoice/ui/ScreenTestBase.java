package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovo.app.makevoice.AppTestBase;
import com.quanovo.app.makevoice.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the writing screens' tests share: the signed-in Text tab, started screens, notifications. */
abstract class ScreenTestBase extends AppTestBase {

    /** Signs in, opens the Text tab and refreshes it until it shows count rows. */
    DefaultDisplayActivity timeline(int count) throws Exception {
        signIn();
        DefaultDisplayActivity display = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        display.findViewById(R.id.bottom_button_text).performClick();
        ListView list = display.getListView();
        waitFor(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return display;
    }

    /** The Text tab's Post bottom button. */
    static View postButton(DefaultDisplayActivity display) {
        return ((ViewGroup) display.findViewById(R.id.bottom_buttons_layout)).getChildAt(2);
    }

    /** Builds, up to resumed, the activity that the app started last. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** The texts of the notifications showing now; each one's content intent is immutable (issue 14, find 1). */
    static List<String> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            assertTrue(shadowOf(n.contentIntent).isImmutable());
            texts.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        }
        return texts;
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The key array of what the stand-in answers weibo_user's GET request. */
    JSONArray list(String path, String key, String... params) throws Exception {
        List<String> all = new ArrayList<>(List.of("access_token", token("weibo_user").getString("access_token")));
        all.addAll(List.of(params));
        return new JSONObject(call("GET", path, all.toArray(new String[0]))).getJSONArray(key);
    }
}
