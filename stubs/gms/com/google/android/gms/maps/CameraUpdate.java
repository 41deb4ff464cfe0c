/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move: to a position, or onto a box. */
public final class CameraUpdate {
	final CameraPosition position;
	final LatLngBounds bounds;

	CameraUpdate(CameraPosition position, LatLngBounds bounds) {
		this.position = position;
		this.bounds = bounds;
	}
}
