// Stand-in for the Sina Weibo Android SDK's WeiboAuthListener (obfuscated name b.c).
package com.sina.weibo.sdk.b;

import android.os.Bundle;

public interface c {

    /** Signed in: values holds uid, access_token and expires_in (seconds). */
    void onComplete(Bundle values);

    void onCancel();

    /** The service refused the sign-in; the message is its error body. */
    void onWeiboException(com.sina.weibo.sdk.c.c e);
}
