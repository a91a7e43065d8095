// Stand-in for Baidu's push service SDK (a plain stand-in: there is no push server here).
// startWork "binds" the app at once and delivers the bind result to the app's receiver as the
// push service's broadcast.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

public class PushManager {

    private static int requests;

    public static void startWork(Context context, int loginType, String apiKey) {
        Intent bind = new Intent(PushMessageReceiver.ACTION_METHOD)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND)
                .putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, apiKey == null || apiKey.isEmpty() ? 1 : 0)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey)
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, "local")
                .putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(++requests));
        context.sendBroadcast(bind);
    }
}
