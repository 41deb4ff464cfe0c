/*
 * Drives MainActivity and CityActivity through the city grid, a city's places, the category drawer
 * and the nearby search. Each test starts from reset state with DBAdapter bound. It may store a
 * position in the default preferences that the activities read for distances. The grids fill
 * asynchronously, so every check first waits through showing() for an exact item count.
 * CityActivity is used through MainActivity references, so it extends MainActivity and shares its
 * static cityId and section.
 */
package es.ixlefen.sefarad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.ixlefen.sefarad.db.Ciudad;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.stubs.WebServiceStandIn;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The cities, a city, the category filters and the nearby places. */
@RunWith(AppTestRunner.class)
public class DestinationsPoisTest {
	/**
	 * Default shared preferences of the application, the same store the activities read for
	 * position, list mode and categories.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetAppState();
		AppTestSupport.bindDbAdapter();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** The position that HomeActivity stores from the location fix. */
	private void storePosition(float lat, float lon) {
		// commit() rather than apply() so the values are on disk before an activity is built and
		// reads them.
		preferences.edit().putFloat("currentLat", lat).putFloat("currentLon", lon).commit();
	}

	private static GridView grid(MainActivity activity) {
		return (GridView) activity.findViewById(R.id.gridview);
	}

	/**
	 * Polls until the grid has an adapter holding exactly count items. A different final count
	 * times out instead of passing early.
	 */
	private static MainActivity showing(MainActivity activity, final int count) throws Exception {
		AppTestSupport.waitFor(() -> grid(activity).getAdapter() != null && grid(activity).getAdapter().getCount() == count);
		return activity;
	}

