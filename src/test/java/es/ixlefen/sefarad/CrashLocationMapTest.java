/*
 * Checks three unrelated app services under Robolectric: crash reporting, the message for a failed
 * location connection, and the map circle overlay. The first test reads the application object, so
 * ImageLoader and ACRA are started by the time it runs. The ACRA report is then caught as a
 * started mail activity. The other two tests build a MainActivity or a bare GoogleMap. They check
 * the toast text, or the polygon's points and camera position, directly.
 */
package es.ixlefen.sefarad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.ixlefen.sefarad.location.MapOverlayDrawer;

import org.acra.ACRA;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Crash reports, location errors and the map circle. */
@RunWith(AppTestRunner.class)
public class CrashLocationMapTest {

	@Test
	public void theApplicationStartsTheImageLoaderAndAcraWhichMailsAReport() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// ImageLoader must already be initialised by the application's own startup; no activity
		// has been created in this test.
		assertTrue(ImageLoader.getInstance().isInited());

		// A silent exception produces a report without crashing the test thread. The mail intent
		// is not recorded at once, so the next line polls for a started activity.
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("broken on purpose"));
		AppTestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:" + app.getString(R.string.crash_report_mail_to), mail.getDataString());
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The whole body is passed as the assertion message so a failure shows every report field;
		// fields appear as KEY=value lines.
		assertTrue(body, body.contains("STACK_TRACE=java.lang.IllegalStateException: broken on purpose"));
		assertTrue(body, body.contains("PACKAGE_NAME=es.ixlefen.sefarad"));
	}

	@Test
	public void aFailedLocationConnectionShowsTheMessageForItsCode() throws Exception {
		AppTestSupport.resetAppState();
		AppTestSupport.bindDbAdapter();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Code 7 is ConnectionResult.NETWORK_ERROR, which must map to the network message.
		main.onConnectionFailed(new ConnectionResult(7));
		assertEquals(main.getString(R.string.connection_error_network), ShadowToast.getTextOfLatestToast());

		// 42 matches no code the activity knows, so it must fall through to the unknown-error
		// message.
		main.onConnectionFailed(new ConnectionResult(42));
		assertEquals(main.getString(R.string.connection_error_unknown), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawCircleAddsA30PointPolygonAroundThePointAndCentresTheCamera() {
		GoogleMap map = new GoogleMap();
		// The radius is in metres: each vertex is checked below against Location.distanceBetween,
		// which returns metres.
		Polygon polygon = new MapOverlayDrawer(map).drawCircle(37.8806f, -4.7820f, 500);

		assertEquals(1, map.getPolygons().size());
		assertEquals(30, polygon.getPoints().size());
		float[] distance = new float[1];
		for (LatLng point : polygon.getPoints()) {
			Location.distanceBetween(37.8806f, -4.7820f, point.latitude, point.longitude, distance);
			// A 5 m tolerance (1% of 500) allows for float coordinates and the vertex computation.
			assertEquals(500, distance[0], 5);
		}
		// The camera must be centred on the circle's centre to within 0.0005 degrees.
		assertEquals(37.8806, map.getCameraPosition().target.latitude, 0.0005);
		assertEquals(-4.7820, map.getCameraPosition().target.longitude, 0.0005);
	}
}
