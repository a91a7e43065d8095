package com.quanovo.app.makevoice.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quanovo.app.makevoice.AppTestBase;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.settings.SettingsStore;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;

/** The Text tab of a signed-in weibo_user, and touches on its views. */
abstract class DisplayTestBase extends AppTestBase {
    DefaultDisplayActivity activity;
    ListView list;

    /** Signs in, opens the Text tab and taps its Text button until rows rows show. */
    void open(int rows) throws Exception {
        signIn();
        activity = Robolectric.buildActivity(DefaultDisplayActivity.class).setup().get();
        list = activity.getListView();
        activity.imageLoader.setLoadingPaused(false);
        activity.findViewById(R.id.bottom_button_text).performClick();
        waitRows(rows);
    }

    void waitRows(int rows) {
        waitFor(() -> list.getAdapter().getCount() == rows && !activity.adapter.isLoading()
                && list.getChildCount() > 0);
    }

    /** The shown view of row pos, scrolled to it first when needed. */
    View row(int pos) {
        if (pos < list.getFirstVisiblePosition() || pos > list.getLastVisiblePosition()) {
            list.setSelection(pos);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The texts of one page of a row's text flipper, joined by "|". */
    static String page(View row, int page) {
        ViewGroup layout = (ViewGroup) ((ViewGroup) row.findViewById(R.id.content_text_flipper)).getChildAt(page);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < layout.getChildCount(); i++) {
            texts.append(i > 0 ? "|" : "").append(((TextView) layout.getChildAt(i)).getText());
        }
        return texts.toString();
    }

    /** Sends a gesture of (x, y) points 50 ms apart: down at the first, moves, up at the last. */
    static boolean gesture(View view, float... xy) {
        long start = SystemClock.uptimeMillis();
        boolean taken = false;
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            taken = view.dispatchTouchEvent(MotionEvent.obtain(start, start + 25 * i, action,
                    xy[i], xy[i + 1], 0));
        }
        return taken;
    }

    static void setting(String key, int value) throws Exception {
        Field prefs = SettingsStore.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        ((SharedPreferences) prefs.get(null)).edit().putInt(key, value).commit();
    }
}
