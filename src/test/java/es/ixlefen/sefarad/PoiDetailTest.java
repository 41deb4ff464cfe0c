/*
 * Exercises the POI detail screen and the user's favourites and check-ins lists through
 * Robolectric, with the web service answered by WebServiceStandIn. Each test starts from setUp,
 * which resets the app state, binds the database adapter, starts the service, registers two
 * accounts through UserFunctions and stores in the default preferences that user 2 is signed in
 * near the synagogue. Most tests build PoisDetailActivity from AppTestSupport.tapSynagogue()'s
 * intent through open, which waits for the picture pager's adapter. Server counts are seeded with
 * AppTestSupport.callWebService, and local rows with DataBaseHandler, before a screen is opened.
 * Offline cases stop the service first, and the share test also clears the network.
 */
package es.ixlefen.sefarad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.db.User;
import es.ixlefen.sefarad.social.UserFunctions;
import es.ixlefen.sefarad.stubs.WebServiceStandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** POI detail, favourites and check-ins, gallery, share, and the user's lists (user area sections 1 and 2). */
@RunWith(AppTestRunner.class)
public class PoiDetailTest {
	/**
	 * Base of the picture URIs whose cache files the gallery and share tests wait on: pager page 0
	 * of the synagogue loads this base plus 1_1.jpg, and page 1 this base plus 1_2.jpg.
	 */
	private static final String PICTURES = "http://www.heritage-routes.example/google/google_maps_imgs/cordoba/";

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetAppState();
		AppTestSupport.bindDbAdapter();
		// Started before the two registerUser calls, which go to the web service; tests that need
		// it offline stop it again themselves.
		WebServiceStandIn.start();
		UserFunctions gateway = new UserFunctions();
		gateway.registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492");
		gateway.registerUser("David", "Cohen", "david@mail.example", "david", "sefarad1492");
		// commit() writes synchronously, so activities built right after read user 2 as signed in,
		// at a position close to the synagogue (37.88, -4.78 against its 37.8806, -4.7820).
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("userId", 2)
				.putBoolean("logged", true).putFloat("currentLat", 37.8800f).putFloat("currentLon", -4.7800f).commit();
	}

	/**
	 * Returns only once the picture pager has an adapter, since the callers go on to page it,
	 * count its items or tap it.
	 */
	private static PoisDetailActivity open(Intent detail) throws Exception {
		final PoisDetailActivity activity = Robolectric.buildActivity(PoisDetailActivity.class, detail).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		AppTestSupport.waitFor(() -> pager.getAdapter() != null);
		return activity;
	}

	/** The image cache's file of a picture, once the app has loaded it from the web service. */
	private static File loaded(String uri) throws Exception {
		// The cache maps the URI to a file whether or not the picture has arrived; File.length()
		// gives 0 for a missing file, so the wait ends only once bytes are on disc.
		final File file = ImageLoader.getInstance().getDiscCache().get(uri);
		AppTestSupport.waitFor(() -> file.length() > 0);
		return file;
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	@Test
	public void theDetailShowsThePoiItsMapPicturesAndTheServersCounts() throws Exception {
		// A favourite by user 3, not the signed-in user 2, so the count of 1 shown later can only
		// come from the server.
		AppTestSupport.callWebService("accion", "setFavorites", "poi_id", "1", "city_id", "cordoba", "user_id", "3", "was_user_in_city", "0");
		// Adds a user picture record for POI 1; with the POI's own pictures the pager is expected
		// to reach 3 pages, against 2 in the gallery test, which adds none.
		AppTestSupport.callWebService("accion", "setUserImageData", "name", "Synagogue", "caption", "The%20prayer%20hall", "city_id", "cordoba",
				"poi_id", "1", "user_id", "3", "filename", "cordoba_1_3_20261216_101010", "timestamp", "20261216_101010", "id", "1",
				"facebookId", "0");

		ActivityController<PoisDetailActivity> controller = Robolectric.buildActivity(PoisDetailActivity.class, AppTestSupport.tapSynagogue()).setup();
		final PoisDetailActivity detail = controller.get();
		View screen = detail.findViewById(R.id.scrollview);
		assertEquals("Synagogue of Córdoba", text(screen, R.id.enclave_name));
		assertEquals("Fourteenth-century synagogue with Mudéjar plasterwork.", text(screen, R.id.enclave_info));
		assertEquals("Córdoba", detail.getActionBar().getTitle());
		// The map is expected to centre on the POI, within 0.001 degrees of the asserted
		// coordinates.
		LatLng camera = ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map_poi_detail)).getMap()
				.getCameraPosition().target;
		assertEquals(37.8806, camera.latitude, 0.001);
		assertEquals(-4.7820, camera.longitude, 0.001);
		assertTrue(detail.findViewById(R.id.streetView).hasOnClickListeners());

		// The favourites row shows only after the server's counts arrive, so the test waits before
		// reading the number; the people row is expected to stay GONE here.
		AppTestSupport.waitFor(() -> detail.findViewById(R.id.icon_and_number_favorites).getVisibility() == View.VISIBLE);
		assertEquals("1", text(screen, R.id.nr_favorites));
		assertEquals(View.GONE, detail.findViewById(R.id.icon_and_number_people).getVisibility());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		AppTestSupport.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);

		// Stops and restarts the activity, then idles the main looper so work posted on return has
		// run; the pager must still hold 3 pages, where a reload that appended would give 6.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, pager.getAdapter().getCount());
	}

	@Test
	public void favouriteAndCheckInAreStoredGreyedOutAndCountedByTheServer() throws Exception {
		Intent synagogue = AppTestSupport.tapSynagogue();
		final PoisDetailActivity detail = open(synagogue);
		Button favorite = (Button) detail.findViewById(R.id.bt_favorites);

		// Tapping favourite greys the button out at once and relabels it, stores one interaction
		// for user 2, city cordoba and POI 1 locally, and sends it to the server, whose count then
		// shows 1.
		favorite.performClick();
		assertFalse(favorite.isClickable());
		assertEquals(detail.getString(R.string.added_to_favorites), favorite.getText().toString());
		assertEquals(1, new DataBaseHandler(detail).getUserInteractionByPOI(2, "cordoba", "1").size());
		AppTestSupport.waitFor(() -> "1".equals(text(detail.findViewById(R.id.scrollview), R.id.nr_favorites)));

		// A check-in raises the server's hits to 1, and when asked as user 2 the server then
		// refuses a further check-in.
		detail.findViewById(R.id.bt_checkin).performClick();
		AppTestSupport.waitFor(() -> "1".equals(text(detail.findViewById(R.id.scrollview), R.id.nr_checkins)));
		JSONObject counts = AppTestSupport.callWebService("accion", "getPoiData", "poi_id", "1", "city_id", "cordoba", "user_id", "2");
		assertEquals("1", counts.getString("hits"));
		assertFalse(counts.getBoolean("canUserAddCheckIn"));

		// A fresh detail screen for the same POI starts with both buttons disabled, so that state
		// outlives the first activity.
		PoisDetailActivity again = open(synagogue);
		assertFalse(again.findViewById(R.id.bt_favorites).isClickable());
		assertFalse(again.findViewById(R.id.bt_checkin).isClickable());
	}

	@Test
	public void aFavouriteWhileTheServiceCannotBeReachedIsStoredLocally() throws Exception {
		WebServiceStandIn.stop();
		PoisDetailActivity detail = open(AppTestSupport.tapSynagogue());
		detail.findViewById(R.id.bt_favorites).performClick();
		// Gives the failing network call a second to finish, then checks that it undid neither the
		// greyed button nor the local record.
		AppTestSupport.runFor(1000);
		assertFalse(detail.findViewById(R.id.bt_favorites).isClickable());
		assertEquals(1, new DataBaseHandler(detail).getUserInteractionByPOI(2, "cordoba", "1").size());
	}

	@Test
	public void aDoubleTapOnTheGalleryOpensItFullScreenAtThatPicture() throws Exception {
		PoisDetailActivity detail = open(AppTestSupport.tapSynagogue());
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		// The first picture is waited for before paging, and the second only after page 1 is made
		// current; false skips the smooth scroll.
		AppTestSupport.waitFor(() -> pager.getAdapter().getCount() == 2);
		loaded(PICTURES + "1_1.jpg");
		pager.setCurrentItem(1, false);
		loaded(PICTURES + "1_2.jpg");

		// Two down/up pairs at the same time and point reach the pager as a double tap, which is
		// expected to start GalleryActivity for the page being shown.
		long now = SystemClock.uptimeMillis();
		for (int tap = 0; tap < 2; tap++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, 50, 0));
		}
		Intent galleryIntent = shadowOf(detail).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

		// The gallery built from that intent opens at page 1, and that page's title joins the POI
		// name and the picture's caption as "name: caption".
		GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, galleryIntent).setup().get();
		ViewPager fullScreen = (ViewPager) gallery.findViewById(R.id.viewPager);
		assertEquals(1, fullScreen.getCurrentItem());
		View page = (View) fullScreen.getAdapter().instantiateItem(fullScreen, 1);
		assertEquals("Synagogue of Córdoba: Inside", text(page, R.id.title));
	}

	@Test
	public void shareListsTheInstalledSocialAppAndSendsToIt() throws Exception {
		// First offline, with the picture not in the image cache (which earlier tests may have filled).
		WebServiceStandIn.stop();
		// Deleting the cached file makes the first shares run with no picture to attach.
		ImageLoader.getInstance().getDiscCache().get(PICTURES + "1_1.jpg").delete();
		// setNetwork gives back the previous network info, kept here to restore it once the
		// service is back.
		NetworkInfo network = AppTestSupport.setNetwork(null);
		PoisDetailActivity detail = open(AppTestSupport.tapSynagogue());
		shadowOf(detail).clickMenuItem(R.id.share);
		// With no installed app taking an image send, share shows the no_social_apps_in_device
		// toast instead of a chooser.
		assertEquals(detail.getString(R.string.no_social_apps_in_device), ShadowToast.getTextOfLatestToast());

		AppTestSupport.installApp(new Intent(Intent.ACTION_SEND).setType("image/*"), "com.twitter.android",
				"com.twitter.android.composer.ComposerActivity");
		detail = open(AppTestSupport.tapSynagogue());
		shadowOf(detail).clickMenuItem(R.id.share);
		((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.resolver_grid)).performItemClick(null, 0, 0);
		Intent withoutPicture = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.twitter.android", withoutPicture.getComponent().getPackageName());
		// The picture is neither cached nor reachable, so the send goes out without EXTRA_STREAM.
		assertNull(withoutPicture.getParcelableExtra(Intent.EXTRA_STREAM));

		WebServiceStandIn.start();
		AppTestSupport.setNetwork(network);
		detail = open(AppTestSupport.tapSynagogue());
		File picture = loaded(PICTURES + "1_1.jpg");

		shadowOf(detail).clickMenuItem(R.id.share);
		Dialog chooser = ShadowDialog.getLatestDialog();
		GridView apps = (GridView) chooser.findViewById(R.id.resolver_grid);
		assertEquals(1, apps.getAdapter().getCount());
		apps.performItemClick(null, 0, 0);

		Intent sent = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("com.twitter.android", sent.getComponent().getPackageName());
		// Once online, the stream is the file URI of the cached picture, and the text starts with
		// "city: POI name. Sefarad.".
		assertEquals(Uri.fromFile(picture), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Córdoba: Synagogue of Córdoba. Sefarad."));
	}

	/**
	 * Stores user 2 and three local interactions, then opens UserInteractionsActivity at the given
	 * section; as the list tests expect, a first argument of 1 marks a favourite and 2 a check-in.
	 */
	private UserInteractionsActivity userArea(int section) throws Exception {
		DataBaseHandler db = new DataBaseHandler(RuntimeEnvironment.getApplication());
		db.addUser(new User(2, "Ana Levi", "ana@mail.example", "ana@mail.example", "sefarad1492", "Registered",
				"2026-12-16 10:00:00", "", "Toledo", "0"));
		db.addUserInteraction(1, 2, "1", "cordoba", "Synagogue of Córdoba", "Córdoba", "2026-12-16 10:05:00", 0);
		db.addUserInteraction(1, 2, "2", "toledo", "Santa María la Blanca", "Toledo", "2026-12-16 10:06:00", 0);
		db.addUserInteraction(2, 2, "100", "cordoba", "Jewish Quarter Restaurant", "Córdoba", "2026-12-16 10:07:00", 0);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserInteractionsActivity.class).putExtra("userSection", section)
				.putExtra("backSection", 4);
		return Robolectric.buildActivity(UserInteractionsActivity.class, intent).setup().get();
	}

	/**
	 * Reads the name of every adapter item, city headers included, so a list comes out as a header
	 * followed by its POIs.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Enclave) list.getAdapter().getItem(i)).get_name());
		}
		return names;
	}

	@Test
	public void theFavouritesListIsGroupedByCityWithTheServersCountsAndAnEntryCanBeDeleted() throws Exception {
		// Favourites by users 3 and 2 on the server make the synagogue's total 2, which the list
		// shows once the server answers.
		AppTestSupport.callWebService("accion", "setFavorites", "poi_id", "1", "city_id", "cordoba", "user_id", "3", "was_user_in_city", "0");
		AppTestSupport.callWebService("accion", "setFavorites", "poi_id", "1", "city_id", "cordoba", "user_id", "2", "was_user_in_city", "0");
		UserInteractionsActivity area = userArea(1);

		// The title is the stored user's name; the subtitle is the user's city plus the
		// registration timestamp shown as month/day/year.
		assertEquals("Ana Levi", text(area.getWindow().getDecorView(), R.id.title));
		assertEquals("Toledo. Registered since 12/16/2026", text(area.getWindow().getDecorView(), R.id.subtitle));
		final ListView list = (ListView) area.findViewById(R.id.listview);
		// Item 1 is the synagogue row below its city header; waiting for its total of 2 waits for
		// the server's counts.
		AppTestSupport.waitFor(() -> list.getAdapter() != null
				&& "2".equals(((Enclave) list.getAdapter().getItem(1)).get_total_favorites()));
		assertEquals(List.of("Córdoba", "Synagogue of Córdoba", "Toledo", "Santa María la Blanca"), names(list));

		// Long-pressing the synagogue row and confirming deletes it; the Córdoba header goes with
		// its only POI, leaving Toledo's two rows.
		View row = list.getAdapter().getView(1, null, list);
		assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 1));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals(List.of("Toledo", "Santa María la Blanca"), names(list));
	}

	@Test
	public void theCheckInsListShowsOnlyCheckIns() throws Exception {
		UserInteractionsActivity area = userArea(2);
		final ListView list = (ListView) area.findViewById(R.id.listview);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);

		// Only the type 2 interaction is listed, under its city header; the two favourites stored
		// in userArea do not appear.
		assertEquals(List.of("Córdoba", "Jewish Quarter Restaurant"), names(list));
		View row = list.getAdapter().getView(1, null, list);
		// The row's picture view is tagged with user id, city and POI id joined by underscores: 2,
		// cordoba and 100 give 2_cordoba_100.
		assertEquals("2_cordoba_100", row.findViewById(R.id.picture).getTag());
	}
}
