/*
 * Keeps a SQLite table of phone numbers, each with a contact name, a call count, a second count
 * stored in the misc2 column, and a last-call time saved as locale-formatted text. createBinfo
 * adds a row, and updatebinfo overwrites both counts and refreshes the time. getbinfo and
 * getAllbinfos turn rows into Binfo objects, and deletebinfo removes a row by _id. Every write
 * stamps the time through getDateTime, which reads the "lang" preference through the Context kept
 * by the constructor, so that Context must stay usable for as long as the helper is.
 */
package com.draletro.mastercall;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DBHelper extends SQLiteOpenHelper {
	 
    // Database Version
    private static final int DATABASE_VERSION = 1;
 
    // Database Name
    private static final String DATABASE_NAME = "call_blocker";
 
    // Table Names
    private static final String TABLE_BINFO = "call_block_details";
 

    // Common column names
    private static final String KEY_ID = "_id";
    private static final String KEY_CONTACTNAME = "contact_name";
    private static final String KEY_PHONENUMBER = "phone_number";
    private static final String KEY_COUNT = "count";
    private static final String KEY_LASTCALL = "lastcall";
    private static final String KEY_MISC1 = "misc1";
    /**
     * The column is named misc2, but it holds the integer that Binfo exposes through getScount and
     * setScount.
     */
    private static final String KEY_SMSBLOCKED = "misc2";

 
    // Table Create Statements
    private static final String CREATE_TABLE_BINFO = "CREATE TABLE "
            + TABLE_BINFO + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_CONTACTNAME
            + " TEXT," + KEY_PHONENUMBER + " TEXT," + KEY_COUNT
            + " INTEGER," + KEY_LASTCALL + " DATETIME," + KEY_MISC1
            + " TEXT," + KEY_SMSBLOCKED + " INTEGER" + ")";
    Context context;
 
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }
 
    @Override
    public void onCreate(SQLiteDatabase db) {
 
        // creating required tables
        db.execSQL(CREATE_TABLE_BINFO);
    }
 
    /**
     * Raising DATABASE_VERSION drops the table and recreates it empty, so every stored row is lost
     * and nothing is carried over.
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
	    // The Binfo id is not written. _id is an INTEGER PRIMARY KEY, so SQLite assigns the new
	    // rowid, and insert returns it, or -1 if the insert fails. The last-call time always comes
	    // from getDateTime, not from the Binfo.
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(KEY_CONTACTNAME, binfo.getContactName());
	    values.put(KEY_PHONENUMBER, binfo.getPhone_no());
	    values.put(KEY_COUNT, binfo.getCount());
	    values.put(KEY_LASTCALL, getDateTime());
	    values.put(KEY_SMSBLOCKED, binfo.getScount());
	 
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
	    
	    // Only id, name, last-call text and number are copied here, so count and the misc2 value
	    // keep their Binfo defaults, unlike in getAllbinfos.
	    Binfo td = new Binfo();
        td.setId(c.getInt(c.getColumnIndex(KEY_ID)));
	    td.setContactName(c.getString(c.getColumnIndex(KEY_CONTACTNAME)));
	    td.setLct(c.getString(c.getColumnIndex(KEY_LASTCALL)));
	    td.setPhone_no(c.getString(c.getColumnIndex(KEY_PHONENUMBER)));
	 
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
	    	    td.setLct(c.getString(c.getColumnIndex(KEY_LASTCALL)));
	    	    td.setPhone_no(c.getString(c.getColumnIndex(KEY_PHONENUMBER)));
	    	    td.setCount(c.getInt(c.getColumnIndex(KEY_COUNT)));
	    	    td.setScount(c.getInt(c.getColumnIndex(KEY_SMSBLOCKED)));
	            binfos.add(td);
	        } while (c.moveToNext());
	    }
	    c.close();
	    // Closing here closes the helper's shared connection; the next getReadableDatabase or
	    // getWritableDatabase call opens it again.
	    db.close();

	    return binfos;
	}


	public int getbinfoCount() {
	    // Counts rows by running a full select and taking the cursor's size, so three stored
	    // numbers give 3.
	    String countQuery = "SELECT  * FROM " + TABLE_BINFO;
	    SQLiteDatabase db = this.getReadableDatabase();
	    Cursor cursor = db.rawQuery(countQuery, null);

	    int count = cursor.getCount();
	    cursor.close();
	    return count;
	}

	/**
	 * Replaces both counts with the given values rather than adding to them, and resets the
	 * last-call time to now. Returns the number of rows changed, which is 0 when no row has that
	 * _id.
	 */
	public int updatebinfo(int id, int count, int scount) {
	    SQLiteDatabase db = this.getWritableDatabase();
	 
	    ContentValues values = new ContentValues();
	    values.put(KEY_COUNT, count);
	    values.put(KEY_SMSBLOCKED, scount);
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
	
	/**
	 * Gets the database through getReadableDatabase, which opens it if needed, and then closes it.
	 */
	public void closeDB() {
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
        db.close();
    }
	
	public String getDateTime() {
		String dateFormat = ""; 
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String lang = preferences.getString("lang", Locale.getDefault().toString());
		// Any stored language beginning with "en", such as "en_GB", is formatted with US
		// conventions; any other value uses the device default locale. Dates use the LONG style
		// and times the MEDIUM style, so the stored text varies with the language and does not
		// sort by time when compared as a string.
		if (lang.startsWith("en"))
		dateFormat = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.MEDIUM, Locale.US ).format(new Date());
		else
		dateFormat = DateFormat.getDateTimeInstance( DateFormat.LONG, DateFormat.MEDIUM, Locale.getDefault() ).format(new Date());
		
		return dateFormat;
		}
	
 
}
