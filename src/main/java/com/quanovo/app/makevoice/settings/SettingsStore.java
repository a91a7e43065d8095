/*
 * Persists user settings in one private SharedPreferences file through static getters and setters.
 * The eager singleton's constructor opens the preferences and splits the resource lists of voice
 * engines and data sources into parallel title and value lists, which index-based settings then
 * look up. Several setters commit and then notify registered listeners with an int code and a
 * value. The voice setters first ask VoiceEngineManager to apply the change and persist only when
 * it succeeds, or, for the engine, roll the stored index back.
 */
package com.quanovo.app.makevoice.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.voiceengine.VoiceEngineManager;

import java.util.ArrayList;

public class SettingsStore {
	private static final int contentMaxLength = Application.getAppResources().getInteger(R.integer.content_text_max_length);
	
    private static String prefsName = "shared_preferences_settings", 
    				newVersionKey = "app_new_version",
					updateTitleKey = "app_update_msg_title",
					updateContentKey = "app_update_msg_content",
					displayPushKey = "app_display_push_message",
					loadImageKey = "image_user_wants_load",
					loadGifCellularKey = "image_user_wants_load_gif_cellular",
					imageQualityKey = "image_quality_mode",
					timeOrderKey = "item_dispoay_in_time_order",
					autoLoadKey = "item_auto_laod",
					themeKey = "display_theme",
					fetchCountKey = "fetch_item_count",
					fetchItemCountKey = "fetch_item_count",
					maxTextLengthKey = "max_text_length",
					dataSourceKey = "current_data_source_name",
					voiceEngineKey = "current_voice_engine_name",
					playingVoiceTypeKey = "current_playing_voice_type",
					playingVoiceNewKey = "current_playing_voice_new",
					playingVoiceSpeedKey = "current_playing_voice_speed",
					playingVoiceMaxKey = "current_playing_voice_max",
					playingVoiceTimerKey = "current_playing_voice_timer",
					playingVoiceSinceMsgIdKey = "current_playing_voice_since_msg_id";
    
    private static String[] voiceTypeValues;
    private static int[] voiceMaxValues;
    private static int[] playTimerValues;
    private static ArrayList voiceEngineTitles, voiceEngineValues, dataSourceTitles, dataSourceValues;
    
    private static final SettingsStore instance = new SettingsStore();
    /**
     * Declared after instance with no initializer, so the constructor's assignment survives; the
     * same holds for listeners below.
     */
    private static SharedPreferences prefs;
    
    private static ArrayList<SettingChangeListener> listeners;
    
    private SettingsStore() {
    	prefs = Application.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    	listeners = new ArrayList<SettingChangeListener>();
    	
    	voiceEngineTitles = new ArrayList();
        voiceEngineValues = new ArrayList();
        dataSourceTitles = new ArrayList();
        dataSourceValues = new ArrayList();
        String[] voiceEngineArray = Application.getAppResources().getStringArray(R.array.voice_engine_list);
        for(int i = 0; i < voiceEngineArray.length; i ++) {
        	// Each resource entry must read "title,value"; an entry without a comma makes item[1]
        	// throw.
        	String[] item = voiceEngineArray[i].split(",");
        	voiceEngineTitles.add(item[0].trim());
        	voiceEngineValues.add(item[1].trim());
        }
        voiceTypeValues = Application.getAppResources().getStringArray(R.array.playing_voice_type_values);
        voiceMaxValues = Application.getAppResources().getIntArray(R.array.playing_voice_max_values);
        playTimerValues = Application.getAppResources().getIntArray(R.array.playing_play_timer_values);
        
        String[] dataSourceArray = Application.getInstance().getResources().getStringArray(R.array.data_source_list);
        for(int i = 0; i < dataSourceArray.length; i ++) {
        	String[] item = dataSourceArray[i].split(",");
        	dataSourceTitles .add(item[0].trim());
        	dataSourceValues.add(item[1].trim());
        }
    }

    public static SettingsStore getInstance() {
    	return instance;
    }
    
    public static void addListener(SettingChangeListener listener) {
    	// Duplicates are ignored, so a listener is called once per change.
    	if(!listeners.contains(listener)) {
    		listeners.add(listener);
    	}
    }
    
