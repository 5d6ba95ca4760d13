package com.supersonic.mediationsdk.sdk;

/**
 * Stand-in for Supersonic's factory (ad service, not served here): one agent for the process.
 */
public class SupersonicFactory {

	static Supersonic instance;

	public static synchronized Supersonic getInstance() {
		if (instance == null) {
			instance = new Supersonic();
		}
		return instance;
	}
}
