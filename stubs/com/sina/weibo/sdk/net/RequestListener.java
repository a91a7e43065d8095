// Stand-in for the Sina Weibo Android SDK's RequestListener: how an API call reports its answer.
package com.sina.weibo.sdk.net;

public interface RequestListener {

    /** Called on the main thread with the body of a successful (2xx) answer. */
    void onComplete(String response);

    /** Called on the main thread with the service's error body (or the I/O failure) as message. */
    void onWeiboException(com.sina.weibo.sdk.c.c e);
}
