/*
 * Follows a user's photo from the camera roll to the server and back. The photo is uploaded with
 * its position checked against a place, captioned, and deleted. It is also shown offline in the
 * user's photo grid. Each test resets state, starts WebServiceStandIn and registers a user there.
 * The same user is stored locally as id 2, signed in at a position near the synagogue. Uploads and
 * server updates finish asynchronously, so tests wait for the next started activity, a dialog or
 * the server's caption.
 */
package es.ixlefen.sefarad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.User;
import es.ixlefen.sefarad.db.UserImage;
import es.ixlefen.sefarad.social.UserFunctions;
import es.ixlefen.sefarad.stubs.WebServiceStandIn;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Add a photo, caption or delete it, and the user's photos (user area section 3). */
@RunWith(AppTestRunner.class)
public class PhotoTest {
	/**
	 * Upload folder for city cordoba and place 1; files are named from the filename in
	 * arguments[6] plus a _fullres or _lowres suffix.
	 */
	private static final String UPLOADS = "http://www.heritage-network.example/apps/sefarad/user_images/cordoba/1/";
	private DataBaseHandler db;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetAppState();
		AppTestSupport.bindDbAdapter();
		WebServiceStandIn.start();
		// The user exists on the server, and the local row below gives it id 2, which the
		// preferences select as the signed-in user.
		new UserFunctions().registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492");
		db = new DataBaseHandler(RuntimeEnvironment.getApplication());
		db.addUser(new User(2, "Ana Levi", "ana@mail.example", "ana@mail.example", "sefarad1492", "Registered",
				"2026-12-16 10:00:00", "", "Toledo", "0"));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("userId", 2)
				.putBoolean("logged", true).putFloat("currentLat", 37.8800f).putFloat("currentLon", -4.7800f).commit();
	}

	/** A jpg in the device's camera folder, taken where the position says (none when null). */
	private static void takePhoto(String name, String latitude, String latitudeRef, String longitude, String longitudeRef) throws Exception {
		// DCIM/Camera in external storage, where the camera roll looks for photos.
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		File photo = new File(camera, name);
		// A 640×480 black JPEG; with a null latitude it carries no GPS tags at all.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		if (latitude != null) {
			ExifInterface exif = new ExifInterface(photo.getAbsolutePath());
			// EXIF GPS values are degree, minute and second rationals plus an N/S or E/W
			// reference.
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, latitude);
			exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, longitude);
			exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef);
			exif.saveAttributes();
		}
	}

	private static int status(String url) throws Exception {
		// Only the HTTP status is read: 200 means the uploaded file exists on the server.
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	private static PoisDetailActivity detail() throws Exception {
		return Robolectric.buildActivity(PoisDetailActivity.class, AppTestSupport.tapSynagogue()).setup().get();
	}

	private static UserCameraRollActivity cameraRoll() throws Exception {
		PoisDetailActivity detail = detail();
		// The photo button starts the camera roll; its recorded intent is replayed to build that
		// screen.
		detail.findViewById(R.id.bt_photo).performClick();
		return Robolectric.buildActivity(UserCameraRollActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
	}

	/** Picks the photo in the grid and confirms with done. */
	private static void pick(UserCameraRollActivity roll, int position) {
		GridView grid = (GridView) roll.findViewById(R.id.gridview);
		// A real cell is built first because the adapter's click handling is given that view.
		View cell = grid.getAdapter().getView(position, null, grid);
		grid.performItemClick(cell, position, position);
		// The done button lives in the action bar's custom view, not in the activity layout.
		roll.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
	}

	private static Intent editScreen(final UserCameraRollActivity roll) throws Exception {
		// Upload happens off the main thread, so the edit screen starts only some time after done.
		AppTestSupport.waitFor(() -> shadowOf(roll).peekNextStartedActivity() != null);
		return shadowOf(roll).getNextStartedActivity();
	}

	@Test
	public void aPhotoTakenAtThePoiIsUploadedStoredAndOpensTheEditScreen() throws Exception {
		// 37°52'50.16" N is 37 + 52/60 + 50.16/3600 = 37.8806; 4°46'55.20" W is -4.7820; this is
		// the synagogue's own position.
		takePhoto("IMG_0001.jpg", "37/1,52/1,5016/100", "N", "4/1,46/1,5520/100", "W");
		UserCameraRollActivity roll = cameraRoll();
		assertEquals(1, ((GridView) roll.findViewById(R.id.gridview)).getAdapter().getCount());

		pick(roll, 0);
		Intent edit = editScreen(roll);
		assertEquals(UserImageEditActivity.class.getName(), edit.getComponent().getClassName());
		String[] arguments = edit.getStringArrayExtra("arguments");
		// Both resolutions must be on the server under the filename the edit screen receives.
		assertEquals(200, status(UPLOADS + arguments[6] + "_fullres.jpg"));
		assertEquals(200, status(UPLOADS + arguments[6] + "_lowres.jpg"));
		List<UserImage> stored = db.getAllImagesFromUser(2);
		assertEquals(1, stored.size());
		assertEquals(arguments[6], stored.get(0).getFilename());
		assertEquals("Synagogue of Córdoba", ((es.ixlefen.sefarad.db.Enclave) edit.getSerializableExtra("enclave")).get_name());
	}

	@Test
	public void aPhotoTakenFarAwayIsRefusedAndOneWithoutPositionAsksFirst() throws Exception {
		// 40°25' N, 3°42' W is hundreds of kilometres from Córdoba, so the photo is refused.
		takePhoto("IMG_0002.jpg", "40/1,25/1,0/1", "N", "3/1,42/1,0/1", "W");
		UserCameraRollActivity roll = cameraRoll();
		pick(roll, 0);
		AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = shadowOf(refusal).getMessage().toString();
		assertTrue(message, message.contains(" km away from Synagogue of Córdoba (Córdoba), so it cannot be added."));
		// The refusal hides its positive button, so the photo can only be dismissed.
		assertEquals(View.GONE, refusal.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
		assertEquals(0, db.getAllImagesFromUser(2).size());

		takePhoto("IMG_0003.jpg", null, null, null, null);
		roll = cameraRoll();
		pick(roll, 0);
		AlertDialog question = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(question).getMessage().toString().startsWith("This photo has no position"));
		// A photo without a position is added only after the user confirms.
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		editScreen(roll);
		assertEquals(1, db.getAllImagesFromUser(2).size());
	}

	@Test
	public void thePhotoButtonNeedsASignedInUserAndANetworkAndTheCameraNeedsACamera() throws Exception {
		// Signed out, the photo button only shows a toast and starts nothing.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("logged", false).commit();
		PoisDetailActivity detail = detail();
		detail.findViewById(R.id.bt_photo).performClick();
		assertEquals(detail.getString(R.string.not_connected_no_photos), ShadowToast.getTextOfLatestToast());

		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("logged", true).commit();
		takePhoto("IMG_0004.jpg", null, null, null, null);
		UserCameraRollActivity roll = cameraRoll();
		// Robolectric reports no camera feature by default, so adding a photo shows the no-camera
		// dialog.
		shadowOf(roll).clickMenuItem(R.id.add_photo);
		assertEquals(roll.getString(R.string.no_camera), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

		// Offline, the photo button refuses before opening the camera roll.
		AppTestSupport.setNetwork(null);
		detail = detail();
		detail.findViewById(R.id.bt_photo).performClick();
		assertEquals(detail.getString(R.string.no_network_available_photos), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPhotoWhoseUploadFailsIsNeitherStoredNorEdited() throws Exception {
		takePhoto("IMG_0006.jpg", "37/1,52/1,5016/100", "N", "4/1,46/1,5520/100", "W");
		final UserCameraRollActivity roll = cameraRoll();
		// The server stops after the roll is open but before the pick, so only the upload fails.
		WebServiceStandIn.stop();
		pick(roll, 0);
		// String.valueOf keeps a dialog without a message from throwing while polling.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && roll.getString(R.string.not_connected)
				.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
		assertEquals(0, db.getAllImagesFromUser(2).size());
		assertNull(shadowOf(roll).getNextStartedActivity());
	}

	@Test
	public void aCameraPictureThatComesBackWithoutAUriAddsNothing() throws Exception {
		takePhoto("IMG_0008.jpg", null, null, null, null);
		PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
		// A camera feature and an app answering ACTION_IMAGE_CAPTURE are needed before add_photo
		// starts a capture.
		shadowOf(packages).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		AppTestSupport.installApp(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.camera", "com.example.camera.Capture");
		UserCameraRollActivity roll = cameraRoll();

		shadowOf(roll).clickMenuItem(R.id.add_photo);
		Intent capture = shadowOf(roll).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// RESULT_OK with an Intent that carries no data URI.
		shadowOf(roll).receiveResult(capture, Activity.RESULT_OK, new Intent());
		// Runs any queued main-thread work from the result before checking that nothing started
		// and nothing was stored.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(roll).getNextStartedActivity());
		assertEquals(0, db.getAllImagesFromUser(2).size());
	}

	@Test
	public void offlineARecycledPhotoCellShowsNoOtherPhotosPicture() throws Exception {
		takePhoto("IMG_0007.jpg", "37/1,52/1,5016/100", "N", "4/1,46/1,5520/100", "W");
		UserCameraRollActivity roll = cameraRoll();
		pick(roll, 0);
		String uploaded = editScreen(roll).getStringArrayExtra("arguments")[6];
		// A second photo whose files were never uploaded, so its picture can never be cached.
		db.addImage(new UserImage("Córdoba: Synagogue of Córdoba", "", "cordoba", "1", 2, "cordoba_1_2_20261216_101010", "20261216_101010", "0"));
		Intent photos = new Intent(RuntimeEnvironment.getApplication(), UserInteractionsActivity.class).putExtra("userSection", 3);
		GridView grid = (GridView) Robolectric.buildActivity(UserInteractionsActivity.class, photos).setup().get().findViewById(R.id.gridview);
		// Loading position 1 caches the uploaded photo's low-resolution picture, which the wait
		// below confirms.
		grid.getAdapter().getView(1, null, grid);
		final File cached = ImageLoader.getInstance().getDiscCache().get(UPLOADS + uploaded + "_lowres.jpg");
		AppTestSupport.waitFor(() -> cached.length() > 0);

		AppTestSupport.setNetwork(null);
		grid = (GridView) Robolectric.buildActivity(UserInteractionsActivity.class, photos).setup().get().findViewById(R.id.gridview);
		View cell = grid.getAdapter().getView(1, null, grid);
		assertNotNull(((ImageView) cell.findViewById(R.id.picture)).getDrawable());
		// Recycling the cell for the never-uploaded photo while offline must clear the picture,
		// not keep the other photo's.
		cell = grid.getAdapter().getView(0, cell, grid);
		assertNull(((ImageView) cell.findViewById(R.id.picture)).getDrawable());
	}

	private static String serverCaption() throws Exception {
		// Reads back what the server holds for user 2 at place 1 of cordoba.
		JSONObject poi = AppTestSupport.callWebService("accion", "getPoiData", "poi_id", "1", "city_id", "cordoba", "user_id", "2");
		String images = poi.getString("userImages");
		// userImages is either the literal NO_DATA or a JSON array string; only the first image's
		// caption is read.
		return images.equals("NO_DATA") ? null : new JSONArray(images).getJSONObject(0).getString("img_caption");
	}

	private static void typeCaptionAndSave(UserImageEditActivity edit, String caption) {
		((EditText) edit.findViewById(R.id.caption)).setText(caption);
		edit.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
	}

	private static Intent confirmDelete(UserImageEditActivity edit) {
		shadowOf(edit).clickMenuItem(R.id.delete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Delete work is posted to the main looper; idling it makes the return activity recorded.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(edit).getNextStartedActivity();
	}

	@Test
	public void theCaptionIsSavedLocallyAndOnTheServerAndDeleteReturnsToThePoi() throws Exception {
		takePhoto("IMG_0005.jpg", "37/1,52/1,5016/100", "N", "4/1,46/1,5520/100", "W");
		UserCameraRollActivity roll = cameraRoll();
		pick(roll, 0);
		Intent editIntent = editScreen(roll);
		UserImageEditActivity edit = Robolectric.buildActivity(UserImageEditActivity.class, editIntent).setup().get();

		// An apostrophe and an ampersand must survive both the local database and the web request.
		typeCaptionAndSave(edit, "The women's gallery & the hall");
		assertTrue(edit.isFinishing());
		assertEquals("The women's gallery & the hall", db.getAllImagesFromUser(2).get(0).getCaption());
		// The server update is asynchronous, so poll until the caption is back from the web
		// service.
		AppTestSupport.waitFor(() -> "The women's gallery & the hall".equals(serverCaption()));

		// A fresh edit screen from the same intent, since the first one finished on save.
		Intent back = confirmDelete(Robolectric.buildActivity(UserImageEditActivity.class, editIntent).setup().get());
		assertEquals(PoisDetailActivity.class.getName(), back.getComponent().getClassName());
		// Deleting from the photo flow returns to the place's detail, given its id and city name.
		assertEquals("1", back.getStringExtra("poisId"));
		assertEquals("Córdoba", back.getStringExtra("cityName"));
		assertEquals(0, db.getAllImagesFromUser(2).size());
	}

	@Test
	public void theUsersPhotosOpenTheEditScreenWhoseCaptionReachesTheServer() throws Exception {
		String filename = "cordoba_1_2_20261216_101010";
		db.addImage(new UserImage("Córdoba: Synagogue of Córdoba", "", "cordoba", "1", 2, filename, "20261216_101010", "0"));
		// Registers the image on the server with an empty caption, so the later caption update has
		// a row to change.
		AppTestSupport.callWebService("accion", "setUserImageData", "filename", filename, "city_id", "cordoba", "poi_id", "1",
				"user_id", "2", "caption", "");

		Intent photos = new Intent(RuntimeEnvironment.getApplication(), UserInteractionsActivity.class).putExtra("userSection", 3);
		UserInteractionsActivity area = Robolectric.buildActivity(UserInteractionsActivity.class, photos).setup().get();
		GridView grid = (GridView) area.findViewById(R.id.gridview);
		assertEquals(1, grid.getAdapter().getCount());
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

		Intent editIntent = shadowOf(area).getNextStartedActivity();
		typeCaptionAndSave(Robolectric.buildActivity(UserImageEditActivity.class, editIntent).setup().get(), "Mudéjar plasterwork");
		AppTestSupport.waitFor(() -> "Mudéjar plasterwork".equals(serverCaption()));

		UserImageEditActivity edit = Robolectric.buildActivity(UserImageEditActivity.class, editIntent).setup().get();
		// Opened from the user area, deleting returns there instead of to the place.
		assertEquals(UserInteractionsActivity.class.getName(), confirmDelete(edit).getComponent().getClassName());
		assertEquals(0, db.getAllImagesFromUser(2).size());
	}
}
