/*
 * Keeps a SQLite log of call and message events, one row per event, holding a contact name, a
 * phone number, a misc1 text whose prefix marks the kind of event, and a locale-formatted time. In
 * this program Det counts the rows for one number whose misc1 starts with "sms", and LogAdapter
 * shows misc1 as an icon and a message. The helper follows the same pattern as DBHelper but uses
 * its own database file and a FULL date style, and it writes misc1 instead of the counts.
 */
package com.draletro.mastercall;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBRecs extends SQLiteOpenHelper {
	 
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "call_recs";
 
    // Table Names
    private static final String TABLE_BINFO = "recs";
 

    // Common column names
    private static final String KEY_ID = "_id";
    private static final String KEY_CONTACTNAME = "contact_name";
    private static final String KEY_PHONENUMBER = "phone_number";
    private static final String KEY_COUNT = "count";
    private static final String KEY_LASTCALL = "lastcall";
    private static final String KEY_MISC1 = "misc1";
    /**
     * misc1 is declared as an INTEGER column yet is written with Binfo strings; SQLite type
     * affinity keeps non-numeric text as text, so prefixes like "sms" are preserved.
     */
    private static final String KEY_MISC2 = "misc2";

 
    // Table Create Statements
    private static final String CREATE_TABLE_BINFO = "CREATE TABLE "
            + TABLE_BINFO + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTACTNAME
            + " TEXT," + KEY_PHONENUMBER + " TEXT," + KEY_COUNT
            + " INTEGER," + KEY_LASTCALL + " DATETIME," + KEY_MISC1
            + " INTEGER," + KEY_MISC2 + " TEXT"  + ")";
    Context context;
 
    public DBRecs(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
 
        // creating required tables
        db.execSQL(CREATE_TABLE_BINFO);
    }
 
    /**
     * A version bump drops and recreates the table, which discards the whole log.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BINFO);
 
        // create new tables
        onCreate(db);
    }
    
    /*
	 * 
	 * CRUD Operations
	 */


	public long createBinfo(Binfo binfo) {
	    // count is not set here, so a new row holds NULL in it until updatebinfo runs. _id is
	    // assigned by SQLite and returned, or -1 if the insert fails.
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(KEY_CONTACTNAME, binfo.getContactName());
	    values.put(KEY_PHONENUMBER, binfo.getPhone_no());
	    values.put(KEY_MISC1, binfo.getMisc1());
	    values.put(KEY_LASTCALL, getDateTime());
	 
	    // insert row
	    long binfo_id = db.insert(TABLE_BINFO, null, values);
	    return binfo_id;
	}

	public Binfo getbinfo(long binfo_id) {
	    SQLiteDatabase db = this.getReadableDatabase();
	 
	    String selectQuery = "SELECT  * FROM " + TABLE_BINFO + " WHERE "
	            + KEY_ID + " = " + binfo_id;
	 
	    Cursor c = db.rawQuery(selectQuery, null);
	 
	    if (c != null)
	        c.moveToFirst();
	    
	    // Reads the row with this _id; misc1 is read as a string, matching what createBinfo
	    // stored.
	    Binfo td = new Binfo();
        td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
	    td.setContactName(c.getString(c.getColumnIndex(KEY_CONTACTNAME)));
	    td.setPhone_no(c.getString(c.getColumnIndex(KEY_PHONENUMBER)));
	    td.setMisc1(c.getString(c.getColumnIndex(KEY_MISC1)));
	    td.setLct(c.getString(c.getColumnIndex(KEY_LASTCALL)));
	 
	    c.close();
	    return td;
	}
	
	

	public List<Binfo> getAllbinfos() {
	    List<Binfo> binfos = new ArrayList<Binfo>();
	    String selectQuery = "SELECT  * FROM " + TABLE_BINFO;
	    
	    SQLiteDatabase db = this.getReadableDatabase();

	    Cursor c = db.rawQuery(selectQuery, null);

	    // looping through all rows and adding to list
	    if (c.moveToFirst()) {
	        do {
	            Binfo td = new Binfo();
	            td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
	    	    td.setContactName(c.getString(c.getColumnIndex(KEY_CONTACTNAME)));
	    	    td.setPhone_no(c.getString(c.getColumnIndex(KEY_PHONENUMBER)));
	    	    td.setMisc1(c.getString(c.getColumnIndex(KEY_MISC1)));
	    	    td.setLct(c.getString(c.getColumnIndex(KEY_LASTCALL)));
	            binfos.add(td);
	        } while (c.moveToNext());
	    }
	    c.close();
	    // Closes the helper's connection after reading; later calls reopen the database on demand.
	    db.close();

	    return binfos;
	}


	public int getbinfoCount() {
	    // Takes the size of a full select, so the result grows by one for each logged event.
	    String countQuery = "SELECT  * FROM " + TABLE_BINFO;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);

	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}

	/**
	 * Sets count to the given value and refreshes the time, leaving misc1, name and number
	 * unchanged. Returns how many rows matched the id, 0 if none did.
	 */
	public int updatebinfo(int id, int count) {
		Log.i("", "update  id = " + id + " count = " + count);
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(KEY_COUNT, count);
	    values.put(KEY_LASTCALL, getDateTime());
	 
	    // updating row
	    return db.update(TABLE_BINFO, values, KEY_ID + " = ?",
	            new String[] { String.valueOf(id) });
	}

	public void deletebinfo(long binfo_id) {
	    SQLiteDatabase db = this.getWritableDatabase();
	    db.delete(TABLE_BINFO, KEY_ID + " = ?",
	            new String[] { String.valueOf(binfo_id) });
	}
	
	public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
        db.close();
    }
	
	public String getDateTime() {
		String dateFormat = ""; 
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = preferences.getString("lang", Locale.getDefault().toString());
		// Uses the same rule as DBHelper: a language starting with "en" is formatted with
		// Locale.US and any other with the default locale, but here with the longest date style,
		// FULL.
		if (lang.startsWith("en"))
		dateFormat = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.MEDIUM, Locale.US ).format(new Date());
		else
		dateFormat = DateFormat.getDateTimeInstance( DateFormat.FULL, DateFormat.MEDIUM, Locale.getDefault() ).format(new Date());
		
		return dateFormat;
		}
	
 
}
