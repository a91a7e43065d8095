// Stand-in for Baidu's speech engine SDK: its logger, over android.util.Log.
package com.baidu.speechsynthesizer.publicutility;

import android.util.Log;

public class SpeechLogger {
    private static final String TAG = "BaiduSpeech";

    public static void logD(String message) {
        Log.d(TAG, message);
    }

    public static void logV(String message) {
        Log.v(TAG, message);
    }
}
