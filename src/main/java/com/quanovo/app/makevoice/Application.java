/*
 * Process-wide Application subclass that stores itself in a static field when the system
 * constructs it. It also offers a Handler for posting work to the thread that built it, and
 * creates the data-source, voice-engine and settings singletons early in onCreate.
 */
package com.quanovo.app.makevoice;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.util.Log;

import com.quanovo.app.makevoice.settings.SettingsStore;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAuthActivity;
import com.quanovo.app.makevoice.voiceengine.VoiceEngineManager;

public class Application extends android.app.Application {

    private static Application instance;
    private final Handler handler;

    public Application() {
        instance = this;
        // A no-argument Handler binds to the current thread's Looper; the system constructs the
        // Application on the main thread, so postToMainThread runs work there.
        handler = new Handler();
    }

    public static Application getInstance() {
        if (instance == null) {
            // Thrown when called before the system has constructed the Application.
            throw new IllegalStateException();
        }

        return instance;
    }

    public static void startSinaWeiboAuth(Context context) {
        Intent intent = new Intent(context, SinaWeiboAuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    public static Resources getAppResources() {
        // Unlike getInstance there is no null check here, so a call before construction throws
        // NullPointerException.
        return instance.getResources();
    }

    public void postToMainThread(Runnable r) {
        handler.post(r);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("Application", "onCreate: E");
        // Called only to create each singleton once at startup, in this order.
        DataSourceManager.getInstance();
        VoiceEngineManager.getInstance();
        SettingsStore.getInstance();
    }

}
