package com.quanovo.app.makevoice.settings;

/**
 * Ids 0 to 6 come from SettingsStore; booleans arrive as 1 or 0.
 */
public interface SettingChangeListener {
	// setting identifies the changed preference, value is its new value
	public void onSettingChanged(int setting, int value);
}
