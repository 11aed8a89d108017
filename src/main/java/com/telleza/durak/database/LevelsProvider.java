/*
 * Serves the levels table as a content provider and adds helpers that read thresholds, grade a
 * level with stars and keep the best time. The system calls onCreate, which opens the database
 * through DbHelper and records the instance in a static field that getInstance returns. An
 * instance made with new opens the database lazily, because each helper passes a Context to initDb
 * first. query, insert, update and delete act on the whole table whatever the URI, and insert,
 * update and delete notify observers of a URI.
 */
package com.telleza.durak.database;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

public class LevelsProvider extends ContentProvider {
	
	public final static String TABLE_NAME = "levels";
	public final static String LEVEL_ID = "level_id";
	public final static String BEST_TIME = "best_time";
	public final static String TIME_WEAK = "time_weak";
	public final static String TIME_NORMAL = "time_normal";
	public final static String TIME_STRONG = "time_strong";

	/**
	 * insert builds the URI of each new row by appending the row id to this base.
	 */
	public final static Uri CONTENT_URI = Uri.parse("content://com.example.durak.database/" + TABLE_NAME);

    /**
     * Projection used by the helpers, holding the best time and all three thresholds.
     */
    private final String[] mContent = {BEST_TIME, TIME_WEAK, TIME_NORMAL, TIME_STRONG};
    
	private Context mContext;
    private SQLiteDatabase db;

	@SuppressLint("StaticFieldLeak")
	private static LevelsProvider self = null;
	
	/**
	 * Returns the instance recorded by onCreate. Before that, each call returns a fresh instance
	 * that gets a database only through its helper methods.
	 */
	public static LevelsProvider getInstance() {
        if (self == null)
            return new LevelsProvider();
        else
            return self;
    }

	@Override
	public boolean onCreate() {
		initDb(getContext());
		self = this;
		return db != null;
	}
	
	/**
	 * mContext is replaced on every call, but the database opens only once per instance. The
	 * latest context is the one insert, update and delete use for change notifications.
	 */
	private void initDb(Context context) {
		mContext = context;
		if (db != null)
			return;
		DbHelper mDbHelper = new DbHelper(mContext);
		db = mDbHelper.getWritableDatabase();
	}

	@Override
	public Cursor query(@NonNull Uri url, String[] projection, String where, String[] whereArgs,
			String sortOrder) {

			String orderBy;

			// An empty or null sort order falls back to row id, which follows import order and
			// therefore level order.
			if (TextUtils.isEmpty(sortOrder))
				orderBy = "_id";
			else
			    orderBy = sortOrder;

			Cursor c = db.query(TABLE_NAME, projection, where, whereArgs,
					null, null, orderBy);

			assert getContext() != null;
			c.setNotificationUri(getContext().getContentResolver(), url);
			return c;
	}
	
	@Override
	public Uri insert(@NonNull Uri url, ContentValues initialValues) {
			ContentValues values = new ContentValues(initialValues);

			long rowId = db.insert(TABLE_NAME, LEVEL_ID, values);
			// SQLiteDatabase.insert returns -1 on failure, so any positive id means the row was
			// written.
			if (rowId > 0) {
				Uri uri = ContentUris.withAppendedId(CONTENT_URI, rowId);
				mContext.getContentResolver().notifyChange(uri, null);
				return uri;
			}

			throw new SQLException("Failed to insert row into " + url);
	}

	@Override
	public int delete(@NonNull Uri url, String where, String[] whereArgs) {
			int retVal = db.delete(TABLE_NAME, where, whereArgs);
			// The notification goes out even when no row matched.
			mContext.getContentResolver().notifyChange(url, null);
			return retVal;
	}

	@Override
	public int update(@NonNull Uri url, ContentValues values, String where, String[] whereArgs) {
			int retVal = db.update(TABLE_NAME, values, where, whereArgs);
			mContext.getContentResolver().notifyChange(url, null);
			return retVal;
	}
	
	@Override
	public String getType(@NonNull Uri uri) {
			return null;
	}
	
	public int getStarsForLevel(Context applicationContext, int level) {
		// Opens the database with the given context if it is not open yet, so this works on an
		// instance that the system never created.
		initDb(applicationContext);

        // The level goes straight into the where clause, where SQLite reads == as equality. With
        // no matching row the method reports 0 stars.
        Cursor mCursor = this.query(CONTENT_URI, mContent, LEVEL_ID + " == " + level, null, null);
		assert mCursor != null;
		if (mCursor.getCount() == 0) {
			mCursor.close();
			return 0;
		}
		mCursor.moveToFirst();
		int best_time = mCursor.getInt(mCursor.getColumnIndex(BEST_TIME));

        int time_weak = mCursor.getInt(mCursor.getColumnIndex(TIME_WEAK));
        int time_normal = mCursor.getInt(mCursor.getColumnIndex(TIME_NORMAL));
        int time_strong = mCursor.getInt(mCursor.getColumnIndex(TIME_STRONG));

        mCursor.close();
		// A lower time is better. With weak 90, normal 60, strong 40 and a best of 55, the best is
		// not below 40 but is below 60, which gives 2 stars. The default best of 10000 gives 0
		// unless a threshold is above it.
		return best_time < time_strong ? 3 : best_time < time_normal ?
                2 : best_time < time_weak ? 1 : 0;
	}
	
	/*
	 * Сохранение нового лучшего времени в БД
	 */
	public void saveNewBestTime(Context ctx, int level, int finalTime) {
		initDb(ctx);
		Cursor mCursor = this.query(CONTENT_URI, mContent, LEVEL_ID+" = "+level, 
				null, null);
		int best_time;
		assert mCursor != null;
		mCursor.moveToFirst();
		best_time = mCursor.getInt(mCursor.getColumnIndex(BEST_TIME));
    	mCursor.close();
    	//Если новое время лучше старого - заносим в БД
    	if (finalTime < best_time){
    		ContentValues cv = new ContentValues();        
        	cv.put(BEST_TIME, finalTime);    
        	db.update(TABLE_NAME, cv, 
        			LEVEL_ID+" = "+level, null);
    	}
	}

    public int getWeakTimeForLevel(Context applicationContext, int level) {
        initDb(applicationContext);

        // Queries the database directly rather than through query, so no notification URI is set
        // and the first matching row is read.
        Cursor mCursor = db.query(TABLE_NAME, mContent, LEVEL_ID + " == " + level,
                null, null, null, null);
        mCursor.moveToFirst();
        int time_weak = mCursor.getInt(mCursor.getColumnIndex(TIME_WEAK));
        mCursor.close();
        return time_weak;
    }

    public int getNormalTimeForLevel(Context applicationContext, int level) {
        initDb(applicationContext);

        Cursor mCursor = db.query(TABLE_NAME, mContent, LEVEL_ID + " == " + level,
                null, null, null, null);
        mCursor.moveToFirst();
        int time_normal = mCursor.getInt(mCursor.getColumnIndex(TIME_NORMAL));
        mCursor.close();
        return time_normal;
    }

    public int getStrongTimeForLevel(Context applicationContext, int level) {
        initDb(applicationContext);

        Cursor mCursor = db.query(TABLE_NAME, mContent, LEVEL_ID + " == " + level,
                null, null, null, null);
        mCursor.moveToFirst();
        int time_strong = mCursor.getInt(mCursor.getColumnIndex(TIME_STRONG));
        mCursor.close();
        return time_strong;
    }

}
