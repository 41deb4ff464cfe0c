/*
 * Asks ExifInterface for the GPS tags and wraps the latitude and longitude in a Location with
 * provider name EXIF; no other fields, such as time or accuracy, are set.
 */
package es.ixlefen.sefarad.location;

import android.location.Location;
import android.media.ExifInterface;

/**
 * The position where a photo was taken, from its EXIF GPS tags.
 */
public class ExifGeoLocation {
	private final ExifInterface exif;

	public ExifGeoLocation(ExifInterface exif) {
		this.exif = exif;
	}

	/** The photo's GPS position, or null when it has none. */
	public Location getLocation() {
		float[] latLong = new float[2];
		if (!exif.getLatLong(latLong)) {
			return null;
		}
		Location location = new Location("EXIF");
		location.setLatitude(latLong[0]);
		location.setLongitude(latLong[1]);
		return location;
	}
}
