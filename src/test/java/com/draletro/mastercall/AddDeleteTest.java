/*
 * Drives the main screen's add and delete buttons and checks each outcome in three places: the
 * rows DBHelper stores, the list adapter's count, and the send_to_voicemail flag of the matching
 * phone contact. The add chooser offers three routes. Its negative button opens a hand-entry
 * dialog, its positive button starts a contact pick that the test answers itself, and its neutral
 * button lists the call log. The helpers read the latest dialog after each click, so they must run
 * in order on the same Callm.
 */
package com.draletro.mastercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class AddDeleteTest {

	/**
	 * Clicking the add button shows a chooser dialog, and the latest alert dialog is that chooser,
	 * so no other dialog may open between the click and the read.
	 */
	static AlertDialog addDialog(Callm callm) {
		callm.findViewById(R.id.addcon).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The chooser's negative button leads to the hand-entry dialog, where the number is typed and
	 * confirmed with button1; Device.click idles the looper so the dialog's work has run before
	 * this returns.
	 */
	static void addByHand(Callm callm, String number) {
		Device.click(addDialog(callm).getButton(AlertDialog.BUTTON_NEGATIVE));
		Dialog entry = ShadowDialog.getLatestDialog();
		((EditText) entry.findViewById(R.id.number)).setText(number);
		Device.click(entry.findViewById(R.id.button1));
	}

	/**
	 * Reads every stored row back as name/number, so a hand-entered number with no contact shows
	 * as 5550001/5550001.
	 */
	static List<String> stored() {
		List<String> entries = new ArrayList<String>();
		for (Binfo b : new DBHelper(Device.app()).getAllbinfos()) {
			entries.add(b.contact_name + "/" + b.phone_no);
		}
		return entries;
	}

	@Test
	public void numberEnteredByHandIsStoredListedAndSentToVoicemail() {
		Callm callm = MainScreenTest.launch();
		addByHand(callm, "5550001");
		assertEquals("[5550001/5550001]", stored().toString());
		assertEquals(1, callm.listView.getAdapter().getCount());
		assertEquals(1, Device.voicemail("5550001"));
	}

	@Test
	public void emptyEntryAddsNothing() {
		Callm callm = MainScreenTest.launch();
		addByHand(callm, "");
		assertTrue(stored().isEmpty());
		assertEquals(0, callm.listView.getAdapter().getCount());
		// An empty entry creates no contact either: looking up an empty number finds none and
		// yields -1.
		assertEquals(-1, Device.contactId(""));
	}

	@Test
	public void pickedContactIsStoredWithItsNumberFoundByName() {
		Uri alice = Device.contact("Alice", "555-1234", null);
		Callm callm = MainScreenTest.launch();
		// The positive button starts a pick from the contacts list; the test answers it with
		// Alice's contact URI.
		Device.click(addDialog(callm).getButton(AlertDialog.BUTTON_POSITIVE));
		Intent pick = shadowOf(callm).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
		shadowOf(callm).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(alice));
		// The stored number has the dashes of 555-1234 dropped, while the voicemail flag is looked
		// up by the contact's own number.
		assertEquals("[Alice/5551234]", stored().toString());
		assertEquals(1, Device.voicemail("555-1234"));
	}

	/**
	 * The calls at times 1000 and 2000 put the later one, 555-9999, first in the list, and the
	 * known number shows as its contact name, Alice.
	 */
	static AlertDialog callLog(Callm callm) {
		Device.call("555-1234", 1000);
		Device.call("555-9999", 2000);
		Device.click(addDialog(callm).getButton(AlertDialog.BUTTON_NEUTRAL));
		String title = callm.getString(R.string.sel_no);
		// The list appears only after work off the main thread, so this waits until the latest
		// dialog carries the sel_no title.
		Device.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("555-9999", list.getListView().getAdapter().getItem(0));
		assertEquals("Alice", list.getListView().getAdapter().getItem(1));
		return list;
	}

	@Test
	public void callLogRowOfAContactIsStoredWithItsNumber() {
		Device.contact("Alice", "555-1234", null);
		Callm callm = MainScreenTest.launch();
		shadowOf(callLog(callm)).clickOnItem(1);
		assertEquals("[Alice/5551234]", stored().toString());
		assertEquals(1, Device.voicemail("555-1234"));
	}

	@Test
	public void callLogRowOfAnUnknownNumberGetsAStandAloneContact() {
		Device.contact("Alice", "555-1234", null);
		Callm callm = MainScreenTest.launch();
		shadowOf(callLog(callm)).clickOnItem(0);
		// An unknown number is stored under itself as the name, and a flag of 1 shows that a new
		// contact was created for it.
		assertEquals("[555-9999/555-9999]", stored().toString());
		assertEquals(1, Device.voicemail("555-9999"));
	}

	/**
	 * Ticks the sms checkbox for deletion on every row whose name matches, using a view the
	 * adapter builds fresh for that index.
	 */
	static void tick(Callm callm, String name) {
		ListView list = callm.listView;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (MainScreenTest.rowName(callm, i).equals(name)) {
				((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.sms)).performClick();
			}
		}
	}

	@Test
	public void deletingATickedContactClearsItsRowEntryAndFlag() {
		Uri alice = Device.contact("Alice", "555-1234", null);
		Callm callm = MainScreenTest.launch();
		Device.click(addDialog(callm).getButton(AlertDialog.BUTTON_POSITIVE));
		shadowOf(callm).receiveResult(shadowOf(callm).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, new Intent().setData(alice));
		addByHand(callm, "5550002");
		tick(callm, "Alice");
		callm.findViewById(R.id.delcon).performClick();
		// Deletion runs on the app's threads, so this waits until they end and Alice's flag is
		// cleared.
		Device.until(() -> Device.threadsDone() && Device.voicemail("555-1234") == 0);
		assertEquals("[5550002/5550002]", stored().toString());
		assertEquals(1, callm.listView.getAdapter().getCount());
		assertEquals("5550002", MainScreenTest.rowName(callm, 0));
		// Alice's contact survives with only its voicemail flag reset, unlike a stand-alone entry.
		assertTrue(Device.contactId("555-1234") > 0);
	}

	@Test
	public void deletingAStandAloneEntryRemovesItsContactAndKeepsTheUnticked() {
		Callm callm = MainScreenTest.launch();
		addByHand(callm, "5550001");
		addByHand(callm, "5550002");
		tick(callm, "5550001");
		callm.findViewById(R.id.delcon).performClick();
		// A stand-alone entry's contact is deleted outright, so the wait ends once its number no
		// longer resolves.
		Device.until(() -> Device.threadsDone() && Device.contactId("5550001") == -1);
		assertEquals("[5550002/5550002]", stored().toString());
		// The unticked entry keeps both its contact and its flag.
		assertEquals(1, Device.voicemail("5550002"));
	}
}
