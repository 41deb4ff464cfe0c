/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A polygon that the map holds. */
public final class Polygon {
	private final PolygonOptions options;

	public Polygon(PolygonOptions options) {
		this.options = options;
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(options.points);
	}
}
