/*
 * Stops the player when run as a delayed task, then reports a reason built from a localized format
 * string and the player's timeout minutes.
 */
package com.quanovo.app.makevoice.voiceengine;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;

class TimeoutTask implements Runnable {
	
	final VoicePlayer player;

	TimeoutTask(VoicePlayer player) {
		this.player = player;
	}
	
	@Override
	public void run() {
    	String stopReason = String.format(Application.getAppResources().getString(R.string.player_stopped_reason_timeout), player.timeoutMinutes);
    	player.stop();
        player.notifyStateChanged(stopReason);
	}
}
