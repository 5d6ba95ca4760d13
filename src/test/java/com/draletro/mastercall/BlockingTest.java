/*
 * Simulates incoming calls and messages and checks what the blocking code does with them. Each
 * test looks at whether the call is ended (counted by PhoneLine.ended), the per-entry counters,
 * the event log in DBRecs and the notification. A call goes out as a phone-state broadcast whose
 * receiver starts Bservice, which the test then runs by hand. A message goes out as an ordered
 * SMS_RECEIVED broadcast built from hand-made PDUs. In these tests pref1 blocks listed senders'
 * messages, pref2 private numbers, pref4 all calls, pref5 all messages, and pref9 turns on
 * notifications.
 */
package com.draletro.mastercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import phone.PhoneLine;
import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class BlockingTest {

	/**
	 * Sets a key to true; commit makes it visible before the next broadcast is sent.
	 */
	static void set(String key) {
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean(key, true).commit();
	}

	static void list(String name, String number) {
		new DBHelper(Device.app()).createBinfo(new Binfo(name, number, null));
	}

	/**
	 * The first stored entry; each test stores at most one, so its counters are the ones the
	 * blocking code updated.
	 */
	static Binfo entry() {
		return new DBHelper(Device.app()).getAllbinfos().get(0);
	}

	/**
	 * Each logged event as name/number/misc1, where misc1 is call, or sms followed by the message
	 * body.
	 */
	static List<String> log() {
		List<String> events = new ArrayList<String>();
		for (Binfo b : new DBRecs(Device.app()).getAllbinfos()) {
			events.add(b.contact_name + "/" + b.phone_no + "/" + b.misc1);
		}
		return events;
	}

	/** The phone rings: the state broadcast goes out, and the service the receiver started is run. */
	static boolean ring(String number) {
		Device.app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// Runs the receiver on the main looper so that any service it starts is queued.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(Device.app()).getNextStartedService();
		// No service was started, which means the receiver ignored this broadcast.
		if (started == null) {
			return false;
		}
		assertEquals(Bservice.class.getName(), started.getComponent().getClassName());
		// Builds the intent service and calls onHandleIntent directly, so the blocking work
		// finishes before ring returns.
		Robolectric.buildIntentService(Bservice.class, started).create().get().onHandleIntent(started);
		return true;
	}

	static AudioManager audio() {
		return (AudioManager) Device.app().getSystemService(Context.AUDIO_SERVICE);
	}

	static NotificationManager notifications() {
		return (NotificationManager) Device.app().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	static void assertOpensLog(int id) {
		Intent open = shadowOf(shadowOf(notifications()).getNotification(id).contentIntent).getSavedIntent();
		assertEquals(RLog.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void listedCallerIsEndedCountedLoggedAndNotified() {
		list("Alice", "5551234");
		set("pref9");
		// Vibrate is set beforehand so the later check shows the ringer mode is left as it was
		// after the call is ended.
		audio().setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(ring("5551234"));
		assertEquals(1, PhoneLine.ended);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
		assertEquals(1, entry().count);
		assertEquals("[Alice/5551234/call]", log().toString());
		// Notification 7 is the call notice, and its content intent opens the RLog screen.
		assertOpensLog(7);
		// Without CALL_PHONE the call is not ended again: the ended count stays 1 and the ringer
		// mode is still unchanged.
		shadowOf(Device.app()).denyPermissions(Manifest.permission.CALL_PHONE);
		assertTrue(ring("5551234"));
		assertEquals(1, PhoneLine.ended);
		assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio().getRingerMode());
	}

	@Test
	public void unlistedCallerRingsOn() {
		list("Alice", "5551234");
		assertTrue(ring("5559999"));
		assertEquals(0, PhoneLine.ended);
		assertEquals(0, entry().count);
		assertTrue(log().isEmpty());
		assertNull(shadowOf(notifications()).getNotification(7));
	}

	@Test
	public void blockAllEndsEveryCallAndCountsListedOnes() {
		list("Alice", "5551234");
		set("pref4");
		assertTrue(ring("5559999"));
		assertEquals(1, PhoneLine.ended);
		assertTrue(ring("5551234"));
		assertEquals(2, PhoneLine.ended);
		assertEquals(1, entry().count);
		// The unlisted caller is logged with its number as the name, and only the listed caller's
		// counter rises.
		assertEquals("[5559999/5559999/call, Alice/5551234/call]", log().toString());
	}

	@Test
	public void privateNumberIsEndedWhenBlockedAndEmptyNumberStartsNothing() {
		// -2 reaches the service as a private number, but without pref2 it is let through.
		assertTrue(ring("-2"));
		assertEquals(0, PhoneLine.ended);
		set("pref2");
		assertTrue(ring("-2"));
		assertEquals(1, PhoneLine.ended);
		String priv = Device.app().getString(R.string.priv);
		// A blocked private call is logged with the priv string as both name and number.
		assertEquals("[" + priv + "/" + priv + "/call]", log().toString());
		// An empty number makes the receiver start no service.
		assertFalse(ring(""));
	}

	/** An SMS-DELIVER PDU as the radio hands it over: GSM 7-bit body, no service centre. */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00);
		pdu.write(0x04);
		// The address length counts digits, not bytes.
		pdu.write(from.length());
		pdu.write(0x81);
		// An odd digit count is padded with F and each pair is swapped into semi-octets: 5551234
		// becomes 5551234F, then the bytes 0x55, 0x15, 0x32, 0xF4.
		String digits = from.length() % 2 == 0 ? from : from + "F";
		for (int i = 0; i < digits.length(); i += 2) {
			pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
		}
		pdu.write(0x00);
		pdu.write(0x00);
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x00, 0x00, 0x00, 0x00 }, 0, 7);
		// The user data length is the character count, because each character is packed into 7
		// bits.
		pdu.write(body.length());
		// Characters are packed least significant bit first. For hi, 0x68 fills bits 0 to 6 and
		// 0x69 fills bits 7 to 13, giving the byte 0xE8 here and 0x34 from the 6 leftover bits.
		int bits = 0, value = 0;
		for (char c : body.toCharArray()) {
			value |= (c & 0x7f) << bits;
			bits += 7;
			while (bits >= 8) {
				pdu.write(value & 0xff);
				value >>= 8;
				bits -= 8;
			}
		}
		// Flushes the last partial byte; when the bits end on a byte boundary there is nothing
		// left to write.
		if (bits > 0) {
			pdu.write(value);
		}
		return pdu.toByteArray();
	}

	/** A message arrives: the ordered broadcast goes out, and reports whether the messaging app got it. */
	static boolean sms(String from, String... parts) {
		// A one-element array so the anonymous receiver can set the flag.
		boolean[] delivered = { false };
		IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Priority 0 places this receiver after any of higher priority in the ordered broadcast,
		// so an abort earlier in the chain leaves the flag false.
		filter.setPriority(0);
		BroadcastReceiver messaging = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				delivered[0] = true;
			}
		};
		Device.app().registerReceiver(messaging, filter);
		// Each part becomes its own PDU in the pdus extra, the way a message split over several
		// parts arrives.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = pdu(from, parts[i]);
		}
		Device.app().sendOrderedBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", pdus), null);
		shadowOf(Looper.getMainLooper()).idle();
		// Unregistered so that later sms calls in the same test do not reach this receiver.
		Device.app().unregisterReceiver(messaging);
		return delivered[0];
	}

	@Test
	public void blockAllSmsAbortsLogsAndNotifies() {
		// The sender is a contact but not a listed entry, so the logged name comes from the
		// contacts lookup.
		Device.contact("Alice", "5551234", null);
		set("pref5");
		set("pref9");
		assertFalse(sms("5551234", "hello"));
		assertEquals("[Alice/5551234/smshello]", log().toString());
		assertOpensLog(8);
	}

	@Test
	public void smsFromAListedNumberIsAbortedCountedAndLogged() {
		list("Alice", "5551234");
		set("pref1");
		assertFalse(sms("5551234", "hi ", "there"));
		assertEquals(1, entry().scount);
		// The two parts are joined into one body, hi there.
		assertEquals("[Alice/5551234/smshi there]", log().toString());
		// There is no notification 8 because pref9 is unset.
		assertNull(shadowOf(notifications()).getNotification(8));
	}

	@Test
	public void smsGoesThroughWithNeitherSetting() {
		list("Alice", "5551234");
		assertTrue(sms("5551234", "hello"));
		assertEquals(0, entry().scount);
		assertTrue(log().isEmpty());
	}
}
