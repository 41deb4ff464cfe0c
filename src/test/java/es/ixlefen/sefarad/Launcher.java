/*
 * Runs HomeActivity once under Robolectric as the launcher would, and prints the app name and
 * location title of the home screen to standard output. It starts WebServiceStandIn and binds
 * DBAdapter before launching. An optional position comes from a system property.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.widget.TextView;

import es.ixlefen.sefarad.stubs.WebServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as the device would and prints what the home screen shows. It does the host's
 * part: starts the web service stand-in, binds DBAdapter as the system would, sets the device position given as
 * -Dsefarad.position=LAT,LON (none by default), and sends the launcher intent to HomeActivity.
 * Not a test: run it with the README's start command.
 */
@RunWith(AppTestRunner.class)
public class Launcher {

	@Test
	public void launch() throws Exception {
		WebServiceStandIn.start();
		AppTestSupport.bindDbAdapter();
		// An empty default means no device position is set and the home screen shows its no-fix
		// text.
		String position = System.getProperty("sefarad.position", "");
		if (!position.isEmpty()) {
			// The value must be "LAT,LON". Without a comma, latLon[1] throws
			// ArrayIndexOutOfBoundsException; a non-number throws NumberFormatException.
			String[] latLon = position.split(",");
			AppTestSupport.setDevicePosition(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
		}

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("es.ixlefen.sefarad");
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
		// The title is written only once the location lookup ends, so printing earlier would show
		// the placeholder.
		AppTestSupport.waitFor(() -> home.locationDone);

		System.out.println("== " + home.getClass().getSimpleName() + " ==");
		System.out.println(((TextView) home.findViewById(R.id.app_name)).getText());
		System.out.println(((TextView) home.findViewById(R.id.location_title)).getText());
	}
}
