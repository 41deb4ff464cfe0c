/*
 * Robolectric shadow under which every Geocoder.getFromLocation returns the shared static
 * addresses list itself, ignoring the position and maxResults; tests fill the list before the app
 * geocodes.
 */
package es.ixlefen.sefarad;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's geocoding service for tests: every Geocoder answers with the addresses that the test
 * gave, as the platform's backend would for the device's position.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {
	public static List<Address> addresses = new ArrayList<Address>();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return addresses;
	}
}
