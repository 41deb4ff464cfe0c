/*
 * Static helpers that stand in for the system in Robolectric tests. resetAppState and
 * bindDbAdapter belong before building any activity, since MainActivity's statics and the
 * LocalBroadcastManager singleton outlive a single test. The position, network and installed-app
 * helpers set the shadows that activities read. waitFor and runFor drive the main looper by hand
 * and sleep in between, so background tasks can finish and post their results.
 */
package es.ixlefen.sefarad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.GridView;
import android.support.v4.content.LocalBroadcastManager;

import es.ixlefen.sefarad.db.DBAdapter;
import es.ixlefen.sefarad.social.JSONParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the Android system does for the app under Robolectric: binds the DBAdapter service, sets the
 * device position, and lets background work and the main looper run until a condition holds.
 */
public final class AppTestSupport {
	private static final String GATEWAY = "http://www.heritage-routes.example/rasgo/functions/consulta.php";

	private AppTestSupport() {
	}

	/**
	 * Registers DBAdapter so that bindService hands its binder over, as the system would for a
	 * service in the app's own process: at once, before any reply from the network.
	 */
	public static void bindDbAdapter() {
		Application app = RuntimeEnvironment.getApplication();
		// setupService runs the service's creation, and onBind(null) gives the binder that every
		// later bind receives.
		DBAdapter service = Robolectric.setupService(DBAdapter.class);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, DBAdapter.class),
				new ComponentName(app, DBAdapter.class), service.onBind(null));
		// The connection callback then runs inside bindService itself, not on a later looper turn.
		shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
	}

	/**
	 * Forgets the state that the app keeps in static fields between screens, and the broadcast
	 * manager, whose handler would stay tied to the looper of an earlier test.
	 */
	public static void resetAppState() throws Exception {
		// Clearing the singleton field makes the next getInstance build a new manager on the
		// current main looper.
		Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcastManager.setAccessible(true);
		broadcastManager.set(null, null);
		// These mirror MainActivity's static fields; checked_categories is emptied, so the next
		// retrieveFiltersActiveInPreferences fills it from the preferences alone.
		MainActivity.isNearbyActive = false;
		MainActivity.isUserAreaActive = false;
		MainActivity.cityId = null;
		MainActivity.cityName = null;
		MainActivity.checked_categories.clear();
	}

	/** Sets the device's last known GPS position. */
	public static void setDevicePosition(double lat, double lon) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider gets this position; other providers keep what they had.
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
	}

	/** Runs the main looper and waits for background tasks until the condition holds (10 s at most). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the tasks already posted to the main looper, such as results of
			// background work, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that holds on the last
			// pass still succeeds.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			// The sleep lets background threads progress between passes.
			Thread.sleep(20);
		}
	}

	/** Runs the main looper and lets background tasks work for the given time. */
	public static void runFor(long millis) throws Exception {
		// Unlike waitFor, this always takes the full time, idling the looper every 20 ms.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Sets the device's active network (null: none) and answers the one it had. */
	public static NetworkInfo setNetwork(NetworkInfo network) {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The previous network is returned so that a test can restore it afterwards.
		NetworkInfo previous = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(network);
		return previous;
	}

	/** Taps Córdoba's synagogue in the city's list. */
	public static Intent tapSynagogue() throws Exception {
		// showCityMenu gives the city screen its category drawer, as openPoisDetail does for the
		// detail screen.
		Intent city = new Intent(RuntimeEnvironment.getApplication(), CityActivity.class).putExtra("cityId", "cordoba")
				.putExtra("cityName", "Córdoba").putExtra("showCityMenu", true);
		final CityActivity cordoba = Robolectric.buildActivity(CityActivity.class, city).setup().get();
		final GridView grid = (GridView) cordoba.findViewById(R.id.gridview);
		// The click waits until the grid's adapter holds five items, so position 0 exists when it
		// is clicked.
		AppTestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		grid.performItemClick(null, 0, 0);
		// Returns the next activity the city screen asked to start, or null if there is none.
		return shadowOf(cordoba).getNextStartedActivity();
	}

	/** Installs an app whose activity answers the intent. */
	public static void installApp(Intent intent, String packageName, String activityName) {
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = packageName;
		app.activityInfo.name = activityName;
		app.activityInfo.applicationInfo = new ApplicationInfo();
		app.activityInfo.applicationInfo.packageName = packageName;
		// The package manager then resolves this intent to the given activity, so startActivity
		// with it finds a target.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
	}

	/** Calls the web service's gateway as the app does, with the given keys and values. */
	public static JSONObject callWebService(String... keysAndValues) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The arguments pair up as key, value, key, value; an odd count runs past the end of the
		// array.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.add(new BasicNameValuePair(keysAndValues[i], keysAndValues[i + 1]));
		}
		// The request is posted like the app's own, so a failed call yields an empty object, not
		// an exception.
		return new JSONParser().makeHttpRequest(GATEWAY, "POST", params);
	}
}
