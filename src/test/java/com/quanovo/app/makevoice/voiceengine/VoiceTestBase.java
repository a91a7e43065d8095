package com.quanovo.app.makevoice.voiceengine;

import static org.junit.Assert.assertTrue;

import com.baidu.standin.OAuthService;
import com.quanovo.app.makevoice.AppTestBase;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds the Baidu OAuth stand-in (as the device proxy) and a fast speech stand-in to AppTestBase;
 * rebuilds the process-wide player after the first test of a JVM, as its saved-id state carries over.
 */
public abstract class VoiceTestBase extends AppTestBase {

    private static boolean used;
    protected OAuthService oauth;
    protected final VoiceEngineManager manager = VoiceEngineManager.getInstance();

    @Before
    public void startVoice() throws Exception {
        oauth = new OAuthService();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(oauth.start()));
        System.setProperty("baidu.tts.msPerChar", "1");
        Field listeners = VoiceEngineManager.class.getDeclaredField("mPlayerStateChangedListener");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        if (used) {
            assertTrue(manager.changeVoiceEngine());
        }
        used = true;
    }

    @After
    public void stopVoice() throws Exception {
        manager.stopDirectlyPlay();
        manager.stopPlaying();
        oauth.stop();
    }

    /** The texts the speech stand-in has spoken so far in this test. */
    protected static List<String> spoken() {
        List<String> texts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SpeechSynthesizer")) {
            if (item.msg.startsWith("speaking: ")) {
                texts.add(item.msg.substring("speaking: ".length()));
            }
        }
        return texts;
    }
}
