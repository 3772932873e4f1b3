/*
 * Adapts the shared ImageLoader to the discover list: it takes long ids and points the cache at
 * the directory held in the cache preference, read anew on each call.
 */
package com.velneza.contrib.info.discover;

import android.app.Activity;
import android.widget.ImageView;

import com.velneza.contrib.Utils;
import com.velneza.contrib.viewapp.ImageLoader;

import java.io.File;

/**
 * The ImageLoader of the discover list: images are keyed by a long id and kept in the app's cache
 * directory, which the list's adapter prunes.
 */
public class ImageLoaderDiscover extends ImageLoader {
	private final Activity mActivity;

	public ImageLoaderDiscover(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public void DisplayImage(long id, String url, ImageView imageView) {
		// The cast keeps only the low 32 bits of the id.
		super.DisplayImage((int) id, url, imageView);
	}

	public File getCacheDir() {
		return new File(Utils.getCachePreference(mActivity));
	}
}
