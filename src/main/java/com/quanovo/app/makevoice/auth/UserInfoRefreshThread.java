/*
 * Background thread that reads the stored token, builds the user API object with the app key and
 * requests the current user's info. The reply is delivered to AuthHelper.authCallback.
 */
package com.quanovo.app.makevoice.auth;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.datasource.sinaweibo.Constants;
import com.quanovo.app.makevoice.datasource.sinaweibo.SinaWeiboAccessTokenKeeper;
import com.sina.weibo.sdk.b.b;
import com.sina.weibo.sdk.d.d;

class UserInfoRefreshThread extends Thread{
    @Override
    public void run(){
        b accessToken = SinaWeiboAccessTokenKeeper.readAccessToken(Application.getInstance());
        d userApi =
                new d(Application.getInstance(), Constants.APP_KEY,accessToken);
        // Long.parseLong needs b() to be numeric; AuthHelper starts this thread only after
        // checking that b() is non-empty.
        userApi.a(Long.parseLong(accessToken.b()),AuthHelper.authCallback);

    }
}
