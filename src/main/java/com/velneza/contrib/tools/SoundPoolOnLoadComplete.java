/*
 * Relays SoundPool load-complete events to a single registered listener, with behaviour chosen by
 * SDK level. getInstance returns one of two singletons. On SDK 7 or below, setOnLoadComplete
 * returns the pool unchanged and registers nothing. Otherwise it installs a SoundPool listener
 * that forwards to callCustomOnLoadCompleteListener and makes the given SoundManager the
 * subscriber. There is one listener slot, so a later registration replaces an earlier one.
 */
package com.velneza.contrib.tools;

import android.media.SoundPool;

public abstract class SoundPoolOnLoadComplete {
	
	public static SoundPoolOnLoadComplete getInstance() {
		// SoundPool.setOnLoadCompleteListener only exists from API level 8, so older platforms get
		// the no-op variant.
		if (Utils.getSDKVersion() <= 7) {
			return PreFroyo.Holder.sInstance;
		} else {
			return FroyoAndBeyond.Holder.sInstance;
		}
	}
	
    /**
     * The only subscriber; every forwarded event goes here or is dropped when null.
     */
    private CustomOnLoadCompleteListener mCustomOnLoadCompleteListener;
	
	
	public  interface CustomOnLoadCompleteListener {
		public void customOnLoadComplete(SoundPool soundPool, int sampleId, int status);
	}
	
	public void setCustomOnLoadCompleteListener(CustomOnLoadCompleteListener listener) {
		mCustomOnLoadCompleteListener = listener;
	}
	
	/** Unsubscribes the listener, unless a newer one has taken its place. */
	public void removeCustomOnLoadCompleteListener(CustomOnLoadCompleteListener listener) {
		// Compares references so that a manager which was already replaced cannot clear its
		// successor.
		if (mCustomOnLoadCompleteListener == listener) {
			mCustomOnLoadCompleteListener = null;
		}
	}
	
	public void callCustomOnLoadCompleteListener(SoundPool soundPool, int sampleId, int status) {
		if (mCustomOnLoadCompleteListener != null) {
			mCustomOnLoadCompleteListener.customOnLoadComplete(soundPool, sampleId, status);
		}
	}

	public abstract SoundPool setOnLoadComplete(SoundPool sp, SoundManager soundManager);

    private static class PreFroyo extends SoundPoolOnLoadComplete {
        /**
         * A holder class is initialised on first access, so only the subclass that is actually
         * requested is ever built.
         */
        private static class Holder {
            static final PreFroyo sInstance = new PreFroyo();
        }
        @Override
        public SoundPool setOnLoadComplete(SoundPool sp, SoundManager soundManager) {
        	return sp;
        }
    }

    private static class FroyoAndBeyond extends SoundPoolOnLoadComplete {
        private static class Holder {
            static final FroyoAndBeyond sInstance = new FroyoAndBeyond();
        }
        @Override
        public SoundPool setOnLoadComplete(SoundPool sp, SoundManager soundManager) {
        	sp.setOnLoadCompleteListener(new android.media.SoundPool.OnLoadCompleteListener() {

				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					callCustomOnLoadCompleteListener(soundPool, sampleId, status);
				}
        		
        	});
        	
        	//need this so we "subscribe" to SoundPoolOnLoadComplete callbacks
        	setCustomOnLoadCompleteListener(soundManager);
        	
        	return sp;
        }
    }
	
}
