// Stand-in for Baidu's speech engine SDK (a plain stand-in: there is no speech engine here).
// It gets its online-synthesis token through TokenManager as the real engine does, then
// "speaks" a text by logging it and reporting start, progress and finish to its listener on
// the main thread, taking a time that grows with the text (baidu.tts.msPerChar per character).
package com.baidu.speechsynthesizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.baidu.speechsynthesizer.utility.token.TokenManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizer {

    /** System property: milliseconds spoken per character. */
    public static final String MS_PER_CHAR_PROPERTY = "baidu.tts.msPerChar";

    private static final String TAG = "SpeechSynthesizer";

    /** Error code reported when no token could be had. */
    public static final int ERROR_NO_TOKEN = 1;

    private final Context context;
    private final SpeechSynthesizerListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The engine's own thread; a daemon, so an idle engine does not hold the process. */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(task -> {
        Thread thread = new Thread(task, "baidu-tts");
        thread.setDaemon(true);
        return thread;
    });
    private final HashMap<String, String> params = new HashMap<String, String>();

    /** Texts handed to speak so far, and the last one cancelled. */
    private int queued;
    private int cancelledUpTo;
    private boolean paused;

    private SpeechSynthesizer(Context context, SpeechSynthesizerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static SpeechSynthesizer newInstance(int type, Context context, String tag,
            SpeechSynthesizerListener listener) {
        return new SpeechSynthesizer(context, listener);
    }

    public void setApiKey(String apiKey, String secretKey) {
        TokenManager.getInstance(context).setCredentials(apiKey, secretKey);
    }

    public void setParam(String key, String value) {
        params.put(key, value);
    }

    public int initEngine() {
        return 0;
    }

    /** Queues the text on the engine's thread; returns 0 at once. */
    public int speak(String text, Bundle options) {
        final int number;
        synchronized (this) {
            number = ++queued;
        }
        worker.execute(() -> say(number, text));
        return 0;
    }

    public synchronized void pause() {
        paused = true;
        mainHandler.post(() -> listener.onSpeechPause(this));
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
        mainHandler.post(() -> listener.onSpeechResume(this));
    }

    /** Drops what is queued or speaking. */
    public synchronized void cancel() {
        cancelledUpTo = queued;
        paused = false;
        notifyAll();
        mainHandler.post(() -> listener.onCancel(this));
    }

    private synchronized boolean cancelled(int number) {
        return number <= cancelledUpTo;
    }

    /** Lets millis of speaking time pass, not counting pauses; false once cancelled. */
    private synchronized boolean speakFor(int number, long millis) throws InterruptedException {
        long left = millis;
        while (!cancelled(number) && (paused || left > 0)) {
            boolean wasPaused = paused;
            long start = System.currentTimeMillis();
            wait(wasPaused ? 0 : left);
            if (!wasPaused) {
                left -= System.currentTimeMillis() - start;
            }
        }
        return !cancelled(number);
    }

    private void say(int number, String text) {
        if (cancelled(number)) {
            return;
        }
        if (TokenManager.getInstance(context).getToken() == null) {
            mainHandler.post(() -> listener.onError(this, new SpeechError(ERROR_NO_TOKEN, "no access token")));
            return;
        }
        mainHandler.post(() -> {
            listener.onStartWorking(this);
            listener.onSpeechStart(this);
        });
        Log.i(TAG, "speaking: " + text);
        long step = text.length() * Long.getLong(MS_PER_CHAR_PROPERTY, 150L) / 10;
        try {
            for (int i = 1; i <= 10; i++) {
                if (!speakFor(number, step)) {
                    return;
                }
                int progress = i * 10;
                mainHandler.post(() -> listener.onSpeechProgressChanged(this, progress));
            }
        } catch (InterruptedException e) {
            return;
        }
        mainHandler.post(() -> listener.onSpeechFinish(this));
    }
}
