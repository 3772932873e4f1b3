/*
 * Plays one looping sound through a single MediaPlayer that is created on first use and skipped
 * entirely while muted. play() builds the player only while the field is null, so the sound
 * argument matters only until a player exists. release() frees it and clears the field so the next
 * play() builds a new one.
 */
package com.velneza.contrib.tools;

import android.content.Context;
import android.media.MediaPlayer;

public class MediaPlayerManager {
	private static final String TAG = "MediaPlayerManager";
	
	private Context mContext;
	private boolean mMuted;
	private MediaPlayer mMediaPlayer;
	
	public MediaPlayerManager(Context theContext, boolean muted) {
		this.mContext = theContext;
		this.mMuted = muted;
	}

	public boolean isMuted() {
		return mMuted;
	}

	/**
	 * Changing mute only affects later play() calls; a player that is already running keeps
	 * playing.
	 */
	public void setMuted(boolean mMuted) {
		this.mMuted = mMuted;
	}

	public void play(int sound) {
		if (mMuted == false) {
			if (mMediaPlayer == null) {
				// MediaPlayer.create returns null when the player cannot be created, hence the
				// check below.
				mMediaPlayer = MediaPlayer.create(mContext, sound);
			}
			
			if (mMediaPlayer != null) {
				try {
					mMediaPlayer.start();
					mMediaPlayer.setLooping(true);
				} catch (IllegalStateException ex) {
					Utils.DLog.i(TAG, "In the wrong state...trying to play again");
					// After an IllegalStateException the player is released, a fresh one is created
					// and tried once more; a second failure is only printed.
					mMediaPlayer.release();
					mMediaPlayer = MediaPlayer.create(mContext, sound);
					if (mMediaPlayer != null) {
						try {
							mMediaPlayer.start();
							mMediaPlayer.setLooping(true);
						} catch (IllegalStateException ex2) {
							ex2.printStackTrace();
						}
					}
				}
			}
		}
	}

	public void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Clearing the field lets a later play() create a fresh player instead of using the
			// released one.
			mMediaPlayer = null;
		}
	}
}
