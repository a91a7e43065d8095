/*
 * States of the voice player; VoiceEngineManager counts IDLE and STOPPED as idle.
 */
package com.quanovo.app.makevoice.voiceengine;

public enum PlayerState {
	IDLE, PREPARING, PLAYING, PAUSED, PAUSED_ON_IDLE, RESUMED, STOPPED
}
