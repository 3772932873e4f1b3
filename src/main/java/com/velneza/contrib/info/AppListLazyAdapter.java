/*
 * Binds each row of an app cursor (title, type, description, image_url) to an inflated app_row
 * view, and hands each image URL with its ImageView to ImageLoader. Column indexes are resolved
 * once in the constructor, and each getView moves the shared cursor to its own position before
 * reading. Construction also runs checkImages, which deletes cached files with the "999-" prefix
 * that no row's image URL maps to.
 */
package com.velneza.contrib.info;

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

import com.velneza.contrib.Utils.DLog;
import com.velneza.contrib.viewapp.ImageLoader;
import com.velneza.valentinesdaycountdown2013.R;

import java.io.File;
import java.util.Vector;

public class AppListLazyAdapter extends BaseAdapter {
	/**
	 * Passed to ImageLoader, and used by checkImages as the file-name prefix "999-" when matching
	 * cached files to rows.
	 */
	private static final int feedIdEquivalent = 999;

	private final Activity mActivity;

	private final Cursor cursor;
	private final int titleCursorId;
	private final int appTypeCursorId;
	private final int imageUrlCursorId;
	private final int descriptionCursorId;
	
	private final ListView listview;
    private static final String TAG = "App List LazyAdapter";
	
    /**
     * Static, so each new adapter replaces the inflater that every instance uses.
     */
    private static LayoutInflater inflater=null;
    public ImageLoader imageLoader; 
    
    public AppListLazyAdapter(Activity a, Cursor c, ListView v) {
    	mActivity = a;
    	cursor = c;
    	listview = v;
    	
    	// Looked up once, so getView and checkImages can index the columns directly.
    	titleCursorId = cursor.getColumnIndex("title");
    	appTypeCursorId = cursor.getColumnIndex("type");
    	imageUrlCursorId = cursor.getColumnIndex("image_url");
    	descriptionCursorId = cursor.getColumnIndex("description");
    	
        inflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader=new ImageLoader(mActivity);
        // Runs during construction and leaves the cursor after its last row; getView repositions
        // the cursor itself, so row binding is not affected.
        checkImages();
    }

    public int getCount() {
        return cursor.getCount();
    }

    /**
     * Returns the position itself; row data is read from the cursor instead.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses convertView and its ViewWrapper when one is given; otherwise it inflates app_row
     * without attaching it to the list. A row with a null image_url hides its image with GONE, and
     * a recycled view is made visible again when its next row has a URL.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewWrapper viewWrapper;
        if(convertView == null) 
        {
        	vi = inflater.inflate(R.layout.app_row, listview, false);
        	viewWrapper = new ViewWrapper(vi);
        	vi.setTag(viewWrapper);
        }
        else
        {
        	viewWrapper = (ViewWrapper) vi.getTag();
        }
        
        cursor.moveToPosition(position);
        
        viewWrapper.getTitle().setText(cursor.getString(titleCursorId));
        viewWrapper.getAppType().setText(cursor.getString(appTypeCursorId));
        viewWrapper.getDescription().setText(cursor.getString(descriptionCursorId));
        // The URL is also kept as the ImageView's tag, beside the load request below.
        viewWrapper.getImage().setTag(cursor.getString(imageUrlCursorId));
        
        String url = cursor.getString(imageUrlCursorId);
        if( url != null)
        {
        	// The image field is set here because getImage ran just above; reading the field
        	// before any getImage call would give null.
        	viewWrapper.image.setVisibility(View.VISIBLE);
        	imageLoader.DisplayImage(feedIdEquivalent, url, viewWrapper.image);
        }
        else
        	viewWrapper.image.setVisibility(View.GONE);
        
        return vi;
    }
    
    /**
     * Caches each child view on first access, so findViewById runs at most once per field per row
     * view.
     */
    public class ViewWrapper {    
        public TextView title = null;
        public TextView appType = null;
        public TextView description = null;
        public ImageView image = null;

        private final View baseView;
    	public ViewWrapper(View base){
    		baseView = base;
    	}
    	public TextView getTitle(){
    		if(title ==null){
    			title = (TextView)baseView.findViewById(R.id.title);
    		}
    		return title;
    	}
    	public TextView getAppType(){
    		if(appType ==null){
    			appType = (TextView)baseView.findViewById(R.id.appType);
    		}
    		return appType;
    	}
    	public TextView getDescription(){
    		if(description ==null){
    			description = (TextView)baseView.findViewById(R.id.description);
    		}
    		return description;
    	}
    	public ImageView getImage(){
    		if(image ==null){
    			image = (ImageView)baseView.findViewById(R.id.image);
    		}
    		return image;
    	}    	
    }
    
	/**
	 * Collects the cached file names that start with "999-", removes each name formed as "999-"
	 * plus the hashCode of a row's non-null image_url, and deletes whatever remains. For example,
	 * a row whose URL hashes to -42 keeps "999--42", while a cached "999-7" that matches no row is
	 * deleted.
	 */
	public void checkImages()
	{
		//TODO: Can be streamlined...but that's for another day.
    	Vector<String> filenames = new Vector<String>();
		String filename;
		
		// Get all files in the cache
		String path = mActivity.getCacheDir().getAbsolutePath();
		File maincache = new File(path);
		
		File[] list;
		list = maincache.listFiles();
		
		for(File f : list)
		{
			filename = f.getName();
			if(filename.startsWith(feedIdEquivalent + "-"))
				filenames.addElement(filename);
		}
		
		cursor.moveToFirst();
		while(!(cursor.isAfterLast())) 
		{
			String url = cursor.getString(imageUrlCursorId);
			if(url != null)
			{
				filename = feedIdEquivalent + "-" + url.hashCode();
				filenames.removeElement(filename);
				DLog.i(TAG, "Searching for (and attempting to remove filename " + filename + " in vector");
			}			
			cursor.moveToNext();
		}
		
		path = mActivity.getCacheDir().getAbsolutePath();
		File f;
		while(filenames.isEmpty() == false)
		{
			DLog.i(TAG, "Deleting file " + filenames.firstElement());
			f = new File(path + "/" + filenames.firstElement());
			// A failed delete is only logged; the name is still dropped, so the loop always ends.
			if(!f.delete())
			{
				// Error deleting file
				DLog.e(TAG, "File not deleted!");
			}
			filenames.remove(0);
		}
	}
}
