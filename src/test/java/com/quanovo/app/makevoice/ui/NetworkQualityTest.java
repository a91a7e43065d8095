/*
 * Checks that a connectivity broadcast switches `NetworkMonitor` between Wi-Fi and mobile, and
 * that the thumbnail size follows both the network and the quality setting. `connect` sets the
 * active network on Robolectric's connectivity manager, sends the broadcast and runs the main
 * looper so the receiver acts. `shown` rebinds the list so that row 0 takes the current network
 * and quality, and returns the size segment of its thumbnail url. Resuming the Text tab on mobile
 * must show the cellular warning.
 */
package com.quanovo.app.makevoice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.network.NetworkMonitor;
import com.quanovo.app.makevoice.settings.SettingsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Alone in its class: NetworkMonitor registers its receiver with the first test's application. */
@RunWith(RobolectricTestRunner.class)
public class NetworkQualityTest extends DisplayTestBase {

    /**
     * Without the idle, the receiver would not have run when the test reads `NetworkMonitor`.
     */
    void connect(int type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The size of the pictures row 0 shows, from their urls. */
    String shown() {
        // Rebinding makes row 0 pick its url for the current network and quality.
        activity.adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        String url = (String) ((ViewGroup) row(0).findViewById(R.id.content_image_flipper)).getChildAt(0).getTag();
        // The view's tag must match the thumbnail url that the adapter reports for row 0.
        assertEquals(url, ((FormattedContent) list.getAdapter().getItem(0)).getThumbnails().get(0));
        // For a url of the form baseUrl + "/large/x", the substring is "/large/x". Splitting it
        // gives "", "large", "x", and index 1 is "large".
        return url.substring(weibo.baseUrl().length()).split("/")[1];
    }

    /** Issue 4, done-when 6: a connectivity broadcast switches NetworkMonitor between Wi-Fi and mobile, and the thumbnails follow the quality setting with it; issue 14, find 7: the Text tab resumed on mobile warns of it. */
    @Test
    public void connectivityBroadcastSwitchesNetworkAndThumbnailSize() throws Exception {
        post("alice", "pic", weibo.baseUrl() + "/files/picture.png");
        open(1);
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(NetworkMonitor.isWifi() && !NetworkMonitor.isMobile());
        // On Wi-Fi the default quality gives large pictures, and quality 2 gives bmiddle.
        assertEquals("large", shown());
        SettingsStore.setImageQuality(2);
        assertEquals("bmiddle", shown());

        connect(ConnectivityManager.TYPE_MOBILE);
        assertTrue(NetworkMonitor.isMobile() && !NetworkMonitor.isWifi());
        // On mobile, quality 1 gives bmiddle and quality 0 gives large.
        SettingsStore.setImageQuality(1);
        assertEquals("bmiddle", shown());
        SettingsStore.setImageQuality(0);
        assertEquals("large", shown());
        // A Text tab that starts and resumes while on mobile shows the cellular warning toast.
        Robolectric.buildActivity(DefaultDisplayActivity.class).setup();
        assertEquals(activity.getString(R.string.string_warning_using_cellular_network), ShadowToast.getTextOfLatestToast());
    }
}
