package com.quanovo.app.makevoice.voiceengine;

import com.quanovo.app.makevoice.settings.SettingsStore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base for engines created by class name. The manager builds them through a public no-argument
 * constructor, so each subclass needs one.
 */
public abstract class BaseVoiceEngine {

	protected String mVoicer = "";
	protected String mSpeed = "";

	/**
	 * Per-engine listener list; duplicates are ignored on registration. Copy-on-write, as the
	 * playing thread unregisters while an engine callback may be iterating it.
	 */
	private List mPlayingStateChangedListener = new CopyOnWriteArrayList();

	/**
	 * Voicer and speed start from the stored settings, so each new engine picks up the current
	 * choices.
	 */
	public BaseVoiceEngine() {
		mVoicer = SettingsStore.getPlayingVoiceTypeValue();
		mSpeed = SettingsStore.getSpeedValue();
	}

	public abstract boolean isSynchronizedPlaying();

	/**
	 * 被引擎触发, 通知Player引擎播放进度的改变
	 */
	public void notifyPlayingProgressChanged(int progress) {
		// Listeners receive the progress value unchanged, in registration order.
		for (Object object : mPlayingStateChangedListener) {
			PlayingStateListener playingStateListener = (PlayingStateListener) object;
			playingStateListener.onPlayingProgressChanged(progress);
		}
	}

	/**
	 * 被引擎触发, 通知Player引擎播放状态的改变
	 */
	public void notifyPlayingStateChanged(PlayerState playerState) {
		for (Object object : mPlayingStateChangedListener) {
			PlayingStateListener playingStateListener = (PlayingStateListener) object;
			playingStateListener.onPlayingStateChanged(playerState);
		}
	}

	/**
	 * 暂停正在播放的文字
	 */
	public abstract boolean pause(boolean onIdle);

	/**
	 * 播放一段文字
	 * 
	 * @param text
	 *            要播放的文字
	 * @return 是否成功.如果返回真, 则表示此引擎, 可以播放此段文字.否则, 返回假
	 */
	public abstract boolean play(String text);

	/**
	 * 注册监听器
	 */
	public void registerOnPlayingStateChangedListener(PlayingStateListener playingStateListener) {
		if (!mPlayingStateChangedListener.contains(playingStateListener))
			mPlayingStateChangedListener.add(playingStateListener);
	}

	/**
	 * 恢复正在播放的文字
	 */
	public abstract boolean resume();

	/**
	 * 设置播放语速
	 * 
	 * @param speed
	 *            语速
	 */
	public void setSpeed(String speed) {
		// Only stores the value in mSpeed; nothing is applied to playback here.
		mSpeed = speed;
	}

	/**
	 * 设置播放音色
	 * 
	 * @param voicer
	 *            音色名字
	 */
	public void setVoicer(String voicer) {
		// Only stores the value in mVoicer; nothing is applied to playback here.
		mVoicer = voicer;
	}

	/**
	 * 停止播放
	 * 
	 * @return 是否停止成功
	 */
	public abstract boolean stop();

	/**
	 * 是否支持语速改变
	 */
	public abstract boolean supportSpeedChange();

	/**
	 * 是否支持音色改变
	 */
	public abstract boolean supportVoicerChange();

	@Override
	public String toString() {
		// Returns the same name for every subclass that does not override it.
		return "BaseVoiceEngine";
	}

	/**
	 * 取消监听器
	 */
	public void unregisterOnPlayingStateChangedListener(PlayingStateListener playingStateListener) {
		if (mPlayingStateChangedListener.contains(playingStateListener))
			mPlayingStateChangedListener.remove(playingStateListener);
	}
}
