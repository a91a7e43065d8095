/*
 * Stores the signed-in user's profile in one private SharedPreferences file and tells registered
 * listeners about changes. Each setter writes one key with commit, and each getter returns a
 * default when its key is absent. Login state is read from AuthHelper, not from the file.
 * clearAccount erases every key, then fires the status callback with false, followed by the info
 * callback. The static listener list and preferences are shared by the whole process.
 */
package com.quanovo.app.makevoice.auth;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanovo.app.makevoice.R;

import java.util.ArrayList;
import java.util.Iterator;

public class AccountPreferences {

    private static String prefsFile = "shared_preferences_user";
    private static String screenNameKey = "screen_name";
    private static String descriptionKey = "description";
    private static String avatarUrlKey = "avatar_url";
    private static String createdDateKey = "created_date";
    private static String locationKey = "location";
    private static String followersKey = "followers";
    private static String followingKey = "following";
    private static String profileKey = "profile";


    /**
     * Resolved when the class loads, so the Application must already exist; MODE_PRIVATE keeps the file
     * private to the app.
     */
    private static SharedPreferences prefs = com.quanovo.app.makevoice.Application.getInstance().getSharedPreferences(prefsFile,Context.MODE_PRIVATE);
    /**
     * Plain list with no locking; listeners are called in the order they were added.
     */
    private static ArrayList<AccountListener> listeners = new ArrayList<AccountListener>();
    public static void setFollowers(int followers){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(followersKey,followers);
        // commit writes synchronously, so the value is stored before the setter returns.
        ed.commit();
    }
    public static void addListener(AccountListener listener){
        // The contains test uses equals, so registering the same listener twice keeps a single
        // entry.
        if(listeners.contains(listener) == false) {
            listeners.add(listener);
        }
    }


    public static void setScreenName(String screenName){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(screenNameKey,screenName);
        ed.commit();
    }









    private static void notifyStatusChanged(boolean isLoggedIn){
        // Iterates the live list, so a listener must not add or remove listeners from inside its
        // callback.
        for(Iterator<AccountListener> iter = listeners.iterator();iter.hasNext();){
            AccountListener listener = iter.next();
            listener.onAccountStatusChanged(isLoggedIn);
        }
    }





    public static boolean isLoggedIn(){
        // Delegates to the token check in AuthHelper, so this can be true while no profile fields
        // have been stored yet.
        return AuthHelper.isAuthorized();
    }
    public static void refreshAccountInfo(){
        AuthHelper.refreshAccount();
    }
    public static void setFollowing(int following){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putInt(followingKey,following);
        ed.commit();
    }


    public static void removeListener(AccountListener listener){
        if(listeners.contains(listener) == true) {
            listeners.remove(listener);
        }
    }


    public static void setAvatarUrl(String avatarUrl){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(avatarUrlKey, avatarUrl);
        ed.commit();
    }
    public static String getScreenName(){
        // The app's name from resources is the fallback when no screen name has been saved.
        return prefs.getString(screenNameKey, com.quanovo.app.makevoice.Application.getAppResources().getString(R.string.app_name));
    }
    public static void setCreatedDate(String date){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(createdDateKey,date);
        ed.commit();
    }
    public static String getAvatarUrl(){
        return prefs.getString(avatarUrlKey,"");
    }
    public static void setLocation(String loc){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(locationKey,loc);
        ed.commit();
    }
    public static String getCreatedDate(){
        return prefs.getString(createdDateKey,"");
    }
    public static void setProfile(String profile){
        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(profileKey,profile);
        ed.commit();
    }
    public static String getLocation(){
        return prefs.getString(locationKey,"");

    }
    public static void setDescription(String description){
        // Null or empty descriptions are ignored, so the previously stored text stays in place.
        if(description!=null&&description.isEmpty()==false) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putString(descriptionKey, description);
            ed.commit();
        }
    }
    public static int getFollowers(){
        return prefs.getInt(followersKey,0);
    }
    public static int getFollowing(){
        return prefs.getInt(followingKey,0);
    }
    public static String getProfile(){
        return prefs.getString(profileKey,"");
    }
    public static String getDescription(){
        return prefs.getString(descriptionKey,"");
    }
    public static void clearAccount(){
        SharedPreferences.Editor ed = prefs.edit();
        // clear removes every key in the file before listeners hear about the logout.
        ed.clear();
        ed.commit();
        AccountPreferences.notifyStatusChanged(false);
        AccountPreferences.notifyInfoUpdated();
    }
    public static void notifyIfLoggedIn(){
        // Nothing is sent when logged out; within this class, a false status is sent only by
        // clearAccount.
        if(AccountPreferences.isLoggedIn()){
            AccountPreferences.notifyStatusChanged(true);
        }
    }
    public static void notifyInfoUpdated(){
        // Same live-list iteration as notifyStatusChanged; it is public so the refresh callback
        // can fire it once after several writes.
        for(Iterator<AccountListener> iter = listeners.iterator();iter.hasNext();){
            AccountListener listener = iter.next();
            listener.onAccountInfoUpdated();
        }
    }
}
