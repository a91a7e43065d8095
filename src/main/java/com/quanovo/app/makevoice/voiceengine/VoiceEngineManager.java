/*
 * Singleton that owns one VoicePlayer wrapping a voice engine whose class name comes from
 * SettingsStore, built by reflection through its public no-argument constructor. Callers start and
 * stop normal or direct playback through it, and speed, voicer and engine changes are refused
 * unless the player is idle. A static listener list, separate from the instance, receives player
 * state broadcasts through notifyPlayerStateChangedListener.
 */
package com.quanovo.app.makevoice.voiceengine;

import android.util.Log;

import com.quanovo.app.makevoice.settings.SettingsStore;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class VoiceEngineManager {

	private static final boolean DBG = false;

	private static final String TAG = "VoiceEngineManager";

	private VoicePlayer mVoicePlayer = null;

	/**
	 * Static and shared by every caller; a listener already present is not added again.
	 */
	private static final ArrayList mPlayerStateChangedListener = new ArrayList();

	/**
	 * Built eagerly at class load, so the engine is created from settings on first use of the
	 * class.
	 */
	private static final VoiceEngineManager instance = new VoiceEngineManager();

	private VoiceEngineManager() {
		createVoiceEngine();
	}

	/**
	 * A reflection failure is printed and returns false without touching mVoicePlayer, so a failed
	 * engine change keeps the old player.
	 */
	private boolean createVoiceEngine() {

		String engineClassName = SettingsStore.getVoiceEngineValue();

		Constructor constructor = null;

		try {
			constructor = Class.forName(engineClassName).getConstructor(new Class[] {});

		} catch (ClassNotFoundException e) {

			e.printStackTrace();

		} catch (NoSuchMethodException e) {

			e.printStackTrace();
		}

		BaseVoiceEngine voiceEngine = null;
		try {
			if (constructor != null)
				voiceEngine = (BaseVoiceEngine) constructor.newInstance(new Object[] {});

		} catch (IllegalArgumentException e) {

			e.printStackTrace();

		} catch (InstantiationException e) {

			e.printStackTrace();

		} catch (IllegalAccessException e) {

			e.printStackTrace();

		} catch (InvocationTargetException e) {

			e.printStackTrace();

		}

		if (voiceEngine != null) {
			mVoicePlayer = new VoicePlayer(voiceEngine);
			return true;
		}

		return false;
	}

	public static VoiceEngineManager getInstance() {
		return instance;
	}

	public static void notifyPlayerStateChangedListener(PlayerState playerState, String detailMessage) {
		for (Object object : mPlayerStateChangedListener) {
			PlayerStateListener listener = (PlayerStateListener) object;
			listener.onPlayerStateChanged(playerState, detailMessage);
		}
	}

	public static void registerOnPlayerStateChanged(PlayerStateListener listener) {
		if (!mPlayerStateChangedListener.contains(listener)) {
			mPlayerStateChangedListener.add(listener);
		}
	}

	public static void unregisterOnPlayerStateChanged(PlayerStateListener listener) {
		if (mPlayerStateChangedListener.contains(listener)) {
			mPlayerStateChangedListener.remove(listener);
		}
	}

	public boolean changeSpeed(String newSpeed) {
		// Refused unless idle; with no player, isPlayerIdle is true, so the null check is what
		// returns false.
		if (!isPlayerIdle() || mVoicePlayer == null)
			return false;
		mVoicePlayer.setSpeed(newSpeed);
		return true;
	}

	/**
	 * Rebuilds the player from the current engine setting.
	 */
	public boolean changeVoiceEngine() {
		if (!isPlayerIdle())
			return false;
		return createVoiceEngine();
	}

	public boolean changeVoicer(String newVoicer) {
		if (!isPlayerIdle() || mVoicePlayer == null)
			return false;
		mVoicePlayer.setVoicer(newVoicer);
		return true;
	}

	public PlayerState getCurrentPlayingState() {
		// With no player, IDLE is reported.
		return mVoicePlayer != null ? mVoicePlayer.getState() : PlayerState.IDLE;
	}

	public boolean isDirectlyPlaying() {
		return mVoicePlayer.isDirectMode();
	}

	/**
	 * STOPPED counts as idle, so playback can start again after a stop. With no player it is idle too.
	 */
	public boolean isPlayerIdle() {
		return PlayerState.IDLE == getCurrentPlayingState() || PlayerState.STOPPED == getCurrentPlayingState();
	}

	public boolean pausePlaying() {
		return mVoicePlayer.pause();
	}

	public boolean resumePlaying() {
		return mVoicePlayer.resume();
	}

	/**
	 * Returns false and logs an error when no player exists; otherwise returns the player's own
	 * result.
	 */
	public boolean startDirectlyPlay(String text) {
		boolean ok = false;

		if (mVoicePlayer != null) {
			ok = mVoicePlayer.playDirect(text);
		} else {
			Log.e(TAG, "Error! No voice player!");
		}

		return ok;
	}

	public boolean startPlaying() {
		boolean ok = false;

		if (mVoicePlayer != null) {
			ok = mVoicePlayer.start();
		} else {
			Log.e(TAG, "Error! No voice player!");
		}

		return ok;
	}

	public boolean stopDirectlyPlay() {
		return mVoicePlayer.stopDirect();
	}

	public boolean stopPlaying() {
		return mVoicePlayer.stop();
	}

	public boolean supportSpeedChange() {
		return mVoicePlayer.supportsSpeedChange();
	}

	public boolean supportVoicerChange() {
		return mVoicePlayer.supportsVoicerChange();
	}

}
