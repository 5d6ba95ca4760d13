package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

/**
 * Stand-in for the Supersonic mediation agent (ad service, not served here). It does no network
 * work: an interstitial is available once initialised, until it is shown.
 */
public class Supersonic {

	public String appKey;
	public String userId;
	public int shown;
	boolean available;

	/**
	 * The activity is ignored.
	 */
	public void initInterstitial(Activity activity, String appKey, String userId) {
		this.appKey = appKey;
		this.userId = userId;
		available = true;
		System.out.println("Supersonic stand-in: interstitial initialised for user " + userId);
	}

	public boolean isInterstitialAdAvailable() {
		return available;
	}

	public void showInterstitial() {
		if (available) {
			available = false;
			shown++;
			System.out.println("Supersonic stand-in: interstitial shown");
		}
	}
}
