package com.quanovo.app.makevoice.datasource.sinaweibo;

/**
 * Values the Weibo SDK calls carry.
 */
public class Constants {
    /**
     * The app key: sent as the source of every API request and as the client id of a sign-in.
     * The Weibo service only accepts requests that carry the key it knows the app by.
     */
    public static final String APP_KEY = "makevoice";
}
