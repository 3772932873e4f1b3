/*
 * Loads short sounds into a SoundPool keyed by a caller index, and plays them once or looped at
 * the music stream's current volume. A play request that SoundPool rejects is parked with its loop
 * value. When the shared SoundPoolOnLoadComplete holder forwards a load callback,
 * customOnLoadComplete maps the sample back to its index and plays it. Stream ids of successful
 * plays are kept so that muting can stop them. release() frees the pool, clears the maps and
 * unsubscribes from the holder.
 */
package com.velneza.contrib.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class SoundManager implements SoundPoolOnLoadComplete.CustomOnLoadCompleteListener {
	
	private static final String TAG = "SoundManager";
	
	private SoundPool mSoundPool;
	/**
	 * Caller index to the sample id returned by SoundPool.load.
	 */
	private HashMap<Integer, Integer> mSoundPoolMap;
	/**
	 * Caller index to the loop value of a play that returned 0, waiting for its load callback.
	 */
	private HashMap<Integer, Integer> mPlaySoundLoadedMap;
	/** The stream ids that play() returned, which stop() takes. */
	private final HashSet<Integer> mStreamIds = new HashSet<Integer>();
	private AudioManager mAudioManager;
	private Context mContext;
	private boolean mMuted;
	
    /**
     * The holder is shared process-wide and keeps one listener, so the most recently constructed
     * manager is the one that receives callbacks.
     */
    private final SoundPoolOnLoadComplete mSoundPoolOnLoadHolder = SoundPoolOnLoadComplete.getInstance();

	
	public SoundManager(Context theContext, boolean muted) {
		this.mContext = theContext;
		this.mMuted = muted;
		
		// At most four simultaneous streams on the music stream; a source quality of 0 is the
		// usual value.
		this.mSoundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
		this.mSoundPoolMap = new HashMap<Integer, Integer>(); 
		this.mPlaySoundLoadedMap = new HashMap<Integer, Integer>();
		this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		
		// The holder may install a load listener on the pool and subscribe this object; it returns
		// the same pool.
		this.mSoundPool = mSoundPoolOnLoadHolder.setOnLoadComplete(mSoundPool, this);
	}

	public boolean addSound(int Index,int SoundID) {
		if (mSoundPoolMap == null || mSoundPool == null) {
			Utils.DLog.w(TAG, "Returning false from addSound().");
			return false;
		}
		// Loading is asynchronous, so the sample may not be playable yet; reusing an index
		// replaces its stored sample id.
		mSoundPoolMap.put(Index, mSoundPool.load(mContext, SoundID, 1));
		Utils.DLog.i(TAG, "Returning true from addSound().");
	    return true;
	}

	public boolean playSound(int index) {
		return playSound(index, 0);
	}
	
	public boolean playLoopedSound(int index) {
		// SoundPool treats -1 as loop forever, while 0 plays once.
		return playSound(index, -1);
	}

	private boolean playSound(int index, int loopingvalue) {
		// Muted counts as success, so callers don't treat silence as an error.
		if (mMuted) {
			Utils.DLog.i(TAG, "We're muted. Staying quiet.");
			return true;
		}
		
		if (mAudioManager == null || mSoundPoolMap == null || mSoundPool == null) {
			Utils.DLog.w(TAG, "Something is null in playSound().");
			return false;
		}
		
		float streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Volume is the ratio of current to maximum, e.g. 6 of 15 gives 0.4 on both channels.
		streamVolume = streamVolume / mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int result = mSoundPool.play(mSoundPoolMap.get(index), streamVolume, streamVolume, 1, loopingvalue, 1.0f);
		// SoundPool.play returns 0 when it could not start the sound, so the request is kept for
		// customOnLoadComplete to retry.
		if (result == 0) {
			mPlaySoundLoadedMap.put(index, loopingvalue);
			Utils.DLog.w(TAG, "playSound() returned 0.");
		} else {
			mStreamIds.add(result);
			Utils.DLog.i(TAG, "Sound played successfully.");
		}

		return true;

	}

	/**
	 * After this, addSound and playSound return false because their null checks see the cleared
	 * fields.
	 */
	public void release() {
		if (mSoundPool != null) {
			mSoundPool.release();
		}
		// The shared holder no longer hands load callbacks to this released object.
		mSoundPoolOnLoadHolder.removeCustomOnLoadCompleteListener(this);
		mSoundPool = null;
		
		if (mSoundPoolMap != null) {
			mSoundPoolMap.clear();
		}
		mSoundPoolMap = null;
		
		if (mPlaySoundLoadedMap != null) {
			mPlaySoundLoadedMap.clear();
		}
		mPlaySoundLoadedMap = null;
	}

	public boolean isMuted() {
		return mMuted;
	}

	public void setMuted(boolean mMuted) {
		this.mMuted = mMuted;
		if (mMuted == true) {
			stopAllStreams();
		}
	}

	private void stopAllStreams() {
		if (mSoundPool == null || mSoundPoolMap == null) {
			return;
		}
		
		// Each recorded stream is stopped and the set emptied, so a stream is stopped at most
		// once.
		for (int i : mStreamIds) {
			Utils.DLog.i(TAG, "Stopping streamID " + i);
			mSoundPool.stop(i);
		}
		mStreamIds.clear();
	}

	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}

	/**
	 * The map is scanned by value to find the index; if several indices share the sample id, the
	 * last one iterated wins.
	 */
	@Override
	public void customOnLoadComplete(SoundPool soundPool, int sampleId, int status) {
		//if user requested a sound while it was still loading, it failed
		//however now, we've been called back so try again the requested sound
		//the pending play is kept under the caller's index, so find the index of this sample
		Integer index = null;
		if (mSoundPoolMap != null) {
			for (Map.Entry<Integer, Integer> sound : mSoundPoolMap.entrySet()) {
				if (sound.getValue() == sampleId) index = sound.getKey();
			}
		}
		if (index != null && mPlaySoundLoadedMap != null && mPlaySoundLoadedMap.containsKey(index)) {
			//see if we can re-request the sound
			Utils.DLog.i(TAG, "We waited for a sound to be loaded, which it now is so play it. ID: " + sampleId);
			// Retries with the loop value stored at the time of the failed request, then drops the
			// pending entry.
			playSound(index, mPlaySoundLoadedMap.get(index));
			mPlaySoundLoadedMap.remove(index);
		}
		
	}
}
