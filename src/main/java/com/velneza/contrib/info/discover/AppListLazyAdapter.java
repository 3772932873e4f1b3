/*
 * Backs a ListView with rows from a database cursor of discovered apps, binding title, type and
 * description text and passing each row's image URL to an ImageLoaderDiscover. The constructor
 * resolves column indexes once, then prunes the image cache through checkImages, which walks the
 * whole cursor. getView repositions the shared cursor for every row, so that earlier traversal
 * does not disturb binding. Recycled rows carry a ViewWrapper tag, so child views are looked up at
 * most once per inflated row.
 */
package com.velneza.contrib.info.discover;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velneza.contrib.tools.Utils;
import com.velneza.valentinesdaycountdown2013.R;

import java.io.File;
import java.util.Vector;

public class AppListLazyAdapter extends BaseAdapter {
	private static final String TAG = "App List LazyAdapter";
	/**
	 * This number is both the id passed to DisplayImage and the filename prefix that checkImages
	 * scans; cache files under any other prefix are neither kept nor deleted by it.
	 */
	private static final int feedIdEquivalent = 999;
    private Activity mActivity;
    private Cursor cursor;
    /**
     * Static, so every adapter shares one inflater, and each constructor replaces it with one from
     * its own activity.
     */
    private static LayoutInflater inflater=null;
    public ImageLoaderDiscover imageLoader;
    private int titleCursorId;
    private int appTypeCursorId;
    private int imageUrlCursorId;
    private int descriptionCursorId;
    private ListView listview;
    
    public AppListLazyAdapter(Activity a, Cursor c, ListView lview) {
        mActivity = a;
        cursor = c;
        listview = lview;
        
        // Columns are looked up by literal name; these must match DBHelper's KEY_ constants, and a
        // missing column gives -1.
        titleCursorId = cursor.getColumnIndex("title");
        appTypeCursorId = cursor.getColumnIndex("type");
        imageUrlCursorId = cursor.getColumnIndex("image_url");
        descriptionCursorId = cursor.getColumnIndex("description");
        
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoaderDiscover(mActivity);
        
        // Runs after imageLoader exists because it reads that loader's cache directory, and it
        // leaves the cursor past the last row.
        checkImages();
    }

    public int getCount() {
        return cursor.getCount();
    }

    public Object getItem(int position) {
        // The item and its id are both just the position, not data from the cursor.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewWrapper viewWrapper;
        if(convertView == null) {
            // The ListView is given for layout parameters only; attachToRoot is false because the
            // list attaches the returned row itself.
            vi = inflater.inflate(R.layout.app_row, listview, false);
            viewWrapper = new ViewWrapper(vi);
            vi.setTag(viewWrapper);
        } else {
            // We've just avoided calling finViewById() on resource everytime
        	viewWrapper = (ViewWrapper)vi.getTag();
        }
        
        // Every read must follow this move, since the cursor is shared and may have been left
        // anywhere by checkImages or another row.
        cursor.moveToPosition(position);
        viewWrapper.getTitle().setText(cursor.getString(titleCursorId));
        viewWrapper.getAppType().setText(cursor.getString(appTypeCursorId));
        viewWrapper.getDescription().setText(cursor.getString(descriptionCursorId));
        // Calling getImage here also fills viewWrapper.image, which the branches below read
        // directly.
        viewWrapper.getImage().setTag(cursor.getString(imageUrlCursorId));
        String imageUrl = cursor.getString(imageUrlCursorId);
        
        // A recycled row keeps its previous visibility, so both branches set it explicitly.
        if(imageUrl != null) {
        	viewWrapper.image.setVisibility(View.VISIBLE);
        	imageLoader.DisplayImage((long) feedIdEquivalent, imageUrl, viewWrapper.image);
        } else {
        	viewWrapper.image.setVisibility(View.GONE);
        }
        
        return vi;
    }
    
    // Checks for stale image files in the cache
    public void checkImages() { 
    	// Acts as a set difference: collect prefixed cache names, drop those built from current
    	// URLs, and delete what remains.
    	Vector<String> fileVector = new Vector<String>();
    	
    	// Make an array of all files
    	File[] files = imageLoader.getCacheDir().listFiles();
        for(File f:files) {
        	// Only add files that start with our starter text
        	if(f.getName().startsWith(feedIdEquivalent + "-")) {
        		fileVector.addElement(f.getName());
        	}
        }
    	
    	// Remove files still referenced by the cursor from the vector so they are kept
    	for(cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
    		String url = cursor.getString(imageUrlCursorId);
    		if(url != null) {
    			// For example a URL "a" has hashCode 97, giving "999-97"; a negative hash gives
    			// "999--…", which still carries the prefix.
    			String filename = feedIdEquivalent + "-" + url.hashCode();
    			// removeElement drops only the first equal entry, which is enough because file
    			// names in one directory are unique; a repeated URL just finds nothing the second
    			// time.
    			fileVector.removeElement(filename);
    			Utils.DLog.i(TAG, "Searching for (and attempting to remove filename " + filename + " in vector");
    		}
    	}
    	
    	String path = imageLoader.getCacheDir().getAbsolutePath();
    	
    	// Delete files that haven't been matched
    	while (!fileVector.isEmpty()) {
    		Utils.DLog.i(TAG, "Deleting file " + fileVector.firstElement());
    		File tempFile = new File(path + "/" + fileVector.firstElement());
    		boolean deleted = tempFile.delete();
    		if(!deleted) Utils.DLog.e(TAG, "File not deleted!");
    		fileVector.remove(0);
    	}
    }
    
    /**
     * Caches a row's child views; each public field stays null until its getter has looked it up
     * by id.
     */
    public class ViewWrapper {
    	public TextView title;
        public TextView appType;
        public TextView description;
        public ImageView image;
        
        private View baseView;
        
        public ViewWrapper(View base) { 
        	this.baseView = base;
        }
    
        public TextView getTitle() {
            if(title == null) {
            	title = (TextView)baseView.findViewById(R.id.title);
            }
            return title;
        }
        
        public TextView getAppType() {
            if(appType == null) {
            	appType = (TextView)baseView.findViewById(R.id.appType);
            }
            return appType;
        }
        
        public TextView getDescription() {
            if(description == null) {
            	description = (TextView)baseView.findViewById(R.id.description);
            }
            return description;
        }

        public ImageView getImage() {
            if(image == null) {
            	image = (ImageView)baseView.findViewById(R.id.image);
            }
            return image;
        }
    }
}
