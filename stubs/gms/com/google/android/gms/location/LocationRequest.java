/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.location;

/** How often and how precisely a client wants positions. */
public final class LocationRequest {
	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Starts at high accuracy, unlike the library's create(), which starts at balanced power
	 * accuracy.
	 */
	int priority = PRIORITY_HIGH_ACCURACY;
	long interval = 60000;
	long fastestInterval = 10000;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		this.priority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		interval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		fastestInterval = millis;
		return this;
	}
}