	private static List<String> names(Adapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// The grid holds Ciudad items on the main screen and Enclave items in a city; any
			// other item type fails with a ClassCastException.
			names.add(item instanceof Ciudad ? ((Ciudad) item).get_name() : ((Enclave) item).get_name());
		}
		return names;
	}

	private MainActivity openCordoba() throws Exception {
		// Position 0 is Córdoba, first of the four cities. The click starts CityActivity, and that
		// recorded intent is replayed to build the city screen with its five places.
		MainActivity main = showing(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
		grid(main).performItemClick(null, 0, 0);
		Intent city = shadowOf(main).getNextStartedActivity();
		return showing(Robolectric.buildActivity(CityActivity.class, city).setup().get(), 5);
	}

	@Test
	public void citiesShowWithTheirDistanceAndTheListChoiceIsKept() throws Exception {
		storePosition(40.4168f, -3.7038f);
		MainActivity main = showing(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);

		// Cities come in alphabetical order, whatever the stored position.
		assertEquals(List.of("Córdoba", "Girona", "Segovia", "Toledo"), names(grid(main).getAdapter()));
		View row = grid(main).getAdapter().getView(3, null, grid(main));
		// Row 3 is Toledo; city distances are printed in km with one decimal.
		assertEquals("68.1 km", ((TextView) row.findViewById(R.id.distance)).getText().toString());

		// Switching to the list hides the grid, shows the ListView with the same four cities and
		// persists listDisplay=true.
		main.findViewById(R.id.bt_list).performClick();
		ListView list = (ListView) main.findViewById(R.id.listview);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, grid(main).getVisibility());
		assertTrue(preferences.getBoolean("listDisplay", false));
	}

	private static ImageView picture(View row) {
		return (ImageView) row.findViewById(R.id.picture);
	}

	@Test
	public void aRecycledCityRowShowsItsOwnPictureOrNone() throws Exception {
		// The web service must run so the city pictures can be downloaded into the disc cache.
		WebServiceStandIn.start();
		MainActivity main = showing(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);
		String pictures = "http://www.heritage-network.example/apps/sefarad/images/destinations/grid/";
		final File cordoba = ImageLoader.getInstance().getDiscCache().get(pictures + "cordoba.jpg");
		final File girona = ImageLoader.getInstance().getDiscCache().get(pictures + "girona.jpg");
		Adapter adapter = grid(main).getAdapter();
		// getView starts the picture loads for Córdoba and Girona; the wait below ends only when
		// both cached files are non-empty.
		adapter.getView(0, null, grid(main));
		adapter.getView(1, null, grid(main));
		AppTestSupport.waitFor(() -> cordoba.length() > 0 && girona.length() > 0);

		// Girona's picture has left the caches: its download, started for a row that is then
		// recycled for Córdoba, must not replace Córdoba's picture.
		girona.delete();
		ImageLoader.getInstance().clearMemoryCache();
		// The inner call builds a row for Girona and starts its network download. That same row is
		// then recycled as convertView for Córdoba. runFor lets the Girona download finish, and
		// the drawable must stay Córdoba's.
		View row = adapter.getView(0, adapter.getView(1, null, grid(main)), grid(main));
		Drawable shown = picture(row).getDrawable();
		AppTestSupport.runFor(1500);
		assertSame(shown, picture(row).getDrawable());

		// Offline, a row recycled for a city whose picture is not cached shows none.
		girona.delete();
		AppTestSupport.setNetwork(null);
		// Re-selecting the grid gives a fresh adapter, read again below.
		main.findViewById(R.id.bt_grid).performClick();
		adapter = grid(main).getAdapter();
		row = adapter.getView(0, null, grid(main));
		assertNotNull(picture(row).getDrawable());
		// Recycling the Córdoba row for Girona, uncached and offline, must clear the picture
		// rather than keep Córdoba's.
		assertNull(picture(adapter.getView(1, row, grid(main))).getDrawable());
	}

	@Test
	public void landscapeForcesTheGrid() throws Exception {
		RuntimeEnvironment.setQualifiers("+land");
		// The stored list choice is true, yet landscape must still show the grid.
		preferences.edit().putBoolean("listDisplay", true).commit();
		MainActivity main = showing(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);

		assertEquals(View.VISIBLE, grid(main).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.listview).getVisibility());
	}

	@Test
	public void tappingACityShowsItsPoisAndEstablishments() throws Exception {
		// The position of the Synagogue of Córdoba, so distances inside Córdoba are short.
		storePosition(37.8806f, -4.7820f);
		MainActivity city = openCordoba();

		assertEquals("Córdoba", city.getActionBar().getTitle());
		assertEquals("cordoba", MainActivity.cityId);
		// A city screen sets the shared section to 6 and the static cityId to the city's id.
		assertEquals(6, MainActivity.retrieveCurrentSection());
		assertEquals(List.of("Synagogue of Córdoba", "Calle Judíos", "House of Sepharad", "Jewish Quarter Restaurant",
				"Jewish Quarter Inn"), names(grid(city).getAdapter()));
		assertEquals(View.GONE, city.findViewById(R.id.listview).getVisibility());
		// Item 1 is Calle Judíos; distances under a kilometre read as whole metres, unlike the km
		// of the city grid.
		assertEquals("110 m", ((Enclave) grid(city).getAdapter().getItem(1)).get_distance());
	}

	@Test
	public void aCityWithNoActiveCategoryShowsTheNoResultsText() throws Exception {
		// Every category off leaves a city with zero places, which showing(…, 0) waits for.
		for (String category : MainActivity.CATEGORIES) {
			preferences.edit().putBoolean("category_" + category, false).commit();
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("cityId", "toledo")
				.putExtra("cityName", "Toledo").putExtra("showCityMenu", true);
		MainActivity city = showing(Robolectric.buildActivity(CityActivity.class, intent).setup().get(), 0);

		assertEquals(View.VISIBLE, city.findViewById(R.id.no_results).getVisibility());
	}

	@Test
	public void aCategorySwitchedOffAndOnLeavesAndReturnsToTheListAndIsClearedAtHome() throws Exception {
		MainActivity city = openCordoba();
		ListView drawer = (ListView) city.findViewById(R.id.drawer_list);
		// Drawer rows 0 to 4 come before the categories, so a category's row is 5 plus its index
		// in CATEGORIES.
		int restaurants = 5 + List.of(MainActivity.CATEGORIES).indexOf("rr");

		// The first tap switches restaurants off: four places remain and category_rr is stored as
		// false.
		drawer.performItemClick(null, restaurants, restaurants);
		showing(city, 4);
		assertFalse(names(grid(city).getAdapter()).contains("Jewish Quarter Restaurant"));
		assertFalse(preferences.getBoolean("category_rr", true));

		// The second tap switches it back on and the restaurant returns.
		drawer.performItemClick(null, restaurants, restaurants);
		showing(city, 5);
		assertTrue(names(grid(city).getAdapter()).contains("Jewish Quarter Restaurant"));

		// A third tap switches it off again; creating HomeActivity must then remove the key
		// itself, not merely set it to true.
		drawer.performItemClick(null, restaurants, restaurants);
		Robolectric.buildActivity(HomeActivity.class).create();
		assertFalse(preferences.contains("category_rr"));
	}

	@Test
	public void nearbyShowsThePlacesInRangeAndClosingReturnsToTheCity() throws Exception {
		// Standing at the synagogue, so nearby finds it first at 0 m.
		storePosition(37.8806f, -4.7820f);
		MainActivity main = showing(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);

		// Nearby searches all places in range, switches cityId to the city found, and shows the
		// found message in the bar.
		shadowOf(main).clickMenuItem(R.id.nearby);
		showing(main, 5);
		assertEquals("cordoba", MainActivity.cityId);
		assertEquals("Synagogue of Córdoba", names(grid(main).getAdapter()).get(0));
		assertEquals("0 m", ((Enclave) grid(main).getAdapter().getItem(0)).get_distance());
		TextView bar = (TextView) main.findViewById(R.id.nearby_bar);
		assertEquals(main.getString(R.string.nearby_found), bar.getText().toString());

		// The same menu item closes nearby. The bar hides, and the city's five places return, with
		// the zero distance now worded as "You are here".
		shadowOf(main).clickMenuItem(R.id.nearby);
		AppTestSupport.waitFor(() -> bar.getVisibility() == View.GONE);
		showing(main, 5);
		assertEquals("You are here", ((Enclave) grid(main).getAdapter().getItem(0)).get_distance());
	}

	@Test
	public void nearbyWithNothingInRangeSaysSoAndKeepsTheCities() throws Exception {
		// This position has no place in range, so nearby shows the not-found message and leaves
		// the four cities in the grid.
		storePosition(40.4168f, -3.7038f);
		MainActivity main = showing(Robolectric.buildActivity(MainActivity.class).setup().get(), 4);

		shadowOf(main).clickMenuItem(R.id.nearby);
		TextView bar = (TextView) main.findViewById(R.id.nearby_bar);
		AppTestSupport.waitFor(() -> bar.getVisibility() == View.VISIBLE);
		assertEquals(main.getString(R.string.nearby_not_found), bar.getText().toString());
		assertEquals(4, grid(main).getAdapter().getCount());
	}
}
