package com.quanovo.app.makevoice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command (see README): runs the app in Robolectric against the stand-ins, signs in
 * and prints what the Text tab shows. Not a test: surefire's default run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start extends AppTestBase {

    @Test
    public void run() throws Exception {
        long original = post("alice", "Spring is here, see the picture #garden# http://example.com/garden",
                weibo.baseUrl() + "/files/picture.png");
        repost("bob", original, "What a view!");
        post("alice", "Hello from alice [哈哈]");

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity display = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();

        Intent signIn = shadowOf(display).getNextStartedActivity();
        System.out.println("Opened: " + signIn.getComponent().getShortClassName());
        Activity auth = Robolectric.buildActivity(
                Class.forName(signIn.getComponent().getClassName()).asSubclass(Activity.class), signIn)
                .setup().get();
        auth.findViewById(R.id.obtain_token_via_web).performClick();
        waitFor(auth::isFinishing);
        System.out.println("Signed in as weibo_user");

        display.findViewById(R.id.bottom_button_text).performClick();
        ListView list = display.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        waitFor(() -> "weibo_user".contentEquals(
                ((TextView) display.findViewById(R.id.activity_title)).getText()));

        System.out.println("== " + ((TextView) display.findViewById(R.id.activity_title)).getText());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            collectText(row.findViewById(R.id.content_text_flipper), text);
            collectText(row.findViewById(R.id.content_rtw_text), text);
            System.out.println(((TextView) row.findViewById(R.id.content_title)).getText()
                    + ": " + text.toString().trim());
        }
    }

    private static void collectText(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append("  ");
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
