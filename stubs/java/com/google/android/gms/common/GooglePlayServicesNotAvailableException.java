package com.google.android.gms.common;

/** Stand-in for Play services' exception of the same name (not served here). */
public class GooglePlayServicesNotAvailableException extends Exception {
}
