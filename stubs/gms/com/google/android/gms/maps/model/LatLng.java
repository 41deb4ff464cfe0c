/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps.model;

/** A latitude and longitude in degrees. */
public final class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		// Unlike Google Maps, keeps latitude unclamped and longitude unwrapped.
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
