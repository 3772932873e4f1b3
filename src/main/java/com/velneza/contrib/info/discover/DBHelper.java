/*
 * Wraps an SQLite database holding one apps table of discovered app entries. open() must run
 * first: it builds the DatabaseHelper and gets the writable database that fetchApps, insertApp and
 * deleteAllApps reach through mDb, and close() releases it. Creating the table, or dropping and
 * recreating it when the stored version differs from DATABASE_VERSION, happens inside
 * DatabaseHelper.
 */
package com.velneza.contrib.info.discover;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velneza.contrib.tools.Utils;

import java.net.URL;

/**
 *Manages database connections and provides an abstraction layer for other classes
 *
 */
public class DBHelper {
    /**
     * AppListLazyAdapter looks up title, type, image_url and description by these same strings, so
     * renaming one here breaks that lookup.
     */
    public static final String KEY_TITLE = "title";
    public static final String KEY_APPID = "_id";
    public static final String KEY_APPTYPE = "type";
    public static final String KEY_URL = "url";
    public static final String KEY_IMG_URL = "image_url";
    public static final String KEY_DESCRIPTION = "description";
    
    private static final String TAG = "DBHelper";
    private SQLiteDatabase mDb;
    private DatabaseHelper mDbHelper;
    private final Context mCtx;

    private static final String DATABASE_NAME = "HalloweenDiscoverApps";
    private static final String DATABASE_TABLE_APPS = "apps";
    /**
     * Raising this value makes onUpgrade drop the table and every stored row on the next open.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * AUTOINCREMENT keeps ids rising, so sorting by _id in fetchApps yields insertion order; title
     * and url reject null.
     */
    private static final String CREATE_TABLE_APPS =
                    "CREATE TABLE " + DATABASE_TABLE_APPS + " (" +
                            KEY_APPID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            KEY_TITLE + " TEXT NOT NULL, " +
                            KEY_URL + " TEXT NOT NULL, " +
                            KEY_DESCRIPTION + " TEXT, " +
                            KEY_IMG_URL + " TEXT, " +
                            KEY_APPTYPE + " TEXT);";

    public DBHelper(Context ctx) { 
        mCtx = ctx;
    } 

    public DBHelper open() throws SQLException {
        mDbHelper = new DatabaseHelper(mCtx);
        Utils.DLog.i(TAG, "Opening the database");
        // The first call on a device runs onCreate to build the table.
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public void close() {
        Utils.DLog.i(TAG, "Closing the database");
        // Closing the helper also closes mDb, so open() is needed again before any further query.
        mDbHelper.close();
    }
    
    public SQLiteDatabase getDatabase() {
    	return mDb;
    }
    
    /**
     * Return a Cursor over the app list
     */
    public Cursor fetchApps() throws SQLException {
        // Null selection, grouping and having arguments return every row, sorted by _id.
        Cursor mCursor = mDb.query(DATABASE_TABLE_APPS, new String[] {
            KEY_APPID, KEY_TITLE, KEY_DESCRIPTION, KEY_IMG_URL, KEY_URL, KEY_APPTYPE },
            null, null, null, null, "_id ASC");

        if (mCursor != null) {
            mCursor.moveToFirst();
        }
        Utils.DLog.i(TAG, "Returning: " + mCursor.getCount() + " apps");
        return mCursor;
    }
    
    /**
     * Clears the app list
     * 
     * @return true on success
     */
    public boolean deleteAllApps() {
        Utils.DLog.i(TAG, "Deleting all apps");
        // A null where clause removes all rows and returns the count, so an already empty table
        // yields false even though nothing failed.
        return mDb.delete(DATABASE_TABLE_APPS, null, null) > 0;
    }
    
    /**
     * Inserts an app into the database
     * 
     * @param title the title of the app
     * @param description the description of the app
     * @return true on success
     */
    public boolean insertApp(String title, String description, URL imgUrl, String url, String appType) {
        Utils.DLog.i(TAG, "Inserting an app");
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_TITLE, title);
        initialValues.put(KEY_DESCRIPTION, description);
        // The URL is stored in its string form in a TEXT column.
        initialValues.put(KEY_IMG_URL, imgUrl.toString());
        initialValues.put(KEY_URL, url);
        initialValues.put(KEY_APPTYPE, appType);

        // insert returns the new row id, or -1 on an error such as a null title or url, so false
        // signals a failed insert.
        return mDb.insert(DATABASE_TABLE_APPS, null, initialValues) > 0;
    }
    
    /**
     * This class is responsible for connecting to the SQLite database or
     * creating it if it's not found
     *
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null cursor factory makes queries use the default cursor.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            Utils.DLog.i(TAG, "Creating apps table");
            db.execSQL(CREATE_TABLE_APPS);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Utils.DLog.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // All existing rows are lost, and onCreate then rebuilds an empty table.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_APPS);
            onCreate(db);
        }
    }
}
