/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** The picture of a marker. */
public final class BitmapDescriptor {
	/**
	 * Public here; Google Maps keeps the descriptor opaque.
	 */
	public final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
