/*
 * Launches HomeActivity with the package's launcher intent under a geocoder shadow. It waits until
 * the activity reports its location lookup done, then checks the location title. With a device
 * fix, the shadow's address is shown and the fix is saved. With none, the no-data text shows and a
 * touch moves on to MainActivity.
 */
package es.ixlefen.sefarad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.TextView;

import es.ixlefen.sefarad.db.DataBaseHandler;

import java.util.Collections;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home screen. */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetAppState();
	}

	private HomeActivity launchHome() throws Exception {
		// The same intent the device launcher sends, so HomeActivity runs as on a first start.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("es.ixlefen.sefarad");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		// The location title is written only when the lookup finishes, so every check waits for
		// locationDone first.
		AppTestSupport.waitFor(() -> home.locationDone);
		return home;
	}

	private String locationText(HomeActivity home) {
		return ((TextView) home.findViewById(R.id.location_title)).getText().toString();
	}

	@Test
	public void firstStartSeedsTheAnonymousUserAndShowsTheAddressOfTheFix() throws Exception {
		AppTestSupport.setDevicePosition(37.8806, -4.7820);
		Address address = new Address(Locale.ENGLISH);
		address.setLocality("Córdoba");
		address.setCountryName("Spain");
		// The shadow geocoder returns this single address for any lookup of the fix.
		ShadowDeviceGeocoder.addresses = Collections.singletonList(address);

		HomeActivity home = launchHome();

		// A first start seeds user 1 in both the preferences and the database.
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home).getInt("userId", 0));
		assertNotNull(new DataBaseHandler(home).getUser(1));
		// The title is built as "You are in <locality> (<country>)" from the geocoded address.
		assertTrue(locationText(home), locationText(home).startsWith("You are in Córdoba (Spain)"));
		// The fix is stored as a float under currentLat for the other screens' distances.
		assertEquals(37.8806f, PreferenceManager.getDefaultSharedPreferences(home).getFloat("currentLat", 0), 0.0001f);
	}

	@Test
	public void withoutAFixTheNoDataTextShowsAndATouchOpensTheMainScreen() throws Exception {
		// No device position is set, so the lookup ends without a fix.
		HomeActivity home = launchHome();

		assertTrue(locationText(home), locationText(home).startsWith(home.getString(R.string.geolocation_message_05)));
		assertTrue(locationText(home).contains(home.getString(R.string.activate_settings)));

		// A touch anywhere, here at (10, 10), moves on to MainActivity.
		home.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}
}
