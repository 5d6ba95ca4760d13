package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Play services' advertising id client (ad service, not served here). The id is made
 * on this machine, a random UUID kept for the process.
 */
public class AdvertisingIdClient {

	static final String ID = UUID.randomUUID().toString();

	public static Info getAdvertisingIdInfo(Context context) throws IOException,
			IllegalStateException, GooglePlayServicesNotAvailableException,
			GooglePlayServicesRepairableException {
		// Answers at once on any thread, where Play services throws IllegalStateException when
		// called on the main thread.
		return new Info(ID);
	}

	public static class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
