/*
 * Checks what the main screen shows at launch: the empty hint, the rows of stored entries with
 * their counters, and the total of logged events. It also checks the settings button and that the
 * boxes on the screen it opens flip their keys. Data is written to DBHelper and DBRecs before
 * launch, and launch and rowName are shared with the other tests.
 */
package com.draletro.mastercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class MainScreenTest {

	/**
	 * Creates, starts and resumes a Callm, so everything done at launch has run.
	 */
	static Callm launch() {
		return Robolectric.buildActivity(Callm.class).setup().get();
	}

	/**
	 * Reads the contactname text from a fresh view of the row.
	 */
	static String rowName(Callm callm, int position) {
		View row = callm.listView.getAdapter().getView(position, null, callm.listView);
		return ((TextView) row.findViewById(R.id.contactname)).getText().toString();
	}

	@Test
	public void emptyListShowsTheHint() {
		Callm callm = launch();
		assertEquals(View.VISIBLE, callm.emptyHintView.getVisibility());
		assertEquals(0, callm.listView.getAdapter().getCount());
		assertEquals("0", callm.logCountView.getText().toString());
	}

	@Test
	public void storedEntriesAreListedByBlockedCallsAndMessages() {
		DBHelper db = new DBHelper(Device.app());
		// Blocked call and message counts for name0, name1 and name2, in that order.
		int[][] counts = { { 1, 0 }, { 2, 3 }, { 0, 2 } };
		for (int i = 0; i < counts.length; i++) {
			db.createBinfo(new Binfo("name" + i, "55500" + i, null));
		}
		for (Binfo b : db.getAllbinfos()) {
			// The digit after name finds the entry's counts whatever order getAllbinfos returns.
			int i = b.contact_name.charAt(4) - '0';
			db.updatebinfo(b.id, counts[i][0], counts[i][1]);
		}
		DBRecs recs = new DBRecs(Device.app());
		recs.createBinfo(new Binfo(null, "name1", "555001", "call", 0, null));
		recs.createBinfo(new Binfo(null, "name1", "555001", "smshi", 0, null));

		Callm callm = launch();
		ListView list = callm.listView;
		assertEquals(3, list.getAdapter().getCount());
		// The expected order name1, name2, name0 matches the totals 5, 2 and 1 of calls plus
		// messages.
		assertEquals("name1", rowName(callm, 0));
		assertEquals("name2", rowName(callm, 1));
		assertEquals("name0", rowName(callm, 2));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("2", ((TextView) row.findViewById(R.id.bcallno)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.bsmsno)).getText().toString());
		assertNotEquals(View.VISIBLE, callm.emptyHintView.getVisibility());
		// The log count is the number of DBRecs rows, 2, not the sum of the counters.
		assertEquals("2", callm.logCountView.getText().toString());
	}

	@Test
	public void settingsButtonOpensPreferencesWhoseBoxesStoreTheirKeys() {
		Callm callm = launch();
		callm.findViewById(R.id.settings).performClick();
		Intent started = shadowOf(callm).getNextStartedActivity();
		assertEquals(Preferences.class.getName(), started.getComponent().getClassName());

		Preferences settings = Robolectric.buildActivity(Preferences.class, started).setup().get();
		ListView list = settings.getListView();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Device.app());
		String[] keys = { "pref1", "pref2", "pref4", "pref5", "pref8", "pref9" };
		for (int i = 0; i < keys.length; i++) {
			// pref8 is taken to default to true and the other keys to false when unset.
			boolean before = prefs.getBoolean(keys[i], keys[i].equals("pref8"));
			// Clicks row i, relying on the six boxes being listed in the order of keys; each click
			// must flip its key.
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			assertEquals(keys[i], !before, prefs.getBoolean(keys[i], before));
		}
	}
}
