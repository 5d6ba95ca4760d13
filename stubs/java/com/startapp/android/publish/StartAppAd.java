package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for StartApp's interstitial ad (ad service, not served here). It does no network work:
 * it keeps whether an ad was loaded and how many were shown, and prints each step.
 */
public class StartAppAd {

	public boolean loaded;
	public int shown;

	/**
	 * The context is neither used nor kept.
	 */
	public StartAppAd(Context context) {
	}

	public void loadAd() {
		loaded = true;
		System.out.println("StartApp stand-in: ad loaded for " + StartAppSDK.appId);
	}

	/** Shows the exit ad when one was loaded. */
	public void onBackPressed() {
		if (loaded) {
			loaded = false;
			shown++;
			System.out.println("StartApp stand-in: exit ad shown");
		}
	}
}
