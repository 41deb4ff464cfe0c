/*
 * Keeps the state that all screens share in static fields, so every subclass sees the city,
 * section, categories and preferences left by the screen that ran last. onCreate loads the
 * preferences, language, typeface and saved position, and builds the location client. Only the
 * plain main screen builds the cities list there; subclasses call super.onCreate and then set
 * their own content. The drawer maps its first five rows to section codes and any further rows to
 * CATEGORIES. Location callbacks write each position to the preferences, which updateDistance
 * reads back.
 */
package es.ixlefen.sefarad;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.location.Distances;
import es.ixlefen.sefarad.location.LocationServiceErrorMessages;
import es.ixlefen.sefarad.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Main screen with the cities, and the base of the app's other screens: it holds the shared
 * state (current city, section, active categories), the preferences, the drawer menu and the
 * location client. Subclasses set their own content view after super.onCreate.
 */
public class MainActivity extends FragmentActivity implements GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener, LocationListener {

	/**
	 * Set on every onCreate; null until the first one has run.
	 */
	public static Typeface thin;
	/** The _lang of the content rows: 1 Spanish, 2 English. */
	public static int languageId = 2;
	public static boolean isUserAreaActive = false;
	public static int userAreaSection;
	/**
	 * Static, so the city chosen on one screen stays current on the next; openSection clears it
	 * when the user goes back to the cities.
	 */
	public static String cityId;
	public static String cityName;
	public static boolean isNearbyActive = false;
	/** Nearby radius in metres. */
	public static final int USER_RADIUS = 2000;
	/** Category codes of the POIs and establishments, and the labels the drawer shows for them. */
	public static final String[] CATEGORIES = { "juderia", "sinagoga", "museo", "rr", "ra", "rs", "rg", "ro" };
	private static final int[] CATEGORY_NAMES = { R.string.my_category_juderia, R.string.my_category_sinagoga,
			R.string.my_category_museo, R.string.my_category_rr, R.string.my_category_ra, R.string.my_category_rs,
			R.string.my_category_rg, R.string.my_category_ro };
	/**
	 * A category is active exactly when it is a key here; the value is always true.
	 */
	public static HashMap<String, Boolean> checked_categories = new HashMap<String, Boolean>();

	/**
	 * Static and set only in onCreate, so the static helpers below need some MainActivity to have
	 * been created first, or they fail on a null reference.
	 */
	protected static SharedPreferences preferences;
	protected static SharedPreferences.Editor editor;

	protected Locale locale;
	protected double currentLat;
	protected double currentLon;
	protected ImageLoader imageLoader;
	protected ActionBar actionBar;
	protected ActionBarDrawerToggle mDrawerToggle;
	protected LocationClient locationClient;
	private LocationRequest locationRequest;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		editor = preferences.edit();
		locale = getResources().getConfiguration().locale;
		languageId = locale.getLanguage().equals("es") ? 1 : 2;
		thin = Typeface.create("sans-serif-light", Typeface.NORMAL);
		// The last position saved by storeLocation, or 0,0 when none was ever saved.
		currentLat = preferences.getFloat("currentLat", 0);
		currentLon = preferences.getFloat("currentLon", 0);
		imageLoader = ImageLoader.getInstance();
		actionBar = getActionBar();

		// Times are in milliseconds: an update is wanted every 60 s, and none is taken more often
		// than every 10 s.
		locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
				.setInterval(60000).setFastestInterval(10000);
		// Only built here; the location helpers below check isConnected and do nothing until the
		// client is connected.
		locationClient = new LocationClient(this, this, this);

		// A screen opened from the user area gets backSection, so the section that was current
		// before it becomes current again; 4 is the cities.
		if (getIntent().hasExtra("backSection")) {
			storeCurrentSection(getIntent().getIntExtra("backSection", 4));
		}

