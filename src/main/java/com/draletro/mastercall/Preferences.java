/*
 * Builds the settings screen from the preferences XML resource, whose boxes store their values in
 * the default shared preferences that the other components read.
 */
package com.draletro.mastercall;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Settings screen. The keys are the ones CMReceiver, Bservice and the screens read: pref1, pref2,
 * pref4, pref5, pref8, pref9 and lang.
 */
public class Preferences extends SherlockPreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
