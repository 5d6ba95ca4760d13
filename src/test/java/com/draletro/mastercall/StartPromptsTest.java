/*
 * Checks the prompt and the ads Callm shows at start and on leaving. The rate dialog appears only
 * on Saturday and only until it is accepted; accepting stores mak and opens the store. The ad
 * classes StartAppAd and Supersonic record their calls in loaded and shown fields. The weekday is
 * set by moving the default time zone, which restoreZone puts back after each test, and the
 * Supersonic singleton is cleared so each test reads a fresh instance.
 */
package com.draletro.mastercall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.startapp.android.publish.StartAppAd;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import phone.PhoneRunner;

@RunWith(PhoneRunner.class)
public class StartPromptsTest {

	/**
	 * The zone in force before the test, saved because today moves it.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Sets the phone's clock to a zone where today is the given day of the week. */
	static void today(int dayOfWeek) {
		// Days to move ahead from the UTC weekday: if UTC says Wednesday (4) and Saturday (7) is
		// wanted, shift is (7 - 4 + 7) % 7 = 3, a zone 72 hours ahead.
		int shift = (dayOfWeek - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.DAY_OF_WEEK) + 7) % 7;
		TimeZone.setDefault(new SimpleTimeZone(shift * 24 * 3600 * 1000, "phone"));
		// Confirms the new zone gives the wanted day.
		assertEquals(dayOfWeek, Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
	}

	static String rateTitle() {
		AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no dialog has been shown.
		return latest == null ? null : String.valueOf(shadowOf(latest).getTitle());
	}

	@Test
	public void ratePromptOnSaturdayStoresTheAnswerAndOpensTheStore() {
		today(Calendar.SATURDAY);
		Callm callm = MainScreenTest.launch();
		assertEquals(callm.getString(R.string.rate), rateTitle());
		Device.click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		// Accepting stores mak as true and opens the app's market page.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(Device.app()).getBoolean("mak", false));
		Intent store = shadowOf(callm).getNextStartedActivity();
		assertEquals("market://details?id=com.draletro.mastercall", store.getDataString());
	}

	@Test
	public void ratePromptIsNotShownOnOtherDaysNorOnceAccepted() {
		today(Calendar.FRIDAY);
		MainScreenTest.launch();
		// No prompt is shown on Friday.
		assertNull(rateTitle());
		today(Calendar.SATURDAY);
		PreferenceManager.getDefaultSharedPreferences(Device.app()).edit().putBoolean("mak", true).commit();
		MainScreenTest.launch();
		// No prompt is shown on Saturday once mak is already true.
		assertNull(rateTitle());
	}

	@Test
	public void closeOnlyDismissesTheRatePrompt() {
		today(Calendar.SATURDAY);
		Callm callm = MainScreenTest.launch();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		Device.click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertFalse(prompt.isShowing());
		// The negative button only dismisses: mak stays unset and no activity is started.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(Device.app()).contains("mak"));
		assertNull(shadowOf(callm).getNextStartedActivity());
	}

	static void back(Callm callm) {
		// Sends both the down and the up event so the activity handles a full back press.
		callm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		callm.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void onlineStartLoadsTheAdAndBackShowsTheInterstitial() {
		// Clears the singleton so this test gets a new Supersonic instance.
		ReflectionHelpers.setStaticField(SupersonicFactory.class, "instance", null);
		Callm callm = MainScreenTest.launch();
		StartAppAd startApp = ReflectionHelpers.getField(callm, "startAppAd");
		assertTrue(startApp.loaded);
		Supersonic supersonic = SupersonicFactory.getInstance();
		// The interstitial becomes available only after work done off the main thread.
		Device.until(() -> supersonic.isInterstitialAdAvailable());
		assertEquals(36, supersonic.userId.length());
		back(callm);
		// Back shows the Supersonic interstitial, not the StartApp ad, and finishes the screen.
		assertEquals(1, supersonic.shown);
		assertEquals(0, startApp.shown);
		assertTrue(callm.isFinishing());
	}

	@Test
	public void withoutAnInterstitialBackShowsTheStartAppAd() {
		ReflectionHelpers.setStaticField(SupersonicFactory.class, "instance", null);
		// An executor that drops every task, so the AsyncTask work never runs and no interstitial
		// becomes available.
		ShadowPausedAsyncTask.overrideExecutor(task -> { });
		Callm callm = MainScreenTest.launch();
		StartAppAd startApp = ReflectionHelpers.getField(callm, "startAppAd");
		back(callm);
		assertEquals(0, SupersonicFactory.getInstance().shown);
		assertEquals(1, startApp.shown);
	}

	@Test
	public void offlineStartLoadsNoAd() {
		ConnectivityManager cm = (ConnectivityManager) Device.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both Wi-Fi and mobile are marked disconnected before launch.
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(false);
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)).setConnectionStatus(false);
		Callm callm = MainScreenTest.launch();
		// With no network, StartAppAd is never loaded.
		assertFalse(((StartAppAd) ReflectionHelpers.getField(callm, "startAppAd")).loaded);
	}
}
