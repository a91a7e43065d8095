/*
 * Starts or stops direct speech of one list item on a tap of its speaker button, recording the
 * speaking row on the adapter in lastPlayedId and playingView. The text is the repost text, if
 * any, then the shown flipper page, with links removed; playback begins only when
 * VoiceEngineManager reports the player idle.
 */
package com.quanovo.app.makevoice.ui;

import android.view.View;
import android.widget.Toast;

import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.display.TextDecorator;
import com.quanovo.app.makevoice.voiceengine.VoiceEngineManager;

/**
 * Toggles direct speech for one list item. The speaker (more) button's tag records whether this item is the
 * one being spoken.
 */
class DirectPlayClickListener implements View.OnClickListener {

	private final ItemViewHolder holder;
	final DefaultDisplayAdapter adapter;

	DirectPlayClickListener(DefaultDisplayAdapter adapter, ItemViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// A false tag means this row is not speaking, so the tap starts playback; a true tag makes
		// it stop.
		if (((Boolean) holder.speakButton.getTag()).booleanValue() == DefaultDisplayAdapter.falseValue.booleanValue()) {

			StringBuilder sb = new StringBuilder();

			if (holder.item.hasRepostedTexts())
				sb.append(holder.repostTextView.getText()).append('\u3002');

			sb.append(holder.textFlipper.getTextContent(holder.textFlipper.getDisplayedChild(), false));
			String text = TextDecorator.removeLinks(sb.toString());

			// Idle means IDLE or STOPPED; any other state shows the 'playing' error and leaves the
			// row unchanged.
			if (VoiceEngineManager.getInstance().isPlayerIdle()) {
				if (VoiceEngineManager.getInstance().startDirectlyPlay(text)) {
					adapter.lastPlayedId = Long.parseLong(holder.item.getMessageId());

					holder.speakButton.setTag(DefaultDisplayAdapter.trueValue);
					adapter.playingView = holder.speakButton;

					v.setBackground(DefaultDisplayAdapter.ttsOnDrawable);
				} else {
					Toast.makeText(adapter.activity, adapter.activity.getString(R.string.player_directly_play_error_unknow), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(adapter.activity, adapter.activity.getString(R.string.player_directly_play_error_playing), Toast.LENGTH_LONG).show();
			}
		} else {
			// If stopping fails, the tag, id and background stay as they were.
			if (VoiceEngineManager.getInstance().stopDirectlyPlay()) {
				adapter.lastPlayedId = 0L;

				holder.speakButton.setTag(DefaultDisplayAdapter.falseValue);
				adapter.playingView = null;

				v.setBackground(DefaultDisplayAdapter.ttsOffDrawable);
			}
		}
	}
}
