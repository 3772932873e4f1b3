/*
 * Loads bitmaps into ImageViews from three tiers: an in-memory map, files in a cache directory,
 * and the network. Map keys and file names are both "presentId-urlHash": presentId 3 with a url
 * whose hashCode is 42 gives "3-42". DisplayImage answers memory hits at once and queues misses.
 * One low-priority PhotosLoader thread takes queued items, loads them from disk or downloads them,
 * stores them in the map, and posts them to the UI thread. The queue is shared under a lock on its
 * list, and stopThread swaps the loader out so the next queued request starts a fresh thread.
 */
package com.velneza.contrib.viewapp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.velneza.contrib.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class ImageLoader {
	
	private final static String TAG = "ImageLoader";

	private Activity mActivity;
	
	// Filled by the loader thread and read or cleared by the UI thread.
	private Map<String, Bitmap> mHashmap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	
	private File mCacheDir;
	
	PhotosQueue mPhotosQueue = new PhotosQueue();
	
	/**
	 * Created together with the loader but not started; queuePhoto starts it on the first cache
	 * miss.
	 */
	PhotosLoader mPhotoLoaderThread = new PhotosLoader();
	
	public ImageLoader(Activity activity){
		
		mActivity = activity;

		// A priority just below normal lets downloading and decoding yield to the UI thread.
		mPhotoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		String cachedir = Utils.getCachePreference(mActivity);
		
		// When no cache directory is stored, createCache is called but mCacheDir stays null;
		// getBitmap fills it in on first use.
		if (cachedir != null) {
			mCacheDir = new File(Utils.getCachePreference(mActivity));
		} else {
			mCacheDir = null;
			Utils.createCache(mActivity);
		}	
	
	}
	
    public void DisplayImage(int presentId, String url, ImageView imageView) {
    	
    	Utils.DLog.i(TAG, "###DisplayImage(" + presentId+","+url+","+imageView);
    	
    	Utils.DLog.i(TAG, "DisplayImage called");
    	
    	// A null url hides the view and queues nothing.
    	if (url == null) {
    		Utils.DLog.i(TAG, "###Case 1");
    		Utils.DLog.w(TAG, "URL null");
    		imageView.setVisibility(imageView.GONE);
    	} else if (mHashmap.containsKey(presentId + "-" + String.valueOf(url.hashCode()))) {
    		Utils.DLog.i(TAG, "###Case 2");
    		imageView.setImageBitmap(mHashmap.get(presentId + "-" + String.valueOf(url.hashCode())));
    		imageView.setVisibility(imageView.VISIBLE);
    	} else {
    		Utils.DLog.i(TAG, "###Case 3");
    		// On a miss the view keeps what it already shows until the loader posts the bitmap.
    		queuePhoto(url, presentId, imageView);
    	}
    }
    
    private void queuePhoto(String url, int presentId, ImageView imageView) {
    	
    	Utils.DLog.i(TAG, "###queuePhoto("+url+","+presentId+","+imageView);
    	
        //This ImageView might have been used for other images, so we clear 
        //the queue of old tasks before starting.
        mPhotosQueue.Clean(imageView);
        
        // The item is offered and notifyAll is called under the same lock the loader waits on, so
        // a sleeping loader wakes for it.
        PhotoToLoad p = new PhotoToLoad(url, presentId, imageView);
        synchronized(mPhotosQueue.photosToLoad){
            mPhotosQueue.photosToLoad.offer(p);
            mPhotosQueue.photosToLoad.notifyAll();
        }
        
        //start thread if it's not started yet; after cancel or stopThread a new one takes over
        if (mPhotoLoaderThread == null) {
        	mPhotoLoaderThread = new PhotosLoader();
        	mPhotoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
        }
        // A Thread can be started only once, so only a NEW thread is started; one already running
        // picks the item up from the queue.
        if(mPhotoLoaderThread.getState() == Thread.State.NEW)
        	mPhotoLoaderThread.start();
    	
    }
    
    private Bitmap getBitmap(String url, int presentId) {

    	Utils.DLog.i(TAG, "###getBitmap");
    	
    	String filename = presentId + "-" + String.valueOf(url.hashCode());
    	
    	Utils.DLog.i(TAG, "###cacheDir:"+mCacheDir);
    	
    	// This lazily creates the cache directory when the constructor found none stored.
    	if (mCacheDir == null) {
    		mCacheDir = new File(Utils.createCache(mActivity));
    	}
    	
    	//Check if image is already in the cache directory
    	File f = new File(mCacheDir,filename);
    	// decodeFile returns null when the file is missing or cannot be decoded, and either case
    	// falls through to a download.
    	Bitmap b = decodeFile(f);
    	
    	if(b != null){
    		Utils.DLog.i(TAG, "Image found by ImageLoader - using cached file");
    		return b;
    	}
    	
    	//If image is not in the cache, download it
    	Bitmap bitmap = null;
        try {
    		
        	Utils.DLog.i(TAG, "###trying to download file:"+f);
        	
            // The download is written to the cache file first and then decoded from that file, so
            // the disk copy holds the raw bytes. The finally block closes both streams even if the
            // copy fails.
            InputStream is = new URL(url).openStream();
            OutputStream os = null;
            try {
                os = new FileOutputStream(f);
                Utils.CopyStream(is, os);
            } finally {
                if (os != null) os.close();
                is.close();
            }
            bitmap = decodeFile(f);
            
            Utils.DLog.i(TAG, "###managed to download:"+bitmap);
            
            return bitmap;
        } catch (Exception ex){
        	Utils.DLog.i(TAG, "###threw exception downloading");
        	ex.printStackTrace();
        	return null;
        }
    	
	}
    
	//Decodes the image stored in the given file
    private Bitmap decodeFile(File f){

    	Bitmap bitmap = null;
    	
		try {
			FileInputStream stream = new FileInputStream(f);
			try {
		        // decodeStream returns null for data it cannot decode.
		        bitmap = BitmapFactory.decodeStream(stream, null, null);
			} finally {
				stream.close();
			}
		} catch (FileNotFoundException e) {
			//do nothing
		} catch (IOException e) {
			//closing failed; the bitmap is already decoded
		}
    	
    	return bitmap;
    	
    }
    
    //Task for the queue
    private class PhotoToLoad {
        public String url;
        public int presentId;
        public ImageView imageView;
        
        public PhotoToLoad(String u, int presentId, ImageView i){
            this.url=u; 
            this.presentId=presentId; 
            this.imageView=i;
        }
    }

    //stores list of images to download
    class PhotosQueue{
    	
        /**
         * LinkedList is not synchronized itself; its users lock on this list object.
         */
        private Queue<PhotoToLoad> photosToLoad = new LinkedList<PhotoToLoad>();
        
        //removes all instances of this ImageView, under the lock the loader polls with
        public void Clean(ImageView view){
          synchronized(photosToLoad){
            // j advances only when nothing is removed, so adjacent matches are not skipped.
            // Example: cleaning A from [A, A, B] removes at 0 twice, then finds B and stops.
            for(int j=0 ;j < photosToLoad.size();){
                if(((LinkedList<PhotoToLoad>) photosToLoad).get(j).imageView==view)
                	((LinkedList<PhotoToLoad>) photosToLoad).remove(j);
                else
                	++j;
            }
          }
        }
    
    }
    
    class PhotosLoader extends Thread {
    	
        @Override
        public void run() {
            try {
                while(true){
                	
                	// This ends the loop once stopThread or a replacement has made another thread
                	// the current loader.
                	if (Thread.currentThread() != mPhotoLoaderThread )
                        break;
                	
                    //thread waits until there are images in the queue to be retrieved
                    if(mPhotosQueue.photosToLoad.size()==0) {
                    	Utils.DLog.i(TAG, "###no photos to load");
                        synchronized(mPhotosQueue.photosToLoad){
                        	// Checked again under the lock, so an item queued since the check
                        	// above is not slept through.
                        	if (mPhotosQueue.photosToLoad.size()==0)
                        		mPhotosQueue.photosToLoad.wait();
                        }
                    } else {
	                    //Download image and save to cache
	                    PhotoToLoad photoToLoad;
	                    
	                    synchronized(mPhotosQueue.photosToLoad){
	                    	// poll returns null if Clean emptied the queue between the size check
	                    	// and this point, which is why null is checked next.
	                    	photoToLoad = mPhotosQueue.photosToLoad.poll();
	                    }
		                    
	                    Utils.DLog.i(TAG, "###photoToLoad:"+photoToLoad);
	                   
	                    if (photoToLoad != null) {
	                    	
		                    Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.presentId);
		
		                    if(bmp != null) {
	                    	
		                        Utils.DLog.i(TAG, "###bmp loaded ("+bmp.getWidth()+"x"+bmp.getHeight()+") :"+bmp);
		                        
		                        // The bitmap is kept in memory even if it is not displayed now, so
		                        // a later DisplayImage for it hits the map.
		                        mHashmap.put(photoToLoad.presentId + "-" +  String.valueOf(photoToLoad.url.hashCode()), bmp);
		                        
		                        // The view may have been reused for another entry, so the bitmap
		                        // is posted only while the view's tag still equals this url. A
		                        // view with no tag never receives it from the loader.
		                        if (photoToLoad.imageView.getTag() != null) {
		                        	if (((String)photoToLoad.imageView.getTag()).equals(photoToLoad.url)) {
										BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.imageView);
				                        // The view's context is cast to Activity so the update can
				                        // run on the UI thread.
				                        Activity a = (Activity) photoToLoad.imageView.getContext();
										a.runOnUiThread(bd);
		                        	}
		                        }
		                    }
	                    }
                    }
                    // Thread.interrupted clears the flag. An interrupt that arrives while an item
                    // is being fetched ends the loop after that item.
                    if (Thread.interrupted())
                        break;
                }
            } catch (InterruptedException e) {}
        }
    
    }
    
    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable				{
    	
        Bitmap bitmap;
        ImageView imageView;

        public BitmapDisplayer(Bitmap b, ImageView i) {
        	bitmap=b;
        	imageView=i;
        }
        
        @Override
        public void run() {
            // A null bitmap hides the view instead of leaving stale content visible.
            if(bitmap != null) {
            	imageView.setVisibility(imageView.VISIBLE);
            	imageView.setImageBitmap(bitmap);
            } else {
            	imageView.setVisibility(imageView.GONE);
            }
		}
    }
    
	/**
	 * The field is cleared before the interrupt, so run's identity check also stops the old
	 * thread. Items still in the queue are handled by the next thread queuePhoto creates.
	 */
	public void stopThread() {
        if (mPhotoLoaderThread != null) {
            Thread temp = mPhotoLoaderThread;
            mPhotoLoaderThread = null;
            temp.interrupt();
        } 
    }
	
	/**
	 * Empties both the memory map and the cache directory's files. Nothing happens while mCacheDir
	 * is still null, and listFiles returning null is skipped.
	 */
	public void clearCache() {
		if (mCacheDir!=null) {
			Utils.DLog.i(TAG, "Clearing the cache");
			mHashmap.clear();
			File[] files=mCacheDir.listFiles();
			if (files != null) for(File f:files) {
				Utils.DLog.i(TAG, "Deleting filename: " + f.getName());
				f.delete();
			}
		}
	}
	
	/**
	 * Same as stopThread; the null check here only skips the call.
	 */
	public void cancel() {
		Utils.DLog.i(TAG, "Cancel called");
		if (mPhotoLoaderThread != null) stopThread();
	}
	
}