		// Subclasses run this onCreate too and set their own content afterwards, so only an exact
		// MainActivity builds the cities here; otherwise each subclass would inflate the main
		// layout only to replace it.
		if (getClass() == MainActivity.class) {
			isUserAreaActive = false;
			setContentScreen();
		}
	}

	/** The cities (or the current section) in fragment_container, with the drawer. */
	protected void setContentScreen() {
		setContentView(R.layout.main);
		// The layout must be in place first, since the drawer views are looked up in it.
		setDrawerMenu(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new DestinationsPois()).commit();
	}

	public static int retrieveUserId() {
		return preferences.getInt("userId", 0);
	}

	public static int retrieveCurrentSection() {
		return preferences.getInt("currentSection", 4);
	}

	public static void storeCurrentSection(int section) {
		editor.putInt("currentSection", section).commit();
	}

	public void removeCurrentSection() {
		editor.remove("currentSection").commit();
	}

	/** Every category is active unless the user switched it off in the drawer. */
	public static void retrieveFiltersActiveInPreferences() {
		// Cleared first so that a category switched off since the last call drops out; with
		// category_museo stored as false, the map ends with the other seven codes.
		checked_categories.clear();
		for (String category : CATEGORIES) {
			if (preferences.getBoolean("category_" + category, true)) {
				checked_categories.put(category, true);
			}
		}
	}

	/**
	 * Only the preferences go; checked_categories keeps its keys until
	 * retrieveFiltersActiveInPreferences runs, which then finds every category active again.
	 */
	public void removeFilterPreferences() {
		for (String category : CATEGORIES) {
			editor.remove("category_" + category);
		}
		editor.commit();
	}

	public static Bitmap setImageFromCache(Context context, boolean listDisplay, String path) {
		int size = listDisplay ? 200 : 400;
		return UserRegisteredActivity.decodeSampledBitmapFromFile(path, size, size);
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The distance text from the stored position to the given point, "" when there is none. */
	public String updateDistance(float lat, float lon) {
		// Reads the saved position, which storeLocation updates on every location, rather than
		// this screen's fields; with nothing saved the origin is 0,0.
		return new Distances().calculateDistance(preferences.getFloat("currentLat", 0), preferences.getFloat("currentLon", 0),
				lat, lon, "Km", true, this);
	}

	public void openPoisDetail(Enclave enclave, String id, String cityName) {
		// showCityMenu makes the detail screen's drawer list the categories; the city id comes
		// from the enclave, and the name from the caller.
		Intent intent = new Intent(this, PoisDetailActivity.class);
		intent.putExtra("poisInfo", enclave);
		intent.putExtra("poisId", id);
		intent.putExtra("cityId", enclave.get_cityId());
		intent.putExtra("cityName", cityName);
		intent.putExtra("showCityMenu", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.close_scale);
	}

	public void setNearbyLayout(boolean found) {
		TextView nearbyBar = (TextView) findViewById(R.id.nearby_bar);
		if (nearbyBar != null) {
			nearbyBar.setText(found ? R.string.nearby_found : R.string.nearby_not_found);
			nearbyBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The drawer: the sections, sign in or the account, and with the showCityMenu extra the
	 * categories as checkboxes.
	 */
	public void setDrawerMenu(boolean on) {
		DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		final ListView drawerList = (ListView) findViewById(R.id.drawer_list);
		// Read once, when the menu is built; the account row changes after a sign in only when
		// this method runs again.
		final boolean logged = preferences.getBoolean("logged", false);
		// Row position maps to section code: row 0 gives 4, rows 1 to 3 give 1 to 3, and row 4
		// gives 0. Rows from 5 on are categories, with row 5 + i showing CATEGORY_NAMES[i] for
		// CATEGORIES[i], so both arrays must keep the same order and length.
		final int[] sections = { 4, 1, 2, 3, 0 };
		final ArrayList<String> labels = new ArrayList<String>();
		labels.add(getString(R.string.cities));
		labels.add(getString(R.string.my_favorites));
		labels.add(getString(R.string.my_checkins));
		labels.add(getString(R.string.my_photos));
		labels.add(getString(logged ? R.string.my_account : R.string.sign_in));
		if (getIntent().getBooleanExtra("showCityMenu", false)) {
			for (int name : CATEGORY_NAMES) {
				labels.add(getString(name));
			}
		}

		drawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels) {
			@Override
			public int getViewTypeCount() {
				// Two view types keep the list from recycling a plain row into a checkbox row;
				// with one type, the cast in getView could receive a plain TextView.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return position < sections.length ? 0 : 1;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (position < sections.length) {
					return super.getView(position, convertView, parent);
				}
				CheckedTextView item = (CheckedTextView) (convertView != null ? convertView : getLayoutInflater().inflate(
						android.R.layout.simple_list_item_multiple_choice, parent, false));
				item.setText(getItem(position));
				// Row 7, say, is CATEGORIES[2], museo, and it is checked when that code is a key
				// of checked_categories.
				item.setChecked(checked_categories.containsKey(CATEGORIES[position - sections.length]));
				return item;
			}
		});
		drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < sections.length) {
					openSection(sections[position], logged);
					return;
				}
				String category = CATEGORIES[position - sections.length];
				boolean active = !checked_categories.containsKey(category);
				// The preference is written before the broadcast, so a receiver that calls
				// retrieveFiltersActiveInPreferences already sees the new state.
				editor.putBoolean("category_" + category, active).commit();
				Intent intent;
				// Switching a category on also carries the current city id; switching it off
				// carries only the category.
				if (active) {
					checked_categories.put(category, true);
					intent = new Intent("es.ixlefen.sefarad.FILTER_UPDATE");
					intent.putExtra("cityId", cityId);
				} else {
					checked_categories.remove(category);
					intent = new Intent("es.ixlefen.sefarad.FILTER_REMOVE");
				}
				intent.putExtra("category", category);
				LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
				((ArrayAdapter<?>) drawerList.getAdapter()).notifyDataSetChanged();
			}
		});

		// With on false, or without an action bar, the rows still work, but no toggle is made and
		// mDrawerToggle keeps its earlier value.
		if (on && actionBar != null) {
			mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer, R.string.drawer_open, R.string.drawer_close);
			drawerLayout.setDrawerListener(mDrawerToggle);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}
	}

	/** 4 the cities; 1 to 3 the user area; 0 sign in or, when signed in, the account. */
	private void openSection(int section, boolean logged) {
		Intent intent;
		// Going back to the cities resets the section and clears cityId, so no screen keeps the
		// old city.
		if (section == 4) {
			storeCurrentSection(4);
			cityId = null;
			intent = new Intent(this, MainActivity.class);
		} else if (section == 0) {
			intent = new Intent(this, logged ? UserMainActivity.class : UserLoginActivity.class);
		} else {
			// The current section travels as backSection, the extra that MainActivity.onCreate
			// stores back when a screen is created.
			intent = new Intent(this, UserInteractionsActivity.class);
			intent.putExtra("userSection", section);
			intent.putExtra("backSection", retrieveCurrentSection());
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// mDrawerToggle is null unless setDrawerMenu ran with on true and an action bar.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle handles taps on the home icon first, opening or closing the drawer.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		if (item.getItemId() == R.id.nearby) {
			// Each tap flips nearby mode. Switching off hides the bar here; only setNearbyLayout
			// shows it. The broadcast tells listeners which way it went.
			isNearbyActive = !isNearbyActive;
			View nearbyBar = findViewById(R.id.nearby_bar);
			if (!isNearbyActive && nearbyBar != null) {
				nearbyBar.setVisibility(View.GONE);
			}
			LocalBroadcastManager.getInstance(this).sendBroadcast(
					new Intent(isNearbyActive ? "es.ixlefen.sefarad.UI_UPDATE" : "es.ixlefen.sefarad.CLOSE_UPDATE"));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * ---------------- Location ----------------
	 */

	public boolean servicesConnected() {
		return locationClient != null && locationClient.isConnected();
	}

	public Location getLocation() {
		return servicesConnected() ? locationClient.getLastLocation() : null;
	}

	public void startPeriodicUpdates() {
		if (servicesConnected()) {
			locationClient.requestLocationUpdates(locationRequest, this);
		}
	}

	public void stopPeriodicUpdates() {
		if (servicesConnected()) {
			locationClient.removeLocationUpdates(this);
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Saves one position when the client connects; further ones arrive only after
		// startPeriodicUpdates.
		storeLocation(getLocation());
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onLocationChanged(Location location) {
		storeLocation(location);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		ToastHelper.showToast(this, LocationServiceErrorMessages.getErrorString(this, result.getErrorCode()), 3000);
	}

	private void storeLocation(Location location) {
		if (location != null) {
			currentLat = location.getLatitude();
			currentLon = location.getLongitude();
			// Saved as floats: between 32 and 64 degrees a float steps by about 0.0000038 degrees,
			// some 40 cm, so the saved position is slightly rounded.
			editor.putFloat("currentLat", (float) currentLat);
			editor.putFloat("currentLon", (float) currentLon);
			editor.commit();
		}
	}
}
