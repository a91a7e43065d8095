package com.quanovo.app.makevoice.voiceengine;

import android.os.Handler;
import android.util.Log;

import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.datasource.DataCallback;
import com.quanovo.app.makevoice.datasource.DataSourceManager;
import com.quanovo.app.makevoice.datasource.FormattedData;
import com.quanovo.app.makevoice.settings.SettingsStore;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Feeds text items from the data source to a voice engine one at a time on its own playing thread,
 * or plays a single text directly, and stops on timeout, item limit or when new content runs out.
 */
public class VoicePlayer implements DataCallback, PlayingStateListener {

	private static final String TAG = "VoicePlayer";
	private PlayerState state;
	private BaseVoiceEngine engine;
    private final BlockingQueue queue;
    private boolean dataRequested;
    private boolean directMode = false;
    private Thread playThread;
    private String dataSourceName;
    private int page;
    private volatile boolean stopRequested;
    private boolean synchronizedPlaying;
    private long lastItemId;
    /**
     * Both start at the saved message id, so a session with playNewOnly plays only items newer
     * than where the last stop left off; stop() writes latestTime back to settings.
     */
    private long lastPlayedTime = SettingsStore.getPlayingVoiceSinceMsgId();
    private long latestTime = SettingsStore.getPlayingVoiceSinceMsgId();
    private boolean newContentDone = false;
    private Handler handler = null;
    private Runnable timeoutTask = null;
    private boolean playNewOnly;
    /**
     * -1 means no item limit; otherwise it counts down once per item taken.
     */
    private int remainingItems;
    int timeoutMinutes;
    
    
    public VoicePlayer(BaseVoiceEngine engine) {
        this.dataSourceName = SettingsStore.getCurrentDataSourceTitle();
        this.state = PlayerState.IDLE;
    	this.engine = engine;
        this.queue = new LinkedBlockingQueue();
        handler = new Handler();
        timeoutTask = new TimeoutTask(this);
    }

    /**
     * The thread passed in is compared with playThread, so a later prepare() retires this loop
     * without interrupting it.
     */
    void runPlayLoop(Thread thread) {
        // Perform text item extracting from contents and play one by one.
        // The loop ends when stop is requested or another playing thread has been started.
        DataCallback dataCallback = this;
        
        while (true) {
        	if(stopRequested || playThread != thread) {
        		 // Thread exits.
                break;
        	}
        	// Take next item
            String text = takeNextText();
            
            if(text != null) {
            	// Counted once taken, so with a limit of 3 the third item leaves it at 0 and
            	// playback stops after that item (counting before the wait in takeNextText made
            	// the asynchronous engine's IDLE check stop one item early).
            	if( remainingItems != -1) {
	        	remainingItems--;
            	}
                // Ask TTS for playing this item; in synchronized playing mode it won't return until finished
            	synchronized(state) {
            		state = PlayerState.PREPARING;
            	}
                engine.play(text);
                
                // After playing, check whether need to stop.
                
                // 1. For synchronized playing mode, stop instantly when reach predefined max items to play
                if(synchronizedPlaying && remainingItems != -1 && remainingItems == 0) {
                	stop();
                	notifyStateChanged(Application.getAppResources().getString(R.string.player_stopped_reason_reach_max_item));
                    continue;
                }
                // 2. For synchronized playing mode, stop instantly when all new content played
                else if(synchronizedPlaying && playNewOnly && newContentDone && queue.size() == 0) {
                	stop();
                	notifyStateChanged(Application.getAppResources().getString(R.string.player_stopped_reason_play_new_done));
                	continue;
                }
                else {
                    // Ask for more data when necessary and if not requested yet since only limited items could be queued
                	synchronized(queue) {
	                    // Keeps at most one request in flight; onResult clears the flag.
	                    if (!dataRequested && queue.size() < 10) {
	                        dataRequested = true;
	                        DataSourceManager.getInstance().requestData(0, lastItemId,
	                        		10, page, DataSourceManager.DATA_REQUEST_TYPE_VOICE, dataSourceName, false, dataCallback);
	                    }
                    }
                }
            }
        }
        // Reached only after a stop or when the loop has been replaced; detaches this player from
        // engine events.
        engine.unregisterOnPlayingStateChangedListener(this);
    }
    
