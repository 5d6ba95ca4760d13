/*
 * RLog lists stored Binfo records, either only those whose phone number matches the number passed
 * in the extras (which == 0) or all of them, and lets the user clear that set. onCreate applies
 * the saved language, reads the extras, copies matching rows from DBRecs into newAppInfo and hands
 * that list to LogAdapter. clclog removes the same selection from DBRecs, resets the matching
 * DBHelper rows and empties the shown list. The static icon is set by the caller, and the home,
 * back-key and back-press paths clear it.
 */
package com.draletro.mastercall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class RLog extends SherlockActivity {

	LogAdapter logAdapter;
	private DBRecs recs;
	private DBHelper dbHelper;
	private ListView logList;
	private TextView noRecordsView;
	String name;
	String phoneNo;
	String uri = null;
	Context context = this;
	// Action bar icon, set before this activity is started
	static Drawable icon = null;
	/**
	 * 0 means filter by phoneNo; any other value shows every record. With no extras at all it
	 * becomes 1.
	 */
	int which = 0;
	String lang = "en";

	/**
	 * Rows handed to logAdapter; clclog clears this same list in place before notifying the
	 * adapter.
	 */
	private List<Binfo> newAppInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			// Falls back to the device locale string, for example "fr_FR", when no "lang"
			// preference is stored.
			lang = preferences.getString("lang", Locale.getDefault()
					.toString());
		} catch (Exception e) {
			lang = "en_US";
		}

		if (!lang.equals("en") && !lang.equals("en_US")) {
			// Splits the code at the underscore: "pt_BR" gives Locale("pt", "BR") and "de" gives
			// Locale("de", ""). This runs before setContentView, so the layout loads with the
			// chosen resources.
			Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext()
					.getResources()
					.updateConfiguration(
							config,
							getBaseContext().getResources()
									.getDisplayMetrics());
		} else {
			lang = "en_US";
			Locale.setDefault(Locale.US);
		}

		setContentView(R.layout.logcore);

		Intent i = getIntent();

		Bundle b = i.getExtras();

		if (b != null) {
			name = b.getString("name");
			phoneNo = b.getString("no");
			uri = b.getString("uri");
			// Bundle.getInt returns 0 when the key is absent, so extras without "which" still
			// filter by phone number.
			which = b.getInt("which");
		} else {
			which = 1;
		}

		recs = new DBRecs(this);

		dbHelper = new DBHelper(this);

		logAdapter = new LogAdapter(this);
		logList = (ListView) findViewById(R.id.loglist);
		noRecordsView = (TextView) findViewById(R.id.norecs);

		newAppInfo = new ArrayList<Binfo>();

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayUseLogoEnabled(true);

		ab.setTitle(name);

		List<Binfo> allToDos = recs.getAllbinfos();
		if (which == 0) {
			for (Binfo todo : allToDos) {
				// Exact string match, so the same number stored in another format is not included.
				if (todo.phone_no.equals(phoneNo)) {
					// A record whose copy throws is printed and skipped, and the rest are still
					// listed.
					try {
						newAppInfo.add(new Binfo(todo.uri, todo.contact_name,
								todo.phone_no, todo.misc1, 0, todo.lct));
					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}
		} else {
			ab.setTitle(getResources().getString(R.string.showlog));
			for (Binfo todo : allToDos) {
				try {
					newAppInfo.add(new Binfo(todo.uri, todo.contact_name,
							todo.phone_no, todo.misc1, 0, todo.lct));
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		}
		if (newAppInfo.isEmpty()) {
			noRecordsView.setVisibility(View.VISIBLE);
		} else {

			// Shows rows in the reverse of the order getAllbinfos returns them.
			Collections.reverse(newAppInfo);

		}

		// An empty list is still set as the adapter, with the no-records text shown over it.
		logAdapter.setListItems(newAppInfo);
		logList.setAdapter(logAdapter);

		// Uses the icon left by whoever started this activity.
		getSupportActionBar().setIcon(icon);
	}

	/**
	 * Shows a short toast from any thread by posting the work to the UI thread.
	 */
	public void post(final String s) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:

			// Clearing the static icon means a later start shows none unless the caller sets it
			// again.
			icon = null;

			finish();

			break;

		case R.id.logdis:

			clclog();
		}

		// Both handled items still pass to the superclass, which decides the returned value.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Uses the same which rule as onCreate: DBRecs rows are deleted, while DBHelper rows are kept
	 * and updated with 0, 0. Afterwards the list is cleared, the empty view is shown and both
	 * database handles are closed.
	 */
	private void clclog() {

		List<Binfo> logEntries = recs.getAllbinfos();
		List<Binfo> blocked = dbHelper.getAllbinfos();
		if (which == 0) {
			for (int k = 0; k < logEntries.size(); k++) {

				if (logEntries.get(k).phone_no.equals(phoneNo)) {

					recs.deletebinfo(logEntries.get(k).getId());
				}

			}
			for (int y = 0; y < blocked.size(); y++) {

				if (blocked.get(y).phone_no.equals(phoneNo)) {

					dbHelper.updatebinfo(blocked.get(y).id, 0, 0);

				}

			}
		} else {
			for (int k = 0; k < logEntries.size(); k++) {

				recs.deletebinfo(logEntries.get(k).getId());
			}

			for (int y = 0; y < blocked.size(); y++) {

				dbHelper.updatebinfo(blocked.get(y).id, 0, 0);

			}
		}
		newAppInfo.clear();

		noRecordsView.setVisibility(View.VISIBLE);

		logAdapter.notifyDataSetChanged();
		recs.closeDB();
		dbHelper.closeDB();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.logmenu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		try {
			lang = preferences.getString("lang", Locale.getDefault()
					.toString());
		} catch (Exception e) {
			lang = "en_US";
		}
		// Unlike onCreate, this applies English explicitly too, as Locale("en", "US"), so
		// returning from settings picks up any language change.
		if (lang.equals("en") || lang.equals("en_US")) {
			lang = "en_US";
		}
		Locale locale = new Locale(lang.split("_")[0], lang.contains("_") ? lang.split("_")[1] : "");
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext()
				.getResources()
				.updateConfiguration(config,
						getBaseContext().getResources().getDisplayMetrics());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Clears the shared icon before finishing, then still passes the key to the superclass.
		case KeyEvent.KEYCODE_BACK:
			icon = null;
			finish();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// The superclass call already finishes the activity; the icon is cleared here as well.
		super.onBackPressed();
		icon = null;
		finish();
	}

}
