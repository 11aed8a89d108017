/*
 * Creates the level database on first open: one table gets a row per level, holding three time
 * thresholds read from a bundled XML resource and a best time that starts at 10000. LevelsProvider
 * builds this helper and calls getWritableDatabase, which runs onCreate only when the database
 * file does not exist yet, so the XML import runs once per install.
 */
package com.telleza.durak.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.telleza.durak.R;

import java.io.IOException;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DbHelper extends SQLiteOpenHelper implements BaseColumns {
	
	 private static final String DB_LEVELS = "levels.db";
	 
	 /**
	  * Raising this number makes SQLiteOpenHelper call onUpgrade instead of onCreate on existing
	  * installs.
	  */
	 private static final int DATABASE_VERSION = 1;
	 
	 private Context mContext;

	DbHelper(Context context) {
		super(context, DB_LEVELS, null, DATABASE_VERSION);
		mContext = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
        // The import leaves BEST_TIME out, so every level starts at 10000 until saveNewBestTime
        // writes a lower time.
        String createTableQuery = "CREATE TABLE " + LevelsProvider.TABLE_NAME + " (" +
                _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                LevelsProvider.LEVEL_ID + " INTEGER, " +
                LevelsProvider.BEST_TIME + " INTEGER DEFAULT 10000, " +
                LevelsProvider.TIME_WEAK + " INTEGER, " +
                LevelsProvider.TIME_NORMAL + " INTEGER, " +
                LevelsProvider.TIME_STRONG + " INTEGER)";
       db.execSQL(createTableQuery);
       importLevelsXml(db);
	}
	
	private void importLevelsXml(SQLiteDatabase db) {
		Resources res = mContext.getResources();
		XmlResourceParser xpp = res.getXml(R.xml.levels);
		 try {
				 // Level ids come from the order of level tags, starting at 1, and not from any
				 // attribute in the XML.
				 int level = 0;
			     while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
			         switch (xpp.getEventType()) {
			         case XmlPullParser.START_TAG:
			        	 String tag = xpp.getName();
			        	 if (tag.equals("level")){
			        		 level++;							 
			        		 // Reads the second attribute by position as three comma-separated
			        		 // integers for the weak, normal and strong thresholds, so "90,60,40"
			        		 // stores 90, 60 and 40. Fewer tokens or a non-number throws an
			        		 // unchecked exception that is not caught here and leaves onCreate.
			        		 String times = xpp.getAttributeValue(1);
			        		 StringTokenizer st = new StringTokenizer(times, ",");
			        		 int timesInt[] = new int[3];
			        		 for (int i = 0; i < 3; i++)
			        			 timesInt[i] = Integer.parseInt(st.nextToken()); 

			        		 ContentValues cv = new ContentValues();        
			        		 cv.put(LevelsProvider.LEVEL_ID, level);
			        		 cv.put(LevelsProvider.TIME_WEAK, timesInt[0]);
			        		 cv.put(LevelsProvider.TIME_NORMAL, timesInt[1]);
			        		 cv.put(LevelsProvider.TIME_STRONG, timesInt[2]);
			        		 db.insert(LevelsProvider.TABLE_NAME, LevelsProvider.LEVEL_ID, cv);
			        	 }
			         break;
			         }
			     // next() has to run for every event, including the ones the switch ignores, or
			     // the loop never reaches END_DOCUMENT.
			     xpp.next();
			     }
			 } catch (XmlPullParserException e) {
				// A parse or read error stops the import, and rows inserted before it stay in the
				// table.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				xpp.close();
			}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
}
