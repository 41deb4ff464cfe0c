/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps;

/** The map's switches for controls and gestures. */
public final class UiSettings {
	private boolean zoomControlsEnabled = true;
	private boolean gesturesEnabled = true;

	public void setZoomControlsEnabled(boolean enabled) {
		// Only stored here; Google Maps shows or hides the controls.
		zoomControlsEnabled = enabled;
	}

	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}
}
