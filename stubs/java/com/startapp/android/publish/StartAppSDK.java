package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK's entry point (ad service, not served here). It does no network
 * work: it remembers that it was initialised and with which app id, and prints it.
 */
public class StartAppSDK {

	static String appId;

	/**
	 * The context and returnAds are ignored.
	 */
	public static void init(Context context, String id, boolean returnAds) {
		appId = id;
		System.out.println("StartApp stand-in: initialised for " + id);
	}
}
