/*
 * Applies a user-info reply to AccountPreferences. It parses the response, compares each stored
 * field with the parsed one, writes only what differs and fires notifyInfoUpdated once if anything
 * changed; errors are only logged.
 */
package com.quanovo.app.makevoice.auth;

import android.text.TextUtils;
import android.util.Log;

import com.quanovo.app.makevoice.display.ImageLoader;
import com.sina.weibo.sdk.d.a.g;
import com.sina.weibo.sdk.net.RequestListener;

class UserInfoCallback  implements RequestListener {
    @Override
    public void onComplete(String response) {
        // An empty or null response is ignored without logging.
        if(!TextUtils.isEmpty(response)) {
            // Collects changes across all fields so listeners get one notification rather than one
            // per field.
            boolean isUpdated = false;
            g user = g.a(response);
            if(user != null) {
                // The stored value is the receiver of equals, so a null on the parsed side counts
                // as a change and is written.
                if(!AccountPreferences.getScreenName().equals(user.c)) {
                    isUpdated = true;
                    AccountPreferences.setScreenName(user.c);
                }
                if(!AccountPreferences.getDescription().equals(user.h)) {
                    isUpdated = true;
                    AccountPreferences.setDescription(user.h);
                }
                if(!AccountPreferences.getAvatarUrl().equals(user.A)) {
                    isUpdated = true;
                    AccountPreferences.setAvatarUrl(user.A);
                    // The new avatar is preloaded only when its address changes.
                    ImageLoader.preload(user.A,2,160,160);
                }
                if(!AccountPreferences.getCreatedDate().equals(user.s)) {
                    isUpdated = true;
                    AccountPreferences.setCreatedDate(user.s);
                }
                if(AccountPreferences.getFollowers() != user.o) {
                    isUpdated = true;
                    AccountPreferences.setFollowers(user.o);
                }

                if(AccountPreferences.getFollowing() != user.p) {
                    isUpdated = true;
                    AccountPreferences.setFollowing(user.p);
                }
                if(!AccountPreferences.getLocation().equals(user.g)) {
                    isUpdated = true;
                    AccountPreferences.setLocation(user.g);
                }
                // The stored profile is the fixed address prefix joined with user.k, so the
                // comparison builds that same string.
                if(!AccountPreferences.getProfile().equals("http://weibo.com/" + user.k)) {
                    isUpdated = true;
                    AccountPreferences.setProfile("http://weibo.com/" + user.k);
                }
                // With no differences nothing is written and no listener is called.
                if(isUpdated) {
                    AccountPreferences.notifyInfoUpdated();
                }
            } else {
                Log.e("AuthenticationManager","user is null");
            }
        }
    }

    @Override
    public void onWeiboException(com.sina.weibo.sdk.c.c exception) {
        Log.e("AuthenticationManager",exception.getMessage());
    }
}
