/*
 * Writes test data through the content resolver as the phone would, and reads back what the app
 * changed there: contact ids, the send_to_voicemail flag and call-log rows. Contacts are found
 * only by exact number text, so callers must pass a number in the form it was stored. click and
 * until drive the main looper, where the app posts its UI work, while threadsDone watches the
 * plain threads the app does its other work on.
 */
package com.draletro.mastercall;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What a test does on the phone: fills its contacts and call log, and waits for the app's threads. */
final class Device {

	static android.app.Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ContentResolver resolver() {
		return app().getContentResolver();
	}

	/** Adds a contact as the phone's contacts app would; returns its Contacts URI. */
	static Uri contact(String name, String number, byte[] photo) {
		// A raw contact under a phone account; the data rows below give it a name, a number and,
		// if one is passed, a photo.
		ContentValues raw = new ContentValues();
		raw.put(RawContacts.ACCOUNT_TYPE, "phone");
		long rawId = ContentUris.parseId(resolver().insert(RawContacts.CONTENT_URI, raw));
		data(rawId, StructuredName.CONTENT_ITEM_TYPE, StructuredName.DISPLAY_NAME, name);
		data(rawId, Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, number);
		if (photo != null) {
			ContentValues v = new ContentValues();
			v.put(Data.RAW_CONTACT_ID, rawId);
			v.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
			v.put(Photo.PHOTO, photo);
			resolver().insert(Data.CONTENT_URI, v);
		}
		// The URI is built from a lookup by number, so when two contacts share a number the first
		// match is returned.
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId(number));
	}

	private static void data(long rawId, String mimetype, String column, String value) {
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, rawId);
		v.put(Data.MIMETYPE, mimetype);
		v.put(column, value);
		resolver().insert(Data.CONTENT_URI, v);
	}

	/** The id of the contact with this number, or -1. */
	static long contactId(String number) {
		// Matches the number text exactly, so 5551234 does not find a contact stored as 555-1234.
		try (Cursor c = resolver().query(Phone.CONTENT_URI, new String[] { "contact_id" }, Phone.NUMBER + " = ?",
				new String[] { number }, null)) {
			return c.moveToFirst() ? c.getLong(0) : -1;
		}
	}

	/** A contact's send_to_voicemail flag, or -1 when there is no such contact. */
	static int voicemail(String number) {
		// With no contact the id is -1, no row matches, and the result is -1.
		try (Cursor c = resolver().query(Contacts.CONTENT_URI, new String[] { Contacts.SEND_TO_VOICEMAIL },
				Contacts._ID + " = ?", new String[] { String.valueOf(contactId(number)) }, null)) {
			return c.moveToFirst() ? c.getInt(0) : -1;
		}
	}

	/**
	 * A bare call-log row; date is in milliseconds and sets the order in which the app lists the
	 * calls.
	 */
	static void call(String number, long date) {
		ContentValues v = new ContentValues();
		v.put(CallLog.Calls.NUMBER, number);
		v.put(CallLog.Calls.DATE, date);
		resolver().insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** Clicks a view and lets the main looper run what the click posted. */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether the threads the app started (Thread-N) have all ended. */
	static boolean threadsDone() {
		// Relies on the default names the JVM gives unnamed threads, so a thread the app names
		// itself is not counted.
		return Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getName().startsWith("Thread-") && t.isAlive());
	}

	/** Runs the main looper until the condition holds, for work the app does on its own threads. */
	static void until(BooleanSupplier condition) {
		// Gives up after ten seconds, idling the looper and then sleeping 20 milliseconds on each
		// round.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as a test failure.
				throw new AssertionError(e);
			}
		}
	}
}
