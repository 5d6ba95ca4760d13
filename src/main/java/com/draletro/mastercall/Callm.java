/*
 * Keeps a list of blocked callers in a local DBHelper store, shows it sorted by combined counts,
 * and lets the user add entries from the contact picker, the call log or a typed number, or remove
 * selected ones. Blocking goes through the system contacts provider: up sets a contact's
 * SEND_TO_VOICEMAIL flag to 1 when an entry is added and back to 0 when it is removed, and addtcon
 * first creates a raw contact for numbers no contact holds. Photos load on a background thread
 * after the list is shown. onCreate and onResume apply the saved "lang" preference as the app
 * locale, and leaving the screen shows an interstitial ad.
 */
package com.draletro.mastercall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentTransaction;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Callm extends SherlockFragmentActivity {

	ListView listView;
	DBHelper db;
	DBRecs dbRecords;
	/**
	 * Field initialisers run inside the constructor, so this holds the activity itself and is used
	 * wherever a Context is needed.
	 */
	Context context = this;	
	TextView logCountView;
	View addContactView;
	/**
	 * Request code passed to startActivityForResult in readcontact and matched again in
	 * onActivityResult.
	 */
	final int PICK_CONTACT = 1;
	TextView emptyHintView;
	/**
	 * Mirrors the "mak" preference, which req sets to true once the user accepts the rating
	 * prompt.
	 */
	boolean ratedApp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before setContentView so the chosen locale is in place before any layout or string
		// is loaded.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			lang = preferences.getString("lang", Locale.getDefault().toString());
		} catch (Exception e) {
			lang = "en_US";
		}
		// English variants keep the US locale; any other value is split at "_", so "pt_BR" becomes
		// Locale("pt", "BR") and a bare "fr" becomes Locale("fr", "").
		if (!(lang.equals("en") || lang.equals("en_US") || lang.equals("en_gb"))) {
			Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			lang = "en_US";
			Locale.setDefault(Locale.US);
		}
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
		setContentView(R.layout.activity_callm);
		db = new DBHelper(getApplicationContext());
		dbRecords = new DBRecs(getApplicationContext());
		listView = (ListView) findViewById(R.id.list);
		listView.setFastScrollEnabled(true);
		newAppInfo = new ArrayList<Rinfo>();
		emptyHintView = (TextView) findViewById(R.id.addnam);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		ratedApp = preferences.getBoolean("mak", false);
		adapter = new AppListTwo(Callm.this);
		ViewGroup actionBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.layout, null);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(actionBarView);
		addContactView = getLayoutInflater().inflate(R.layout.addcontact, null);
		// Each stored row becomes an unselected Rinfo with a null photo, which putphoto fills in
		// later; a row that fails to convert is skipped without notice.
		List<Binfo> allToDos = db.getAllbinfos();
		for (Binfo todo : allToDos) {
			try {
				newAppInfo.add(new Rinfo(null, todo.contact_name, todo.phone_no, todo.count, todo.scount, todo.lct, false));
			} catch (Exception w) {

			}
		}
		db.closeDB();
		// NoComp puts entries with the highest count plus scount first, so the busiest numbers
		// lead the list.
		Collections.sort(newAppInfo, new NoComp());
		if (newAppInfo.isEmpty()) {
			emptyHintView.setVisibility(View.VISIBLE);
		}
		adapter.setListItems(newAppInfo);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is taken as the row's index in newAppInfo, which is the list handed to the
				// adapter, so the position and the entry line up as long as the two are not
				// reordered separately.
				showf(newAppInfo.get(arg2).con_name, newAppInfo.get(arg2).con_no, newAppInfo.get(arg2).count,newAppInfo.get(arg2).photo);
			}

		});
		// Started after the adapter is set, so the list appears at once and photos replace the
		// null placeholders when the thread finishes.
		putphoto();
		Button log = (Button) actionBarView.findViewById(R.id.log);
		Button add = (Button) actionBarView.findViewById(R.id.addcon);
		Button del = (Button) actionBarView.findViewById(R.id.delcon);
		Button set = (Button) actionBarView.findViewById(R.id.settings);
		logCountView = (TextView) actionBarView.findViewById(R.id.logcount);
		log.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					Intent intent = new Intent(Callm.this, RLog.class);
					intent.putExtra("which", 1);
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addcontact();
			}
		});
		del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				delcontact();
			}
		});
		set.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(Callm.this, Preferences.class);
				context.startActivity(intent);
			}
		});
		try {
			// Shows the number of stored records from the DBRecs store; onResume repeats this so
			// the count is current after returning from RLog.
			logCountView.setText("" + dbRecords.getbinfoCount());
			dbRecords.closeDB();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// The rating prompt appears only on a Saturday and only until the user has tapped OK,
		// which stores "mak" as true.
		if (!ratedApp) {
			Calendar cal = Calendar.getInstance();
			int day = cal.get(Calendar.DAY_OF_WEEK);
			if (day == Calendar.SATURDAY) {
				req();
			}
		}
		if (checknet()) {
			startAppAd.loadAd();
		}
        // The mediation agent must exist before getid runs, because its onPostExecute calls
        // initInterstitial on it.
        mMediationAgent = SupersonicFactory.getInstance();
        getid();


	}
	/**
	 * Passes the photo through static fields on Det and RLog, since a Bundle here carries only the
	 * name, number and count. The detail fragment replaces the whole content view and is not put
	 * on the back stack.
	 */
	void showf(String name, String no, int count,Drawable photo){
		Det detail = new Det();
		try{
			Det.icon =photo;
			RLog.icon=photo;
		}catch(Exception e){
			e.printStackTrace();
		}
		Bundle args = new Bundle();
		args.putString("name", name);
		args.putString("no", no);
		args.putInt("count", count);
		detail.setArguments(args);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(android.R.id.content, detail);
		ft.commit();
	}

	private List<Rinfo> newAppInfo;

	/**
	 * For each entry, con_name is first tried as a contact display name; if a contact has that
	 * name its number is used, otherwise con_name itself is treated as a number. The number is
	 * turned into a contact id and then a photo. The thread writes the photo fields of the shared
	 * list and posts one adapter refresh to the UI thread when the loop ends; a failure on one
	 * entry is printed and the loop goes on.
	 */
	private void putphoto() {
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < newAppInfo.size(); i++) {

					try {
						if (get_Number(newAppInfo.get(i).con_name, context) != null) 
							newAppInfo.get(i).photo = getPhoto(fetchContactIdFromPhoneNumber(get_Number(newAppInfo.get(i).con_name, context)));
						else 
							newAppInfo.get(i).photo = getPhoto(fetchContactIdFromPhoneNumber(newAppInfo.get(i).con_name));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				runOnUiThread(new Runnable() {

					public void run() {
						adapter.notifyDataSetChanged();
					}
				});
			}
		});
		t.start();
	}
	@SuppressLint("InlinedApi")
	public Drawable getPhoto(String contactid) {
		// Every path that finds no usable photo returns this R.drawable.def image.
		Drawable photo = context.getResources().getDrawable(R.drawable.def);
		try{
			// First checks whether the contact has any Data row of the Photo type; with none, the
			// default is returned before any stream is opened.
			Cursor cur = getContentResolver().query(Data.CONTENT_URI, null,
				Data.CONTACT_ID + "=" + contactid + " AND " + Data.MIMETYPE
						+ "='"+ Photo.CONTENT_ITEM_TYPE + "'", null, null);
		if (cur != null) {
			if (!cur.moveToFirst()) {
				cur.close();
				photo = context.getResources().getDrawable(R.drawable.def);
				return photo;
				
			}
		}else{
			photo = context.getResources().getDrawable(R.drawable.def);
		return photo;
			
		}
		cur.close();
		}catch(Exception e){
				photo = context.getResources().getDrawable(R.drawable.def);
			return photo;
		}
		Uri person = ContentUris.withAppendedId(Contacts.CONTENT_URI,
				Long.parseLong(contactid));
		InputStream imageStream;
		try {
			// The photo stream comes from the contact's Photo.CONTENT_DIRECTORY path; if the
			// provider has no file there, the default image is returned.
			imageStream = getContentResolver().openInputStream(
					Uri.withAppendedPath(person,
							Contacts.Photo.CONTENT_DIRECTORY));
		} catch (FileNotFoundException e1) {
			return photo;
		}
		// Only the source name handed to createFromStream differs by API level; the image bytes
		// come from the same stream either way.
		if (apilevel >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			photo = Drawable.createFromStream(imageStream, Uri
					.withAppendedPath(person,
							ContactsContract.Contacts.Photo.DISPLAY_PHOTO)
					.toString());
		else
			photo = Drawable.createFromStream(imageStream, Uri
					.withAppendedPath(person,
							ContactsContract.Contacts.Photo.CONTENT_DIRECTORY)
					.toString());
		try {
			imageStream.close();
		} catch (Exception e) {
		}
		return photo;
	}
	/**
	 * PhoneLookup matches the given number against stored numbers in the provider's own way. The
	 * loop walks every matching row and keeps the last _ID it sees, and an empty string is
	 * returned when nothing matches.
	 */
	public String fetchContactIdFromPhoneNumber(String phoneNumber) {
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(phoneNumber));

		Cursor cursor = getContentResolver().query(uri,
				new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup._ID },
				null, null, null);

		String contactId = "";

		if (cursor.moveToFirst()) {
			do {

				contactId = cursor.getString(cursor
						.getColumnIndex(PhoneLookup._ID));
			} while (cursor.moveToNext());
		}
		cursor.close();
		return contactId;
	}

	public void stdp(String str) {
		System.out.println(str);

	}
	/**
	 * Walks every phone row in the contacts provider and compares display names
	 * case-insensitively. The first match returns its number with hyphens removed, so "555-1234"
	 * comes back as "5551234"; when no row matches the result is null.
	 */
	public String get_Number(String name, Context context) {

		String number = "";
		Uri uri = CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
				CommonDataKinds.Phone.DISPLAY_NAME, CommonDataKinds.Phone.NUMBER };
		Cursor people = context.getContentResolver().query(uri, projection,
				null, null, null);
		int indexName = people
				.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME);
		int indexNumber = people.getColumnIndex(CommonDataKinds.Phone.NUMBER);
		if (people.moveToFirst()) {
			do {
				String Name = people.getString(indexName);
				String Number = people.getString(indexNumber);
				if (Name != null && Name.equalsIgnoreCase(name)) {
					people.close();
					return Number.replace("-", "");
				}
			} while (people.moveToNext());
		}
		if (!number.equalsIgnoreCase("")) {
			return number.replace("-", "");
		} else {
			people.close();
			return null;
		}
	}

	/**
	 * For each selected entry, each stored row whose number or name equals the entry's is deleted
	 * and its contact's block flag cleared; del2 also handles rows with a matching number. The
	 * entry is then dropped from the in-memory list and the adapter refreshed.
	 */
	private void delcontact() {
		List<Binfo> allToDos = db.getAllbinfos();
		for (int k = 0; k < newAppInfo.size(); k++) {
			if (newAppInfo.get(k).isSelected()) {
				for (Binfo todo : allToDos) {
					if (todo.phone_no != null
							&& todo.phone_no.equals(newAppInfo.get(k).con_no)) {
						del(todo.id, todo.phone_no);
						del2(todo.phone_no, todo.contact_name);
					}
					if (todo.phone_no == null)
						del(todo.id, todo.phone_no);
					if (todo.contact_name.equals(newAppInfo.get(k).con_name))
						del(todo.id, todo.phone_no);

				}
				newAppInfo.remove(k);
				// the next item has moved into slot k
				k--;
				adapter.notifyDataSetChanged();
			}
		}
		db.closeDB();
	}

	/**
	 * Runs on its own thread: removes the stored row by id, then clears the send-to-voicemail flag
	 * on whatever contact the number resolves to.
	 */
	public void del(final int id, final String phone_no) {
		Thread t = new Thread(new Runnable() {
			public void run() {
			
				try {
					db.deletebinfo(id);
					up(
							fetchContactIdFromPhoneNumber(phone_no)
									, 0);
					up(
							fetchContactIdFromPhoneNumber(phone_no)
									, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * A number equal to its name marks an entry stored through addinfo2db with a null name, such
	 * as a typed "5551234" saved as both name and number. Only for those is the contact's flag
	 * cleared and the contact itself removed through deletefromc.
	 */
	public void del2(final String phone_no, final String contact_name) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				if (phone_no.equals(contact_name)) {
					up(
							fetchContactIdFromPhoneNumber(phone_no)
									, 0);
					up(
							fetchContactIdFromPhoneNumber(phone_no)
									, 0);
					deletefromc(fetchContactIdFromPhoneNumber(phone_no));
				}
			}
		});
		t.start();
	}

	/**
	 * The three dialog buttons map to the three ways of adding an entry: contact picker, call log
	 * or typed number.
	 */
	public void addcontact() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.addc));
		builder.setPositiveButton(getResources().getString(R.string.fromc),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						addFromContacts();
					}
				});
		builder.setNeutralButton(getResources().getString(R.string.call_log),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						getCallDetails();
					}
				});
		builder.setNegativeButton(getResources().getString(R.string.entno),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						addman();
					}
				});
		try {
			builder.show();
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * The typed text goes straight into the store without clean, then a raw contact is created for
	 * it. The up call must follow addtcon: the two up calls inside addinfo2db run before the
	 * contact exists, so only this one can find the new contact and set its flag.
	 */
	private void addman() {
		final Dialog dialog = new Dialog(this);
		dialog.setContentView(R.layout.addcontact);
		final EditText et = (EditText) dialog.findViewById(R.id.number);
		Button ok = (Button) dialog.findViewById(R.id.button1);
		Button can = (Button) dialog.findViewById(R.id.button2);
		// MULTIPLY tints both button backgrounds with the blue given.
		ok.getBackground().setColorFilter(
				Color.parseColor("#0000FF"),
				android.graphics.PorterDuff.Mode.MULTIPLY);
		can.getBackground().setColorFilter(
				Color.parseColor("#0000FF"),
				android.graphics.PorterDuff.Mode.MULTIPLY);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (!TextUtils.isEmpty(et.getText().toString())) {
					addinfo2db(null, et.getText().toString());
					addtcon(et.getText().toString(), et.getText().toString());
					up(
							fetchContactIdFromPhoneNumber(et.getText()
									.toString()), 1);
				}

			}

		});
		can.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		try {
			dialog.show();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * A null name stores the number as the name too, which del2 later uses to recognise entries
	 * that own an app-created contact. A null number adds nothing. The new entry goes to the end
	 * of the list without resorting, and the photo is read on the calling thread. The flag is set
	 * both before and after the insert.
	 */
	private void addinfo2db(String name, String no) {
		if (emptyHintView.getVisibility() == View.VISIBLE) {
			emptyHintView.setVisibility(View.INVISIBLE);
		}
		up(
				fetchContactIdFromPhoneNumber(no), 1);
		if (name != null) {
			if (no != null) {
				Rinfo ri = new Rinfo(getPhoto(fetchContactIdFromPhoneNumber(no))
						, name, no, 0, 0, getDateTime(), false);
				newAppInfo.add(ri);
				Binfo bi1 = new Binfo(name, no, getDateTime());
				// Writes the entry to the store with the current time from getDateTime as its
				// timestamp.
				db.createBinfo(bi1);
			}
		} else {
			if (no != null) {
				Rinfo ri = new Rinfo(
						getPhoto(fetchContactIdFromPhoneNumber(no)), no, no, 0,
						0, getDateTime(), false);
				newAppInfo.add(ri);
				Binfo bi1 = new Binfo(no, no, getDateTime());
				db.createBinfo(bi1);
			}
		}

		adapter.notifyDataSetChanged();
		up(
				fetchContactIdFromPhoneNumber(no), 1);
	}

	/**
	 * The batch is applied in order: the first operation inserts the raw contact, and each later
	 * one uses withValueBackReference(Data.RAW_CONTACT_ID, 0) to take that new row's id. Moving or
	 * removing the first operation would leave the name, phone and email rows without a raw
	 * contact. A failed batch is printed, and the later up call then finds no contact to flag.
	 */
	private void addtcon(String name, String no) {
		// create a list to build our ops in
		ArrayList<ContentProviderOperation> op_list = new ArrayList<ContentProviderOperation>();
		// add an operation to insert a new raw contact
		op_list.add(ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_TYPE, "com.draletro.mastercall")
				.withValue(RawContacts.ACCOUNT_NAME, "super call blocker")
				.build());
		// add an operation to associate all our data with the new contact
		op_list.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE,
						StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.GIVEN_NAME, " ").withValue(StructuredName.FAMILY_NAME, " ").build());
		op_list.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, no)
				.withValue(Phone.TYPE, Phone.TYPE_HOME).build());
		op_list.add(ContentProviderOperation
				.newInsert(Data.CONTENT_URI)
				.withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE,
						Email.CONTENT_ITEM_TYPE)
				.withValue(Email.DATA, " ")
				.withValue(Email.TYPE, Email.TYPE_OTHER).build());
		try {
			context.getContentResolver().applyBatch(
					ContactsContract.AUTHORITY, op_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addFromContacts() {
		readcontact();

	}

	/**
	 * Opens the system contact picker; the chosen contact arrives in onActivityResult under
	 * PICK_CONTACT.
	 */
	public void readcontact() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, PICK_CONTACT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				Cursor c = getContentResolver().query(contactData, null, null,
						null, null);
				// The picked URI points at a contact row; if reading a number column from it
				// fails, the number is looked up by display name through get_Number. A contact
				// with no name is stored under its number. clean strips separators before storing.
				if (c.moveToFirst()) {
					String name = c.getString(c
							.getColumnIndex(PhoneLookup.DISPLAY_NAME));
					String number = "";
					try {
						number = c.getString(c
								.getColumnIndex(Phone.NUMBER));
					} catch (Exception e) {
						number = get_Number(name, this);
					}
					if (!TextUtils.isEmpty(name)) {
						addinfo2db(name, clean(number));
					} else if (!TextUtils.isEmpty(number)) {
						addinfo2db(null, clean(number));
					}
				}
				c.close();
			}
			break;
		}
	}

	/**
	 * Unlike onCreate, "en_gb" is not mapped to the US locale here; "en" and "en_US" both become
	 * Locale("en", "US"), and any other value is applied as its own locale.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			logCountView.setText("" + dbRecords.getbinfoCount());
			dbRecords.closeDB();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (!newAppInfo.isEmpty()) {
			adapter.notifyDataSetChanged();
		}
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			lang = preferences.getString("lang", Locale.getDefault().toString());
		} catch (Exception e) {
			lang = "en_US";
		}
		if (lang.equals("en") || lang.equals("en_US")) {
			lang = "en_US";
		}
		Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config,
				getBaseContext().getResources().getDisplayMetrics());
	}

	/**
	 * stripSeparators keeps digits and dialable symbols, so "(555) 123-4567" becomes "5551234567".
	 */
	public static String clean(String number) {
		return PhoneNumberUtils.stripSeparators(number);
	}

	public void req() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(context.getResources().getString(R.string.rate));
		builder.setMessage(context.getResources()
				.getString(R.string.rate_msg));
		builder.setPositiveButton(
				context.getResources().getString(R.string.ok),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						try {
							// "mak" is saved before the store page opens, so the prompt stays off
							// even if opening the page fails. Close only dismisses the dialog, so
							// the prompt comes back on the next Saturday launch.
							SharedPreferences.Editor editor = preferences
									.edit();
							editor.putBoolean("mak", true);
							editor.commit();
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri
									.parse("market://details?id=com.draletro.mastercall"));
							startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		builder.setNegativeButton(
				context.getResources().getString(R.string.close),
				new Dialog.OnClickListener() {
					public void onClick(DialogInterface d, int w) {
						d.cancel();
					}
				});

		try {
			builder.show();
		} catch (Exception e) {

		}
	}

	// sets the contact's send-to-voicemail flag (1 blocks calls, 0 allows them)
	public void up(String cid, int i) {
		// The id is matched with a selection argument; an id that no contact has updates no row
		// and raises no error.
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		ops.add(ContentProviderOperation.newUpdate(Contacts.CONTENT_URI)
				.withSelection(Contacts._ID + "=?", new String[] { cid })
				.withValue(Contacts.SEND_TO_VOICEMAIL, i).build());

		try {
			getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public class NoComp implements Comparator<Rinfo> {
		@Override
		public int compare(Rinfo a, Rinfo b) {
			// Sorts by the sum of count and scount, largest first. For example, a with 3 and 1 gives 4
			// and b with 0 and 5 gives 5, so this returns 1 and b goes before a.
			// Collections.sort is stable, so entries with equal sums keep their stored order.
			return (b.count + b.scount) - (a.count + a.scount);
		}

	}

	/**
	 * Deletes every raw contact aggregated under the given contact id, not only one created by
	 * addtcon. A failed batch is printed; any other exception is ignored.
	 */
	public void deletefromc(String cid) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentResolver cr = context.getContentResolver();
		ops.add(ContentProviderOperation
				.newDelete(RawContacts.CONTENT_URI)
				.withSelection(RawContacts.CONTACT_ID + " = ?",
						new String[] { cid }).build());
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			ops.clear();
		} catch (OperationApplicationException e) {

			e.printStackTrace();
		} catch (Exception e3) {

		}
	}

	/**
	 * Returns the contact's display name for a number, or the number itself when no contact
	 * matches, so call-log items always have a label.
	 */
	public String getCN(String no) {
		String contactName = no;
		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(no));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contactUri, projection,
					null, null, null);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		}
		return contactName;
	}

	/**
	 * Same lookup as getCN but returns null when no contact matches, which lets callers tell saved
	 * contacts from bare numbers.
	 */
	public String getCNN(String no) {
		String contactName = null;
		String[] projection = new String[] { PhoneLookup.DISPLAY_NAME,
				PhoneLookup._ID };
		Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(no));
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(contactUri, projection,
					null, null, null);
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactName = cursor.getString(cursor
						.getColumnIndex(PhoneLookup.DISPLAY_NAME));
			}
			cursor.close();
		}
		return contactName;
	}

	/**
	 * The progress dialog is shown on the UI thread; the call log is read on a worker thread,
	 * newest call first, with one item per call, so a number called three times appears three
	 * times. Each item shows the contact name or the bare number. The choice dialog is built back
	 * on the UI thread, which also dismisses the progress dialog.
	 */
	private void getCallDetails() {
		final ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.show();
		Thread t = new Thread(new Runnable() {
			public void run() {
				String strOrder = android.provider.CallLog.Calls.DATE + " DESC";
				final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
						Callm.this,
						android.R.layout.select_dialog_multichoice);

				Cursor managedCursor = getContentResolver().query(
						CallLog.Calls.CONTENT_URI, null, null, null, strOrder);
				int number = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);

				while (managedCursor.moveToNext()) {
					String pn = managedCursor.getString(number);
					arrayAdapter.add(getCN(pn));

				}
				managedCursor.close();
				runOnUiThread(new Runnable() {
					public void run() {
						AlertDialog.Builder builderSingle = new AlertDialog.Builder(
								Callm.this);
						builderSingle.setTitle(getResources().getString(
								R.string.sel_no));
						builderSingle.setNegativeButton(
								getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								});
						builderSingle.setAdapter(arrayAdapter,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										// The item may be a name or a number. A name like "Alice"
										// resolves through get_Number to her number and getCNN
										// confirms a contact, so she is stored with both.
										// Otherwise the text is treated as a number: it is stored,
										// given a new contact, and that contact is flagged.
										String name = arrayAdapter
												.getItem(which);
										String contactname = getCNN(get_Number(
												name, context));
										if (contactname != null) {
											addinfo2db(name, get_Number(name,
													context));
										} else {
											addinfo2db(null, name);
											addtcon(name, name);
											up(
													fetchContactIdFromPhoneNumber(name)
															, 1);
										}
									}
								});

						try {
							builderSingle.show();
						} catch (Exception e) {

							e.printStackTrace();
						}

						if (progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

					}
				});

			}
		});
		t.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Uses a LONG date with a MEDIUM time; English variants format in the US locale, others in the
	 * default locale that the "lang" preference set.
	 */
	public String getDateTime() {
		String dateFormatted;
		if ((lang.equals("en") || lang.equals("en_US") || lang.equals("en_gb"))) {
			Date dt = new Date();
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
					DateFormat.MEDIUM, Locale.US);
			dateFormatted = df.format(dt);
		} else {
			Date dt = new Date();
			DateFormat df = DateFormat.getDateTimeInstance(DateFormat.LONG,
					DateFormat.MEDIUM, Locale.getDefault());
			dateFormatted = df.format(dt);
		}
		return dateFormatted;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles the back key here so the exit ad is shown before the activity finishes;
		// returning true marks the key as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showAdOnExit();
			finish(); 
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		showAdOnExit();
		finish();
	}
	/**
	 * True when any network whose type name is WIFI or MOBILE reports itself connected.
	 */
	private boolean checknet() {
		boolean WIFI = false;
		boolean MOBILE = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo = cm.getAllNetworkInfo();
		for (NetworkInfo ni : netInfo) {
			if (ni.getTypeName().equalsIgnoreCase("WIFI"))
				if (ni.isConnected())
					WIFI = true;
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isConnected())
					MOBILE = true;
		}
		return WIFI || MOBILE;
	}
	
	 /**
	 * show either the supersonic or startapp ad
	 * */
    private void showAdOnExit(){	  	
    	 // The interstitial can only be available after getid has initialised it with an
    	 // advertising id; until then the StartApp back-press ad is used.
    	 if (mMediationAgent.isInterstitialAdAvailable()) {
 			mMediationAgent.showInterstitial();
 		} else {
 			startAppAd.onBackPressed();
 		}
    }
 
	/**
	 * Read once when the class loads and used to choose API-dependent paths in getPhoto and getid.
	 */
	static final int apilevel = Build.VERSION.SDK_INT;
	private AppListTwo adapter;
	private SharedPreferences preferences;
	String lang = "en";
	private Supersonic mMediationAgent;
	/**
	 * Created when the activity is constructed; loadAd in onCreate runs only when checknet finds a
	 * connection.
	 */
	private StartAppAd startAppAd = new StartAppAd(this);
	/**
	 * Ensures initInterstitial runs at most once per activity instance.
	 */
	boolean isInitialized=false;
	
	void getid(){
		AsyncTask<Void, Void, String> task=new AsyncTask<Void, Void, String>(){

			String advertId;
		
			@Override
			protected String doInBackground(Void... params) {
				advertId=null;
				if(apilevel>=Build.VERSION_CODES.GINGERBREAD){
					AdvertisingIdClient.Info idInfo = null;
					try {
						idInfo = AdvertisingIdClient.getAdvertisingIdInfo(getApplicationContext());
						advertId = idInfo.getId();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
					} catch (Exception e){
						
					}
				}
				return advertId;
			}
			
			protected void onPostExecute(String adv){
				advertId=adv;
				// With a null id the interstitial is never initialised, so showAdOnExit falls back
				// to the StartApp ad.
				if(advertId!=null && !isInitialized){
					isInitialized = true;
					mMediationAgent.initInterstitial(Callm.this, "YOUR_SUPERSONIC_APP_KEY", advertId);
				}
			}
		};
		task.execute();
	}
}