    public static void removeListener(SettingChangeListener listener) {
    	if(listeners.contains(listener)) {
    		listeners.remove(listener);
    	}
    }
    
    private static void notifyListeners(int setting, int value) {
    	// Listeners run synchronously on the caller's thread in registration order; adding or
    	// removing a listener from inside a callback throws ConcurrentModificationException.
    	for(SettingChangeListener listener : listeners) {
    		listener.onSettingChanged(setting, value);
    	}
    }
    
    public static void setVoiceEngine(int index) {
    	// Read before writing so it can be restored if the switch fails.
    	int oldIndex = getVoiceEngine();
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(voiceEngineKey, index);
    	editor.commit();
    	
    	// The new index is already committed when changeVoiceEngine runs; on success the stored
    	// voice type and speed are reapplied to the new engine.
    	if(VoiceEngineManager.getInstance().changeVoiceEngine()) {
    		// change speaker and speed if succeeded
    		VoiceEngineManager.getInstance().changeVoicer(getPlayingVoiceTypeValue());
    		VoiceEngineManager.getInstance().changeSpeed(getSpeedValue());
    	} else {
    		// change back if failed !!
    		editor.putInt(voiceEngineKey, oldIndex);
        	editor.commit();
    	}
    }
    
    public static int getVoiceEngine() {
    	return prefs.getInt(voiceEngineKey, 0);
    }
    
    public static String getVoiceEngineValue() {
    	int index = prefs.getInt(voiceEngineKey, 0);
    	// The stored index must lie within the list built from voice_engine_list; the default 0
    	// selects the first entry.
    	return (String)voiceEngineValues.get(index);
    }
    
    // data source !
    
    public static void setDataSourceIndex(int index) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(dataSourceKey, index);
    	editor.commit();
    	
