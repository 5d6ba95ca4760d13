package com.android.internal.telephony;

/**
 * The app's own copy of Android's hidden telephony interface, with the one member it calls: the
 * platform's current copy has no endCall(). The phone (or the test host) hands in the instance.
 */
public interface ITelephony {

	/**
	 * Unlike the platform's AIDL interface, this one extends no IInterface and declares no
	 * RemoteException.
	 */
	boolean endCall();
}