    @Override
    public void onPlayingProgressChanged(int value) {}

	@Override
	public void onPlayingStateChanged(PlayerState state) {
		if(state == this.state) {
			return;
		}
		else {
			synchronized(this.state) {
				if(this.state != PlayerState.PAUSED || (state != PlayerState.IDLE && state != PlayerState.PLAYING)) {
					if(this.state == PlayerState.PAUSED_ON_IDLE && state == PlayerState.RESUMED) {
						this.state = PlayerState.IDLE;
					}
					else {
						this.state = state;
					}
				}
			}
		}
        // In synchronous mode the loop handles stopping itself; in asynchronous mode only IDLE is
        // acted on.
        if(synchronizedPlaying || this.state != PlayerState.IDLE) {
        	// We only deal with status change events with non-synchronized playing
        	return;
        }

        // A direct play is a single utterance, so its first IDLE ends it.
        if(directMode) {
        	directMode = false;
        	// Stop player to notify stopped state
        	stop();
        	notifyStateChanged("");
        	return;
        }
        
    	// For non-synchronized playing mode, stop on IDLE state when max items reached or all new content played.
        if(remainingItems != -1 && remainingItems == 0) {
        	stop();
        	notifyStateChanged(Application.getAppResources().getString(R.string.player_stopped_reason_reach_max_item));            	
        }
        else if(playNewOnly && newContentDone && this.queue.size() == 0) {
        	stop();
        	notifyStateChanged(Application.getAppResources().getString(R.string.player_stopped_reason_play_new_done));            	
        }
        else {
        	// Since current engine state is IDLE, notify player thread for playing queued data
        	// And if there is not data, continue wait
        	synchronized(queue) {
        		// Wakes takeNextText, which in asynchronous mode takes from the queue only while
        		// the state is IDLE.
        		queue.notifyAll();
        	}
        }
	}
	public void setVoicer(String voicer) {
		this.engine.setVoicer(voicer);
	}
	@Override
	public void onError(String error, int errorCode) {
		String toastString = null;
        if(errorCode == 1 || errorCode == 2) {
        	toastString = Application.getAppResources().getString(R.string.refresh_error_not_authenticated_or_expired);
        }
        else {
        	toastString = Application.getAppResources().getString(R.string.refresh_data_error);
        }
        stop();
        notifyStateChanged(toastString);
        directMode = false;
	}
	@Override
	public void onResult(ArrayList formattedDatas) {
		// Results arriving after stop, or with no request outstanding, are dropped; prepare() sets
		// dataRequested so the request made by start() is accepted.
		if(stopRequested) {
			return;
		}
		if(dataRequested == false) {
			// Ignore data that was not requested
			return;
		}
        dataRequested = false;
        if(formattedDatas == null || formattedDatas.size() == 0) {
        	// No more content available now
        	Log.e(TAG, "ERROR! Empty content, nothing to play");
        	notifyStateChanged(Application.getAppResources().getString(R.string.refresh_error_no_content));
        }
        else {
            addContent(formattedDatas);
        }
	}
	/**
	 * Queues at most min(20 - queued, batch size, 10) items. With 15 queued and 12 delivered, 5
	 * are added; with 20 or more queued, none.
	 */
	private void addContent(ArrayList formattedDatas) {
		int max = 0;
		
        synchronized (this.queue) {
            max = queue.size();
            if(max >= 20) {
            	Log.d(TAG, "addPlayingContent: Nothing add. Queued count waiting to play: " + max + ", MAX buffered: 20");
            	return;
            }
            max = 20 - max;
            max = Math.min(max, formattedDatas.size());
            max = Math.min(max, 10);
        }
        
        // The first item's message id is taken as the batch's newest. Message ids must parse as
        // longs or NumberFormatException is thrown.
        long timeStamp = Long.parseLong(((FormattedData) formattedDatas.get(0)).getMessageId());
        if(latestTime < timeStamp && !stopRequested) {
        	latestTime = timeStamp;
        }

        boolean newPlayOver = false;
        
        List<FormattedData> playNewUpdate = formattedDatas;
        // Keeps the leading items newer than lastPlayedTime and stops at the first older one, so
        // the batch is taken to be ordered newest first.
        if(this.playNewOnly){
        	playNewUpdate = new ArrayList<FormattedData>();
        	for(FormattedData data: (List<FormattedData>)formattedDatas) {
        		long itemTime = Long.parseLong(data.getMessageId());
        		if(lastPlayedTime < itemTime) {
        			playNewUpdate.add(data);
        		}
        		else {
        			break;
        		}
        	}
        	// Mark new content as done once this batch is taken
        	newPlayOver = true;
        }
        // Int this for loop, it will create items based on current message data
        // And put to text queue
        for(FormattedData data: playNewUpdate) {
            String item = (String) data.getTexts().get(0);
            
    		// Items whose first text is null or empty are skipped and don't count toward max.
    		if(item == null || item.isEmpty()) {
    			continue;
    		}
    		try {
    			queue.put(item);
        		lastItemId = Long.parseLong(data.getMessageId());
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
    		max--;
        	if(max == 0) {
        		break;
        	}
        }
        // Check whether new content all played
        if(newPlayOver) {
        	newContentDone = true;
        	synchronized (this.queue) {
        		// If the engine is already idle or stopped with nothing queued, no IDLE event will
        		// come to trigger the stop, so it is done here.
        		if((this.state == PlayerState.IDLE || this.state == PlayerState.STOPPED) && this.queue.size() == 0){
        			stop();
                	notifyStateChanged(Application.getAppResources().getString(R.string.player_stopped_reason_play_new_done));
        		}
        	}
        }
        if(this.state == PlayerState.IDLE) {
        	// Only notify all when TTS is not playing
        	// Notify play thread that there are new data available now
            synchronized (this.queue) {
            	this.queue.notifyAll();
            }
        }
    }

    /**
     * Notify listeners of the current player state with the given reason
     */
    final void notifyStateChanged(String reason) {
		VoiceEngineManager.notifyPlayerStateChangedListener(this.state, reason);
    }

	/**
     * Keep on taking text item to play
     * The only exit for this loop is an available item or force stop
     */
    private String takeNextText() {
        // Returns null only when stop is requested. In asynchronous mode an item is taken only
        // once the engine reports IDLE, so one utterance plays at a time. Wakeups come from
        // notifyAll in onPlayingStateChanged, addContent and stop.
        String item = null;
        
        while (true) {
            // The checks and the wait share the queue lock, so a notifyAll between them is not lost.
            synchronized (queue) {
	        	if(stopRequested) {
	        		// Thread exits.
	                break;
	        	}
	        	if(synchronizedPlaying || this.state == PlayerState.IDLE) {
		            item = (String) queue.poll();
		            if(item != null) {
		                return item;
		            }
	        	}
	            try {
	                queue.wait();
	            } catch (InterruptedException e) {
	                e.printStackTrace();
	            }
            }
        }
        return item;
    }

    public PlayerState getState() {
        return this.state;
    }

	public void setSpeed(String speed) {
		this.engine.setSpeed(speed);
	}
	public boolean supportsVoicerChange() {
		return engine.supportVoicerChange();
	}
	public boolean supportsSpeedChange() {
		return engine.supportSpeedChange();
	}
	/**
	 * Plays one text outside the queue; refused while a direct play or the playing thread is
	 * running. Registering for events lets the closing IDLE end direct mode.
	 */
	protected boolean playDirect(String content) {
		if(this.directMode || (this.playThread != null && this.playThread.isAlive())) {
			return false;
		}
		synchronized(state) {
			state = PlayerState.PREPARING;
		}
		engine.registerOnPlayingStateChangedListener(this);
		this.directMode = true;
		engine.play(content);
		return true;
	}
	protected boolean start() {
		if(this.directMode) {
			Log.d(TAG, "player is now working on directly paly: " + state);
			return false;
		}
		// Checked before prepare(), which replaces playThread and clears the queue.
		if(this.playThread != null && this.playThread.isAlive()) {
			Log.d(TAG, "player has been started: " + state);
			return false;
		}
		prepare();
        stopRequested = false;
		engine.registerOnPlayingStateChangedListener(this);
		playThread.start();
		
        // Ask for data
        DataSourceManager.getInstance().requestData(0, 0, 10, 1, DataSourceManager.DATA_REQUEST_TYPE_VOICE, dataSourceName, false, this);
		return true;
	}
	/**
	 * From IDLE the engine is paused with onIdle true, so resume returns to IDLE instead of
	 * PLAYING. Returns false when stopped or already paused.
	 */
	protected boolean pause() {
		if(state == PlayerState.PREPARING || state == PlayerState.PLAYING || state == PlayerState.RESUMED) {
			engine.pause(false);
			return true;
		}
		else if(state == PlayerState.IDLE) {
			engine.pause(true);
			return true;
		}
        return false;
	}
	protected boolean resume() {
		if(state == PlayerState.PAUSED || state == PlayerState.PAUSED_ON_IDLE) {
			engine.resume();
			return true;
		}
		return false;
	}
	/**
	 * Always sets stopRequested and cancels the timer, even if the engine is already stopped;
	 * notifyAll wakes a thread waiting in takeNextText so it sees the flag.
	 */
	protected boolean stop() {
		this.stopRequested = true;
		handler.removeCallbacks(timeoutTask);
		// Since next execution for start should begin from latest time point
		// Save the latest played time as the start time when stop requested
		this.lastPlayedTime = this.latestTime;
		SettingsStore.setPlayingVoiceSinceMsgId(this.latestTime);
		if(state != PlayerState.STOPPED) {
			engine.stop();
			
	        synchronized(queue) {
	            queue.notifyAll();
	        }
			return true;
		}
		// The engine already reported STOPPED, but a thread waiting in takeNextText must still wake.
        synchronized(queue) {
            queue.notifyAll();
        }
		Log.d(TAG, "NOT stop player as on IDLE state");
		return false;
	}
	protected boolean stopDirect() {
		if(directMode) {
			engine.stop();
			directMode = false;
			return true;
		}
		return false;
	}
	protected boolean isDirectMode() {
		return this.directMode;
	}
	/**
	 * Reads mode, limits and timer from settings for a new session. The timer is in minutes: 15
	 * gives 900000 ms. A max setting of 0 or less gives remainingItems -1.
	 */
	protected void prepare() {
		dataRequested = true;
		lastItemId = 0;
		page = 1;
        synchronizedPlaying = engine.isSynchronizedPlaying();
		
		this.newContentDone = false;
        playNewOnly = SettingsStore.isPlayingVoiceNew(); 
        if(SettingsStore.getPlayingVoiceMaxValue() > 0) {
        	remainingItems = SettingsStore.getPlayingVoiceMaxValue();
        }
        else {
        	remainingItems = -1;
        }
        // Set timer to stop automatically
        timeoutMinutes = SettingsStore.getPlayingVoiceTimerValue();
        handler.removeCallbacks(timeoutTask);
        if(timeoutMinutes > 0) {
        	handler.postDelayed(timeoutTask, 1000*60*timeoutMinutes);
        }
        // Do initiation to make sure everything works fine
        synchronized(state) {
        	state = PlayerState.IDLE;
        }
        synchronized(queue) {
        	queue.clear();
        }
        stopRequested = false;
        playThread = new PlayingThread(this);
        playThread.setName("VoicePlayingThread");
        // A daemon thread does not keep the process from exiting.
        playThread.setDaemon(true);
	}
}