    	// Code 0 is the data source; codes 1 to 6 below are time order, auto load, load image,
    	// image quality, GIF over cellular and theme, with booleans sent as 1 or 0.
    	notifyListeners(0, index);
    }
    
    public static int getDataSourceIndex() {
    	return prefs.getInt(dataSourceKey, 0);
    }
    
    public static String getCurrentDataSourceTitle() {
    	return (String)dataSourceTitles.get(getDataSourceIndex());
    }
    
    public static String getCurrentDataSourceValue() {
    	// Both lists come from data_source_list in the same order, so the title and value at one
    	// index belong together.
    	int index = prefs.getInt(dataSourceKey, 0);
    	return (String)dataSourceValues.get(index);
    }
    
    // display sort order
    
    public static void setTimeOrder(boolean timeOrder) {
    	SharedPreferences.Editor editor = prefs.edit();
    	// Notifies only when the value actually changes, while setLoadImage and the later
    	// notifying setters notify on every call.
    	if(SettingsStore.isTimeOrder() != timeOrder) {
    		editor.putBoolean(timeOrderKey, timeOrder);
        	editor.commit();
        	
        	notifyListeners(1, timeOrder ? 1 : 0);
    	}
    }
    
    public static boolean isTimeOrder() {
    	return prefs.getBoolean(timeOrderKey, false);
    }
    
    public static void setAutoLoad(boolean autoLoad) {
    	SharedPreferences.Editor editor = prefs.edit();
    	if(SettingsStore.isAutoLoad() != autoLoad) {
    		editor.putBoolean(autoLoadKey, autoLoad);
        	editor.commit();
        	
        	notifyListeners(2, autoLoad ? 1 : 0);
    	}
    }
    
    public static boolean isAutoLoad() {
    	return prefs.getBoolean(autoLoadKey, false);
    }
    
    public static void setLoadImage(boolean loadImage) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(loadImageKey, loadImage);
    	editor.commit();
    	
    	notifyListeners(3, loadImage ? 1 : 0);
    }
    
    public static boolean isLoadImage() {
    	// Images load by default; GIF over cellular also defaults to true.
    	return prefs.getBoolean(loadImageKey, true);
    }
    
    public static void setImageQuality(int quality) {
    	SharedPreferences.Editor editor = prefs.edit();
    	// Values outside 0 to 2 are dropped without storing or notifying; an unset quality reads
    	// as 1.
    	if(quality >= 0 && quality <= 2) {
    		editor.putInt(imageQualityKey, quality);
        	editor.commit();
        	
        	notifyListeners(4, quality);
    	}
    }
    
    public static int getImageQuality() {
    	return prefs.getInt(imageQualityKey, 1);
    }
    
    public static void setLoadGifOverCellular(boolean load) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(loadGifCellularKey, load);
    	editor.commit();
    	
    	notifyListeners(5, load ? 1 : 0);
    }
    
    public static boolean isLoadGifOverCellular() {
    	return prefs.getBoolean(loadGifCellularKey, true);
    }
    
    public static void setTheme(int theme) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(themeKey, theme);
    	editor.commit();
    	
    	notifyListeners(6, theme);
    }
    
    public static int getTheme() {
    	return prefs.getInt(themeKey, 0);
    }
    
    public static int getFetchCount() {
    	return prefs.getInt(fetchCountKey, 50);
    }
    
    public static int getFetchItemCount() {
    	return prefs.getInt(fetchItemCountKey, 20);
    }
    
    public static void setMaxTextLength(int maxTextLength) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putInt(maxTextLengthKey, maxTextLength);
    	editor.commit();
    }
    
    public static int getMaxTextLength() {
    	// Unset falls back to the content_text_max_length resource integer.
    	return prefs.getInt(maxTextLengthKey, contentMaxLength);
    }
    
    public static void setDisplayPushMessage(boolean displayPush) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putBoolean(displayPushKey, displayPush);
    	editor.commit();
    }
    
    public static boolean isDisplayPushMessage() {
    	return prefs.getBoolean(displayPushKey, false);
    }
    
    public static void setUpdateTitle(String title) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(updateTitleKey, title);
    	editor.commit();
    }
    
    public static String getUpdateTitle() {
    	return prefs.getString(updateTitleKey, Application.getAppResources().getString(R.string.string_update_default_title));
    }
    
    public static void setUpdateContent(String content) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(updateContentKey, content);
    	editor.commit();
    }
    
    public static String getUpdateContent() {
    	return prefs.getString(updateContentKey, Application.getAppResources().getString(R.string.string_update_default_content));
    }
    
    public static void setNewVersion(String version) {
    	SharedPreferences.Editor editor = prefs.edit();
    	editor.putString(newVersionKey, version);
    	editor.commit();
    }
    
    public static String getNewVersion() {
    	// Compared part by part against the installed version in isUpdateAvailable.
    	return prefs.getString(newVersionKey, "0");
    }
    
    public static String getAppVersion() {
		 String appVersion = "0";
         PackageManager pm = Application.getInstance().getPackageManager();
         
         try {
			PackageInfo pInfo = pm.getPackageInfo(Application.getInstance().getPackageName(), 0);
			// Stays "0" if the package lookup fails.
			appVersion = pInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
         
         return appVersion;
    }
    
    // part by part: 1.9 < 1.10 < 1.10.1 !!!
    public static boolean isUpdateAvailable() {
    	boolean updateFlag = false;
    	
    	String currentVersion = getAppVersion();
    	// With no stored version the default "0" is never newer than a current version such as
    	// 1.2, since 0 - 1 is negative.
    	String newVersion = getNewVersion();
    	
    	// Each dot-separated part must parse as an int; a missing part counts as 0.
    	String[] current = currentVersion.split("\\."), latest = newVersion.split("\\.");
    	// Example: current 2.3.1 against new 2.4 ties on 2, then 4 - 3 = 1 gives true; 2.4 against
    	// 2.4.0 never differs and returns false.
    	for (int i = 0; i < Math.max(current.length, latest.length); i++) {
    		int difference = (i < latest.length ? Integer.parseInt(latest[i]) : 0)
    				- (i < current.length ? Integer.parseInt(current[i]) : 0);
    		if (difference != 0) {
    			updateFlag = difference > 0;
    			break;
    		}
    	}
    	
    	return updateFlag;
    }
    
    /////////////////////////////////////////////////////////////
    ////////// VOICE SETTINGS
    /////////////////////////////////////////////////////////////
    
    public static String[] getDataSourceTitles() {
    	String[] values = new String[dataSourceTitles.size()];
    	// A fresh array on each call, so callers can change it without touching the stored list.
    	dataSourceTitles.toArray(values);
    	
    	return values;
    }
    
    public static String[] getVoiceEngineTitles() {
    	String[] values = new String[voiceEngineTitles.size()];
    	voiceEngineTitles.toArray(values);
    	
    	return values;
    }
    
    public static void setPlayingVoiceType(int type) {
    	// voiceTypeValues[type] throws for an index outside the resource array; the index is
    	// stored only if the engine accepted that voice.
    	if(VoiceEngineManager.getInstance().changeVoicer(voiceTypeValues[type])) {
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putInt(playingVoiceTypeKey, type);
    		editor.commit();
    	}
    }
    
    public static int getPlayingVoiceType() {
    	return prefs.getInt(playingVoiceTypeKey, 0);
    }
    
    public static String getPlayingVoiceTypeValue() {
    	int index = getPlayingVoiceType();
    	return voiceTypeValues[index];
    }
    
    public static void setPlayingVoiceNew(int isNew) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(playingVoiceNewKey, isNew);
		editor.commit();
    }
    
    public static boolean isPlayingVoiceNew() {
    	// Stored as an int; any nonzero value means true.
    	return getPlayingVoiceNew() != 0;
    }
    
    public static int getPlayingVoiceNew() {
    	return prefs.getInt(playingVoiceNewKey, 0);
    }
    
    private static String toSpeedValue(int speed) {
    	String value = "50";
    	// Maps the stored speed index to the engine's value: 0 gives 50, 1 gives 20, 2 gives 80
    	// and anything else 50; case 2 falls into default, which only breaks, so 80 stands.
    	switch(speed) {
	    	case 0:
	    		value = "50";
	    		break;
	    	case 1:
	    		// slower
	    		value = "20";
	    		break;
	    	case 2:
	    		// quicker
	    		value = "80";
	    	default:
	    		break;
    	}
    	return value;
    }
    
    public static void setPlayingVoiceSpeed(int speed) {
    	// Persists the index, not the string, and only when the engine accepted the new speed.
    	if(VoiceEngineManager.getInstance().changeSpeed(toSpeedValue(speed))) {
    		SharedPreferences.Editor editor = prefs.edit();
	    	editor.putInt(playingVoiceSpeedKey, speed);
	    	editor.commit();
    	}
    }
    
    public static int getPlayingVoiceSpeed() {
    	return prefs.getInt(playingVoiceSpeedKey, 0);
    }
    
    public static String getSpeedValue() {
    	return toSpeedValue(getPlayingVoiceSpeed());
    }
    
    public static void setPlayingVoiceMax(int max) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(playingVoiceMaxKey, max);
		editor.commit();
    }
    
    public static int getPlayingVoiceMax() {
    	return prefs.getInt(playingVoiceMaxKey, 0);
    }
    
    public static int getPlayingVoiceMaxValue() {
    	// Stored index into the playing_voice_max_values resource array; unset gives its first
    	// element.
    	return voiceMaxValues[getPlayingVoiceMax()];
    }
    
    public static void setPlayingVoiceTimer(int timer) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(playingVoiceTimerKey, timer);
		editor.commit();
    }
    
    public static int getPlayingVoiceTimer() {
    	return prefs.getInt(playingVoiceTimerKey, 0);
    }
    
    public static int getPlayingVoiceTimerValue() {
    	// Stored index into the playing_play_timer_values resource array; unset gives its first
    	// element.
    	return playTimerValues[getPlayingVoiceTimer()];
    }
    
    public static void setPlayingVoiceSinceMsgId(long msgId) {
    	SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(playingVoiceSinceMsgIdKey, msgId);
		editor.commit();
    }
    
    public static long getPlayingVoiceSinceMsgId() {
    	return prefs.getLong(playingVoiceSinceMsgIdKey, 0L);
    }
}
