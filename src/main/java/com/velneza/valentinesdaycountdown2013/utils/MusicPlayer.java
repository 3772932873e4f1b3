/*
 * A single shared player keeps background music running while at least one activity is resumed.
 * Activities call resumeActivity and pauseActivity to move a count. A pause rechecks only after a
 * 500 ms delay, so the next activity's resume can raise the count first and the song continues
 * between screens. updateWhetherPlaying creates or releases the MediaPlayer from the count and the
 * mute flag, which is saved in shared preferences. Finished tracks advance through TRACKS in a
 * loop.
 */
package com.velneza.valentinesdaycountdown2013.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.velneza.contrib.Utils;
import com.velneza.valentinesdaycountdown2013.MSApp;
import com.velneza.valentinesdaycountdown2013.R;

@SuppressWarnings("FieldCanBeLocal")
public class MusicPlayer  implements MediaPlayer.OnCompletionListener {

	public static final MusicPlayer self = new MusicPlayer();

	/**
	 * Set by setIgnoreNextPauseActivity and launchInternalActivity, and cleared on each resume.
	 */
	public boolean mIgnoreNextPauseActivity = false;
	/**
	 * Number of resumed activities: one added per resumeActivity, one removed per pauseActivity.
	 */
	public int mCount = 0;
	public MediaPlayer mMediaPlayer;

	private static final String PREFS_NAME = "musicPreferences";

	private boolean mMuted;
	private boolean mHasLoadedMuteStatus;
	
	private int mTrackIndex = 0;
	public static final int[] TRACKS = new int[] {
		R.raw.deepcrush1,
        R.raw.romanticdinner2,
        R.raw.loversjazz3,
        R.raw.happyeverafter4,
        R.raw.eternalpeace5,
	};

	private MusicPlayer() {
	}

    public static void setIgnoreNextPauseActivity() {
        self.mIgnoreNextPauseActivity = true;
    }

	public static void resumeActivity(Activity activity) {
		self.mCount += 1;
		self.updateWhetherPlaying();
		self.mIgnoreNextPauseActivity = false;
		Utils.DLog.i("MUSICPLAYER", "MUSICPLAYER RESUME - current count:" + self.mCount);
	}

	public static void pauseActivity(Activity activity) {
		self.mCount -= 1;
		self.maybeKillSoon();
		Utils.DLog.i("MUSICPLAYER", "MUSICPLAYER PAUSE - current count:" + self.mCount);
	}
	
	public void maybeKillSoon() {
		// The Handler binds to the calling thread's looper, so maybeKill runs there after the
		// delay.
		Handler reaper = new DeathHandler();
		Message fate = new Message();
		reaper.sendMessageDelayed(fate, 500L);
	}
	
	public static void maybeKill() {
		Utils.DLog.i("MUSICPLAYER", "MAYBE KILL - current count:" + self.mCount);
		self.updateWhetherPlaying();
	}
	
	class DeathHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			maybeKill();
		}
	};

    public static void launchInternalActivity(Activity activity) {
        self.mIgnoreNextPauseActivity = true;
	}
	
	/**
	 * Starts a player only when none exists, so repeated resumes do not restart the song. Releases
	 * it when the count is zero or sound is muted.
	 */
	private void updateWhetherPlaying() {
		if (self.mCount > 0 && !isMuted()) {
			if (self.mMediaPlayer == null) {
				self.mMediaPlayer = MediaPlayer.create(MSApp.context(),TRACKS[mTrackIndex]);
				self.mMediaPlayer.setOnCompletionListener(self);
				self.mMediaPlayer.start();
			}
		} else if (self.mCount == 0 || isMuted()) {
			if (self.mMediaPlayer != null) {
				self.mMediaPlayer.stop();
				self.mMediaPlayer.release();
				self.mMediaPlayer = null;
			}
		}
	}

    @Override
	public void onCompletion(MediaPlayer mp) {
		MusicPlayer.nextTrack();
	}

	public static void setMuted(boolean _muted) {
		if (_muted) {
			FlurryAgent.onEvent("MUTE");
		} else {
			FlurryAgent.onEvent("UNMUTE");
		}

		self.mMuted = _muted;
		self.mHasLoadedMuteStatus = true;
		SharedPreferences settings = MSApp.context().getSharedPreferences(MusicPlayer.PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("muted", _muted);
		editor.commit();

		self.updateWhetherPlaying();
	}

	/**
	 * Reads the stored flag on first use, defaulting to unmuted, then returns the cached value.
	 */
	public static boolean isMuted() {
		if (self.mHasLoadedMuteStatus) {
			return self.mMuted;
		} else {
			SharedPreferences settings = MSApp.context().getSharedPreferences(MusicPlayer.PREFS_NAME, Context.MODE_PRIVATE);
			self.mMuted = settings.getBoolean("muted", false);
			self.mHasLoadedMuteStatus = true;
			return self.mMuted;
		}
	}

    /**
     * Muting then unmuting releases the current player and recreates it with the new index. It
     * also saves the unmuted state and logs both events.
     */
    public static void playTrack(int _trackNumber) {
        self.mTrackIndex = _trackNumber;
        MusicPlayer.setMuted(true);
        MusicPlayer.setMuted(false);
    }

	public static void nextTrack() {
        // Wraps around: from index 4 of 5 tracks, (4 + 1) % 5 gives 0.
        MusicPlayer.playTrack((self.mTrackIndex + 1) % TRACKS.length);
    }

    public static void previousTrack() {
        // Adding the length keeps the operand non-negative: from 0, (0 + 5 - 1) % 5 gives 4.
        MusicPlayer.playTrack((self.mTrackIndex + TRACKS.length - 1) % TRACKS.length);
    }

    public static int currentOrLastPlayedTrackIndex() {
        return self.mTrackIndex;
    }
}
