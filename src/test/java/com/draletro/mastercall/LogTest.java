/*
 * Checks the RLog screen, opened either from the main screen's log button or with a number in the
 * no extra. It covers rows listed newest first, icons and text by event kind, the empty notice,
 * and the clear menu item, which removes log rows and resets blocked counters. It also checks that
 * the lang setting, or the device locale, sets each screen's locale and the format of stored
 * dates. Test data goes straight into DBRecs and DBHelper, and helpers from the other tests read
 * it back.
 */
package com.draletro.mastercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class LogTest {

	/**
	 * Three logged events, two for Alice and one for Bob, and both entries given 1 blocked call
	 * and 1 blocked message, so a clear shows up in both the log and the counters.
	 */
	static void events() {
		DBRecs recs = new DBRecs(Device.app());
		recs.createBinfo(new Binfo(null, "Alice", "5551234", "call", 0, null));
		recs.createBinfo(new Binfo(null, "Bob", "5550000", "smshello", 0, null));
		recs.createBinfo(new Binfo(null, "Alice", "5551234", "smsbye", 0, null));
		DBHelper db = new DBHelper(Device.app());
		db.createBinfo(new Binfo("Alice", "5551234", null));
		db.createBinfo(new Binfo("Bob", "5550000", null));
		for (Binfo b : db.getAllbinfos()) {
			db.updatebinfo(b.id, 1, 1);
		}
	}

	static String row(RLog log, int position, int id) {
		ListView list = (ListView) log.findViewById(R.id.loglist);
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the what view's background was made from, which tells the event
	 * kind.
	 */
	static int icon(RLog log, int position) {
		ListView list = (ListView) log.findViewById(R.id.loglist);
		View what = list.getAdapter().getView(position, null, list).findViewById(R.id.what);
		return shadowOf(what.getBackground()).getCreatedFromResId();
	}

	static RLog logFromButton(Callm callm) {
		callm.findViewById(R.id.log).performClick();
		// Builds the log screen from the intent the button started, so it gets the extras Callm
		// set.
		return Robolectric.buildActivity(RLog.class, shadowOf(callm).getNextStartedActivity()).setup().get();
	}

	@Test
	public void logButtonShowsEveryEventNewestFirst() {
		events();
		RLog log = logFromButton(MainScreenTest.launch());
		assertEquals(3, ((ListView) log.findViewById(R.id.loglist)).getAdapter().getCount());
		// Newest first: the last event, Alice's smsbye, is row 0, shown with the sms prefix
		// dropped and with the out icon.
		assertEquals("Alice", row(log, 0, R.id.who));
		assertEquals("bye", row(log, 0, R.id.message));
		assertEquals(R.drawable.out, icon(log, 0));
		assertEquals("hello", row(log, 1, R.id.message));
		// A call event shows the callb string in place of a body, with the phone icon.
		assertEquals(log.getString(R.string.callb), row(log, 2, R.id.message));
		assertEquals(R.drawable.phone, icon(log, 2));
		assertTrue(row(log, 2, R.id.date).length() > 0);
		assertEquals(View.GONE, log.findViewById(R.id.norecs).getVisibility());
	}

	@Test
	public void emptyLogShowsNoRecords() {
		RLog log = logFromButton(MainScreenTest.launch());
		assertEquals(View.VISIBLE, log.findViewById(R.id.norecs).getVisibility());
	}

	static RLog logOf(String number) {
		Intent intent = new Intent(Device.app(), RLog.class).putExtra("no", number).putExtra("which", 0);
		return Robolectric.buildActivity(RLog.class, intent).setup().get();
	}

	@Test
	public void clearingOneNumbersLogLeavesTheOthers() {
		events();
		RLog log = logOf("5551234");
		// Filtered to Alice's number, two of the three events are shown.
		assertEquals(2, ((ListView) log.findViewById(R.id.loglist)).getAdapter().getCount());
		shadowOf(log).clickMenuItem(R.id.logdis);
		assertEquals(View.VISIBLE, log.findViewById(R.id.norecs).getVisibility());
		// Clearing one number's log removes only that number's events.
		assertEquals("[Bob/5550000/smshello]", BlockingTest.log().toString());
		for (Binfo b : new DBHelper(Device.app()).getAllbinfos()) {
			// Alice's counters are reset and Bob's are kept, checked as whether either counter is
			// nonzero; the entry's name is the failure message.
			assertEquals(b.contact_name, b.contact_name.equals("Alice") ? 0 : 1, b.count + b.scount > 0 ? 1 : 0);
		}
	}

	@Test
	public void clearingANumbersEmptyLogStillResetsItsCounters() {
		DBHelper db = new DBHelper(Device.app());
		db.createBinfo(new Binfo("Alice", "5551234", null));
		db.updatebinfo(db.getAllbinfos().get(0).id, 2, 1);
		// Alice has no log rows, yet clearing still zeroes her counters of 2 and 1.
		shadowOf(logOf("5551234")).clickMenuItem(R.id.logdis);
		assertEquals(0, BlockingTest.entry().count + BlockingTest.entry().scount);
	}

	@Test
	public void clearingTheWholeLogResetsEveryCounterAndTheLogCount() {
		events();
		ActivityController<Callm> main = Robolectric.buildActivity(Callm.class).setup();
		// The main screen's log count is 3, one per stored event.
		assertEquals("3", main.get().logCountView.getText().toString());
		RLog log = logFromButton(main.get());
		// The main screen is stopped while the log is cleared, then restarted so that it reads the
		// count again and shows 0.
		main.pause().stop();
		shadowOf(log).clickMenuItem(R.id.logdis);
		assertEquals(View.VISIBLE, log.findViewById(R.id.norecs).getVisibility());
		assertTrue(BlockingTest.log().isEmpty());
		for (Binfo b : new DBHelper(Device.app()).getAllbinfos()) {
			assertEquals(0, b.count + b.scount);
		}
		main.restart().resume();
		assertEquals("0", main.get().logCountView.getText().toString());
	}

	@Test
	public void languageSettingFormatsStoredDates() {
		// lang fr is read at launch and sets the screen's locale.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("lang", "fr").commit();
		Callm callm = MainScreenTest.launch();
		assertEquals("fr", callm.getResources().getConfiguration().locale.getLanguage());
		AddDeleteTest.addByHand(callm, "5550001");
		new DBRecs(Device.app()).createBinfo(new Binfo(null, "5550001", "5550001", "call", 0, null));
		Date now = new Date();
		// An entry's lct starts with the long French date, while a log event's lct starts with the
		// full French date.
		assertTrue(BlockingTest.entry().lct.startsWith(DateFormat.getDateInstance(DateFormat.LONG, Locale.FRENCH).format(now)));
		String event = new DBRecs(Device.app()).getAllbinfos().get(0).lct;
		assertTrue(event, event.startsWith(DateFormat.getDateInstance(DateFormat.FULL, Locale.FRENCH).format(now)));

		// Switching lang to en_gb gives the log screen Locale.UK.
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putString("lang", "en_gb").commit();
		RLog log = logOf("5550001");
		assertEquals(Locale.UK, log.getResources().getConfiguration().locale);
		new DBRecs(Device.app()).createBinfo(new Binfo(null, "5550001", "5550001", "call", 0, null));
		event = new DBRecs(Device.app()).getAllbinfos().get(1).lct;
		// The event written after the switch is checked against the full US English date form.
		assertTrue(event, event.startsWith(DateFormat.getDateInstance(DateFormat.FULL, Locale.US).format(now)));
		// The log screen built before that event still shows only the first one.
		assertEquals(1, ((ListView) log.findViewById(R.id.loglist)).getAdapter().getCount());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void deviceLanguageWithARegionIsAppliedOnEveryScreen() {
		events();
		Callm callm = MainScreenTest.launch();
		assertEquals(Locale.GERMANY, callm.getResources().getConfiguration().locale);
		DetailTest.openDetail(callm);
		assertEquals(Locale.GERMANY, callm.getResources().getConfiguration().locale);
		assertEquals(Locale.GERMANY, logOf("5551234").getResources().getConfiguration().locale);
	}
}
