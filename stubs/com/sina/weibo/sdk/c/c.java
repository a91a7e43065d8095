// Stand-in for the Sina Weibo Android SDK's WeiboException (obfuscated name c.c).
package com.sina.weibo.sdk.c;

public class c extends RuntimeException {

    public c(String message) {
        super(message);
    }
}
