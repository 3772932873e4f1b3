/*
 * Screen that downloads a list of other apps into a local database in the background and shows it
 * with AppListLazyAdapter; tapping a row opens its url. onCreate either adopts a
 * DownloadAndParseXMLAppTask kept across a configuration change or, when online, starts a new one
 * behind a cancelable progress dialog. The task clears and refills the apps table through its own
 * DBHelper, then calls displayList on whichever activity is its current listener. displayList
 * reads the table back through the activity's DBHelper. Cancelling the dialog cancels the task and
 * closes the screen.
 */
package com.velneza.contrib.info;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.apsalar.sdk.Apsalar;
import com.flurry.android.FlurryAgent;
import com.velneza.contrib.info.discover.DBHelper;
import com.velneza.contrib.Utils.DLog;
import com.velneza.valentinesdaycountdown2013.R;
import com.velneza.valentinesdaycountdown2013.activities.RootActivity;

import java.net.MalformedURLException;
import java.net.URL;

public class DiscoverApps extends RootActivity implements DialogInterface.OnCancelListener,
			AdapterView.OnItemClickListener 
{
	private static final String APP_URL = "http://apps.example/android/apps/valentines_day_countdown_2013/get_other_apps.php";
	/**
	 * Carried across configuration changes by onRetainNonConfigurationInstance; null means no
	 * download was started by this instance or the one before it.
	 */
	private DownloadAndParseXMLAppTask task;
	private ListView list;
	private TextView textview;
	private AppListLazyAdapter adapter;
	private Activity mAct;
	
	private Cursor appCursor;

	private DBHelper dbHelper;
	/**
	 * Package-visible so the task can update the dialog's message while it runs.
	 */
	ProgressDialog loadingDialog = null;

	// Override to disable the info option on this screen
	@Override protected boolean infoEnabled() { return false; }

	public final String TAG() { return "Discover Apps"; }
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		DLog.i(TAG(), "onCreate called");
        init();
        // The list is shown here only when no task exists or the adopted one has finished; a newly
        // started task has not finished, so its onPostExecute calls displayList instead. When
        // offline, task stays null and the list shows whatever the table already holds.
        if (!getVariables(savedInstanceState)) {
			fillData();
		}
        // TODO: Reconcile the "It should be finished but isn't." condition.
        // Confirm that a number of things are, in fact, done...
        // TODO: Figure out if we need to actually manage cursor
        if ( (task != null && task.getStatus() == AsyncTask.Status.FINISHED) || (task == null) )
        {
        	// TODO: This background thread stuff is wicked-messy.
        	// TODO: Fix this so it always seems smooth.
        	displayList();
        }
    }

	private void init() {
        setContentView(R.layout.discoverapps);
        dbHelper = new DBHelper(this);
		dbHelper.open();
        mAct = this;
        list = (ListView)findViewById(R.id.list);
		textview = (TextView)findViewById(R.id.textview);
		list.setOnItemClickListener(this);
		textview.setVisibility(View.INVISIBLE);
		list.setVisibility(View.INVISIBLE);
	}

	/**
	 * Returns true when a retained task exists, so no new download starts. If that task is still
	 * running, the dialog is re-shown with the task's last message and the task is pointed at this
	 * new instance; a finished task is left for onCreate to display.
	 */
	private boolean getVariables(Bundle savedInstanceState) {
        // check, whether App has already had resources created
        if ( getLastNonConfigurationInstance() != null ) {
        	task = (DownloadAndParseXMLAppTask)getLastNonConfigurationInstance();
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                loadingDialog = ProgressDialog.show(
                		this, "", task.mCurrentDialogMessage, true, true, this);
                task.setListener(this);
            }
            return true;
        }
        return false;
	}
    
    /**
     * Starts the download only when isOnline is true, and sets the listener before execute so
     * progress and completion reach this activity. Offline, it only shows a toast and leaves task
     * null. The dialog is cancelable and reports a cancel to onCancel.
     */
    private void fillData() {
		if(APP_URL != null)	// Is there a string for this? Does the user have  a connection?
		{
			if(isOnline())
			{	
				DLog.i(TAG(), "Apparently we are ONLINE");
		    	task=new DownloadAndParseXMLAppTask(this);
				task.setListener(this);
				task.execute(APP_URL);
		        loadingDialog = ProgressDialog.show(
		        		this, "", getResources().getText(R.string.Loading___), 
		        		true, true, this);
			}
			else
			{
				// Apparently, the phone is not online.
				DLog.i(TAG(), "Apparently we are OFFLINE");
				Toast toast = Toast.makeText(this, getResources().getText(R.string.CONNECTION_REQUIRED_MESSAGE), Toast.LENGTH_LONG);
				toast.show();
			}
		}
		else
		{
			Toast toast = Toast.makeText(this, getResources().getText(R.string.NO_CONNECTION_MESSAGE), Toast.LENGTH_LONG);
			toast.show();
		}    	
    }
    
    /**
     * Reads the apps table afresh, and startManagingCursor ties the cursor to the activity's
     * lifecycle. With rows, it builds the adapter (which also prunes unmatched cached images) and
     * shows the list; with none, the text view shows the no-connection message. Either way, any
     * progress dialog is dismissed.
     */
    private void displayList() {
		appCursor = dbHelper.fetchApps();
		startManagingCursor(appCursor);
		if (appCursor.getCount() > 0)
		{
			adapter = new AppListLazyAdapter(mAct, appCursor, list);
			list.setAdapter(adapter);
			list.setVisibility(View.VISIBLE);
        }
        else
        {
        	textview.setVisibility(View.VISIBLE);
        	textview.setText(R.string.NO_CONNECTION_MESSAGE);
        }
		if (loadingDialog != null) 
		{
			loadingDialog.dismiss();
			loadingDialog=null;
		}
    }
    
	/**
	 * Same check as Utils.isOnline: an active network that is both available and connected.
	 */
	public boolean isOnline() 
	{
    	DLog.i(TAG(), "Checking ONLINE status...");
        ConnectivityManager cm = (ConnectivityManager)
        	getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm.getActiveNetworkInfo() != null)
            return cm.getActiveNetworkInfo().isAvailable() &&
            	cm.getActiveNetworkInfo().isConnected();
        else
        	return false;
    }
	/**
	 * The dialog is shown only by fillData or getVariables, and both set task first. Cancelling
	 * interrupts the task and finishes the screen.
	 */
	public void onCancel(DialogInterface arg0) {
		DLog.i(TAG(), "onCancel called");
		task.cancel(true);
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		finish();
	}
	/**
	 * As an inner class it reads resources through the activity that created it; after a rotation,
	 * mListener may point to a newer instance.
	 */
	class DownloadAndParseXMLAppTask extends AsyncTask<String, Integer, Void> 
	{
		private final Context mCtx;
		private DBHelper taskDbHelper;
        private DiscoverApps mListener;
        private String mCurrentDialogMessage = (String) getResources().getText(R.string.Loading___);

		public DownloadAndParseXMLAppTask(Context ctx){
			mCtx = ctx;
		}
    	/**
    	 * Runs off the UI thread with its own DBHelper rather than the activity's. Existing rows
    	 * are deleted before parsing, so the table is empty or partly filled until parsing ends.
    	 */
    	protected Void doInBackground(String... urls) 
		{
			DLog.i(TAG(), "Parsing in background, URL = " + urls[0]);
			taskDbHelper = new DBHelper(mCtx);
			taskDbHelper.open();

			taskDbHelper.deleteAllApps();
			
	    	XMLDiscoverAppsHandler dah = new XMLDiscoverAppsHandler(this);
	    	try {
	    	    dah.createFeed(taskDbHelper, new URL(APP_URL));
	    	}
	    	catch(MalformedURLException e) {
	    		// TODO: Let's do something here
				DLog.i(TAG(), "URL invalid");
	    	} 

	    	// TODO: Something...so it doesn't always tweak out...
	    	DLog.i(TAG(), "Returning from doInBackground");
			publishProgress(2);
	    	return null;
    	}
    	
    	// Allows XML Parser to update progress.
    	void pubProgress(Integer progress)
    	{
    		// Exposes the protected publishProgress to the parsing handler, which was given this
    		// task.
    		this.publishProgress(progress);
    	}
		/**
		 * Every stage value maps to the same Loading text. The message is kept in
		 * mCurrentDialogMessage so that getVariables can show it again after a rotation.
		 */
		protected void onProgressUpdate(Integer... progress) 
		{
			String message = (String)getResources().getText(R.string.Loading___);
			switch(progress[0]) 
			{
				case 0:
					message = (String)getResources().getText(R.string.Loading___);
					break;
				case 1:
					message = (String)getResources().getText(R.string.Loading___);
					break;
				case 2:
					message = (String)getResources().getText(R.string.Loading___);
					break;
			};
			mCurrentDialogMessage = message;
			if((mListener != null) && (mListener.loadingDialog != null)) 
			{
				mListener.loadingDialog.setMessage(message);
			}
		}
    	public void setListener(DiscoverApps listener) {
			mListener = listener;
		}
    	/**
    	 * Runs on the UI thread: it closes the task's DBHelper, then refreshes whichever activity
    	 * is the current listener.
    	 */
    	protected void onPostExecute(Void v)
    	{
    		DLog.i(TAG(), "onPostExecute called");
			taskDbHelper.close();
			if(mListener!=null) 
				mListener.displayList();
    	}
    	// A cancelled task gets this instead of onPostExecute, after doInBackground has returned.
    	protected void onCancelled(Void v)
    	{
    		DLog.i(TAG(), "onCancelled called");
			if (taskDbHelper != null)
				taskDbHelper.close();
    	}
    }
	/**
	 * The list is visible only when displayList built an adapter, so the image loader thread is
	 * stopped only then.
	 */
	public void onDestroy() {
		DLog.i(TAG(), "onDestroy called");
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog=null;
		}
		if (list.getVisibility() == View.VISIBLE) {
			adapter.imageLoader.stopThread();
			list.setAdapter(null);
		}
		dbHelper.close();
		// TODO: Should we stop this or not?
		super.onDestroy();
	}

	//LIST-NECESSARY FUNCTIONS
	//Click on item
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{		
	    // Get cursor at correct position.
	    appCursor.moveToPosition(position);
	    // The url column is looked up by name here, rather than through the adapter's stored
	    // indexes.
	    String intentUrl = appCursor.getString(appCursor.getColumnIndex("url"));
	    Apsalar.event("App clicked on", new Object());
		DLog.i(TAG(), "Sending an intent for: " + intentUrl);
		// Start intent.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
		// Only hand the link to activities that open links from a browser.
		i.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing the component and selector leaves the intent to be resolved by its action, data
		// and category alone.
		i.setComponent(null);
		i.setSelector(null);
        // Drop the launched activity from the task when the task is reset.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		startActivity(i);
	}
	
	//SAVEINSTANCE/RESUME ACTIVITY
    
	protected void onStart()
	{
		super.onStart();
		DLog.i(TAG(), "onStart called");
		// Opens an analytics session here, which onStop closes, so each start is paired with a
		// stop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");        
	}

	protected void onResume()
	{
		super.onResume();
		DLog.i(TAG(), "onResume called");
	}

	protected void onPause()
	{
		super.onPause();
		DLog.i(TAG(), "onPause called");
	}

	protected void onStop()
	{
		super.onStop();
		DLog.i(TAG(), "onStop called");
		FlurryAgent.onEndSession(this);
	}
	
	protected void onRestart()
	{
		super.onRestart();
		DLog.i(TAG(), "onRestart called");
        // Requeries the table on return to the screen, unless a download is still pending or
        // running.
        if ( (task != null && task.getStatus() == AsyncTask.Status.FINISHED) || (task == null) )
        {
        	displayList();
        }
	}
	
	/**
	 * The returned task becomes getLastNonConfigurationInstance in the recreated activity, where
	 * getVariables adopts it.
	 */
	public Object onRetainNonConfigurationInstance() {
		DLog.i(TAG(), "onRetainNonConfigurationInstance called");
		return (task);
	}
	
	protected void onSaveInstanceState(Bundle savedInstances) {
		// TODO: Determine if we want to do something here.
		super.onSaveInstanceState(savedInstances);
		DLog.i(TAG(), "onSaveInstanceState called");
	}
}
