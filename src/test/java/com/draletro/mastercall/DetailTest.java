/*
 * Checks the contact photos in the main list and the detail panel that a row tap opens. Entries
 * and log rows are written straight to DBHelper and DBRecs before launch. Contacts get a 3 by 3
 * PNG photo, so the bitmap width tells a contact photo apart from the def drawable, and native
 * graphics mode makes that PNG really encode and decode. Photos and counts are filled in by the
 * app's threads, so each test waits with Device.until before reading views.
 */
package com.draletro.mastercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

	/**
	 * A blank 3 by 3 PNG; only its width matters to the checks.
	 */
	static byte[] photo() {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	static int width(Drawable d) {
		return ((BitmapDrawable) d).getBitmap().getWidth();
	}

	@Test
	public void contactPhotoReplacesTheDefaultInItsRow() {
		Device.contact("Alice", "555-1234", photo());
		DBHelper db = new DBHelper(Device.app());
		db.createBinfo(new Binfo("Alice", "5551234", null));
		db.createBinfo(new Binfo("Bob", "5550000", null));
		Callm callm = MainScreenTest.launch();
		ListView list = callm.listView;
		// Photos are set off the main thread, so this waits until row 1, whose number has no
		// contact, has a badge drawable.
		Device.until(() -> ((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.badge))
				.getDrawable() != null);
		assertEquals(3, width(((ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.badge))
				.getDrawable()));
		// Bob has no contact, so his badge is the def drawable, compared by width.
		assertEquals(width(callm.getResources().getDrawable(R.drawable.def)),
				width(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.badge)).getDrawable()));
	}

	/** Taps the first row; returns the detail panel it shows. */
	static View openDetail(Callm callm) {
		ListView list = callm.listView;
		// A fresh view of row 0 is clicked at position 0 with id 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The detail panel is added as a fragment in the content container once the click's work
		// has run.
		Device.until(() -> callm.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
		return callm.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
	}

	@Test
	public void tappedRowShowsItsDetailsAndActions() {
		Device.contact("Alice", "555-1234", photo());
		DBHelper db = new DBHelper(Device.app());
		db.createBinfo(new Binfo("Alice", "5551234", null));
		// Sets Alice's counts to 2 blocked calls and 1 blocked message, which the panel's labels
		// then show.
		db.updatebinfo(db.getAllbinfos().get(0).id, 2, 1);
		DBRecs recs = new DBRecs(Device.app());
		recs.createBinfo(new Binfo(null, "Alice", "5551234", "smshello", 0, null));
		recs.createBinfo(new Binfo(null, "Alice", "5551234", "call", 0, null));
		recs.createBinfo(new Binfo(null, "Bob", "5550000", "smsbye", 0, null));
		Callm callm = MainScreenTest.launch();
		// Waits for the threads started at launch to end before opening the panel.
		Device.until(() -> Device.threadsDone());
		View det = openDetail(callm);
		assertEquals("Alice", ((TextView) det.findViewById(R.id.name)).getText().toString());
		assertEquals("Calls blocked: 2", ((TextView) det.findViewById(R.id.cblocked)).getText().toString());
		assertEquals("SMS blocked: 1", ((TextView) det.findViewById(R.id.sblocked)).getText().toString());
		assertEquals(3, width(((ImageView) det.findViewById(R.id.image)).getDrawable()));

		Device.click(det.findViewById(R.id.call));
		Intent call = shadowOf(callm).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call uses the stored number without dashes, not the contact's 555-1234.
		assertEquals("tel:5551234", call.getDataString());
		Device.click(det.findViewById(R.id.sms));
		Intent sms = shadowOf(callm).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		// The message intent passes the number in the address extra.
		assertEquals("5551234", sms.getStringExtra("address"));
		Device.click(det.findViewById(R.id.showlog));
		Intent log = shadowOf(callm).getNextStartedActivity();
		assertEquals(RLog.class.getName(), log.getComponent().getClassName());
		assertEquals("5551234", log.getStringExtra("no"));
		// The log is opened filtered to this number, with which set to 0.
		assertEquals(0, log.getIntExtra("which", -1));
		// Opening the log also hides the panel.
		assertFalse(det.isShown());
	}

	@Test
	public void entryWithoutAContactShowsTheDefaultPhotoAndCloseHidesThePanel() {
		new DBHelper(Device.app()).createBinfo(new Binfo("5550001", "5550001", null));
		Callm callm = MainScreenTest.launch();
		Device.until(() -> Device.threadsDone());
		View det = openDetail(callm);
		assertTrue(det.isShown());
		assertEquals(width(callm.getResources().getDrawable(R.drawable.def)),
				width(((ImageView) det.findViewById(R.id.image)).getDrawable()));
		Device.click(det.findViewById(R.id.close));
		assertFalse(det.isShown());
	}
}
