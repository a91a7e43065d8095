/*
 * Drives Baidu's speech synthesizer as a voice engine. The constructor loads the native libraries,
 * creates the synthesizer with a listener, sets API keys, the license path and model file paths,
 * then initializes it. The listener turns synthesizer callbacks into PlayerState notifications for
 * registered listeners. Playback is reported as asynchronous, so the player learns that an item
 * has ended only from an IDLE notification. pause, resume and stop call the synthesizer and also
 * notify the new state at once.
 */
package com.quanovo.app.makevoice.voiceengine.baidu;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.baidu.speechsynthesizer.SpeechSynthesizer;
import com.baidu.speechsynthesizer.SpeechSynthesizerListener;
import com.baidu.speechsynthesizer.publicutility.DataInfoUtils;
import com.baidu.speechsynthesizer.publicutility.SpeechError;
import com.quanovo.app.makevoice.Application;
import com.quanovo.app.makevoice.R;
import com.quanovo.app.makevoice.voiceengine.BaseVoiceEngine;
import com.quanovo.app.makevoice.voiceengine.PlayerState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BaiduVoiceEngine extends BaseVoiceEngine {

	private SpeechSynthesizer mTts;
	private static final String TAG = "BaiDuTTS";
	private static final boolean DBG = false;
	/**
	 * Location under external storage that is passed to the synthesizer as its license file and is
	 * also where copyLicenseIntoFile writes the bundled license.
	 */
	private static final String LICENCE_FILE_NAME = Environment.getExternalStorageDirectory()+"/tts/baidu_tts_licence.dat";
	private Context mContext;

	public BaiduVoiceEngine() {
		mContext = Application.getInstance();
        try {
        	// Failing to load this library is not fatal
        	System.loadLibrary("BDSpeechDecoder_V1");
        } catch(UnsatisfiedLinkError e) {
        	Log.d(TAG, "load BDSpeechDecoder_V1 failed, ignore");
        }
        // Unlike the decoder above, these loads are not caught, so a missing library makes the
        // constructor throw UnsatisfiedLinkError.
        System.loadLibrary("bd_etts");
        System.loadLibrary("bds");
        
		// mTtsListener is a field initializer, so it has already been assigned before this
		// constructor body runs.
		mTts = SpeechSynthesizer.newInstance(2, mContext, "baidutts", mTtsListener);
        mTts.setApiKey(mContext.getResources().getString(R.string.app_baidu_api_key), mContext.getResources().getString(R.string.app_baidu_secret_key));
        
        // Baidu TTS needs a license file
        mTts.setParam("tts_license_file", LICENCE_FILE_NAME);
        // Model data files are looked up in the app's native library folder under the app data
        // directory.
        String textModelFilePath = mContext.getApplicationInfo().dataDir + "/lib/libbd_etts_text.dat.so";
        String speechModelFilePath = mContext.getApplicationInfo().dataDir + "/lib/libbd_etts_speech_female.dat.so";
        mTts.setParam("tts_text_model_file", textModelFilePath);
        mTts.setParam("tts_speech_model_file", speechModelFilePath);
        DataInfoUtils.verifyDataFile(textModelFilePath);
        mTts.initEngine();
	}

	private void copyLicenseIntoFile() {
		if(!new File(LICENCE_FILE_NAME).getParentFile().exists()) {
			// no tts foldder yet, create new one
			new File(LICENCE_FILE_NAME).getParentFile().mkdirs();
		}
    	// We need the context to get the resource
    	InputStream inputStream = mContext.getResources().openRawResource(R.raw.baidutts_license);
    	FileOutputStream outputStream = null;
    	try {
			outputStream = new FileOutputStream(LICENCE_FILE_NAME);
			//create a buffer that holds the data
			byte buffer[] = new byte[1024];
			int readLength=0;
			
			// Loop to go through all available data and save it
			while((readLength = inputStream.read(buffer, 0, 1024)) >= 0){
				outputStream.write(buffer, 0, readLength); //write buffer to new fie
			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			//close streams
			if(outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * Cancel maps to STOPPED, while both finish and error map to IDLE, which is what lets the
     * player move on to the next queued item.
     */
    private SpeechSynthesizerListener mTtsListener = new SpeechSynthesizerListener() {

        @Override
        public void onBufferProgressChanged(SpeechSynthesizer synthesizer, int progress) {
        }

        @Override
        public void onCancel(SpeechSynthesizer synthesizer) {
        	notifyPlayingStateChanged(PlayerState.STOPPED);
        }

        @Override
        public void onError(SpeechSynthesizer synthesizer, SpeechError error) {
        	// The failed text is over, so VoicePlayer goes on to the next item as after a finish.
        	notifyPlayingStateChanged(PlayerState.IDLE);
        }

        @Override
        public void onNewDataArrive(SpeechSynthesizer synthesizer,
                byte[] data, boolean last) {
        }

        @Override
        public void onSpeechFinish(SpeechSynthesizer synthesizer) {
        	notifyPlayingStateChanged(PlayerState.IDLE);
        }

        @Override
        public void onSpeechPause(SpeechSynthesizer synthesizer) {
        	notifyPlayingStateChanged(PlayerState.PAUSED);
        }

        @Override
        public void onSpeechProgressChanged(SpeechSynthesizer synthesizer, int progress) {
        	notifyPlayingProgressChanged(progress);
        }

        @Override
        public void onSpeechResume(SpeechSynthesizer synthesizer) {
        	notifyPlayingStateChanged(PlayerState.RESUMED);
        }

        @Override
        public void onSpeechStart(SpeechSynthesizer synthesizer) {
        	notifyPlayingStateChanged(PlayerState.PLAYING);
        }

        @Override
        public void onStartWorking(SpeechSynthesizer synthesizer) {
        }

        @Override
        public void onSynthesizeFinish(SpeechSynthesizer synthesizer) {
        }
        
    };

	private void setParam() {
	}

	/**
	 * Returning false makes the player poll the queue only while its state is IDLE, and make its
	 * item-limit and new-content stop checks in its state callback.
	 */
	@Override
	public boolean isSynchronizedPlaying() {
		// For Baidu TTS, actually, this mode is asynchronized. 
		return false;
	}
	/**
	 * onIdle selects PAUSED_ON_IDLE, which the player turns back into IDLE when RESUMED arrives,
	 * so a pause taken between items resumes to taking the next item. The return value is false in
	 * both cases.
	 */
	@Override
	public boolean pause(boolean onIdle) {
		mTts.pause();
		if(onIdle) {
			notifyPlayingStateChanged(PlayerState.PAUSED_ON_IDLE);
		}
		else {
			notifyPlayingStateChanged(PlayerState.PAUSED);
		}
		return false;
	}

	@Override
	public boolean play(String content) {
		// Over-long text is only logged, and it is still passed to speak.
		if(content.length() > 1024){
		   Log.w(TAG, "WARNING: This length is: " + content.length() + " But Baidu TTS require text length not exceed 1024.");
		}
		// Setup desired parameters
		setParam();
		// Speak content
		int result = mTts.speak(content, null);
	    // A nonzero speak result is treated as an error code; no state is notified, so no IDLE
	    // arrives for this item.
	    if (result != 0) {
	    	Log.e(TAG, "Error! Speech Synthesize has error code: " + result);
	    	return false;
	    }
		return true;
	}

	@Override
	public boolean resume() {
		// RESUMED is notified here and may be notified again by onSpeechResume, but the player
		// ignores a state equal to its current one.
		mTts.resume();
		notifyPlayingStateChanged(PlayerState.RESUMED);
		return false;
	}

	@Override
	public boolean stop() {
		// STOPPED is sent immediately, and onCancel may repeat it, which the player likewise
		// ignores as unchanged.
		mTts.cancel();
		notifyPlayingStateChanged(PlayerState.STOPPED);
		return false;
	}

	@Override
	public boolean supportVoicerChange() {
		return false;
	}

	@Override
	public boolean supportSpeedChange() {
		return false;
	}
	
	@Override
    public String toString(){
      return "BaiduVoiceEngine";
    }

}
