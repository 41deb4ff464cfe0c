/*
 * Maps a Google Play services ConnectionResult code to a localized message from the app's string
 * resources, for showing to the user when a location connection fails.
 */
package es.ixlefen.sefarad.location;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.ConnectionResult;

import es.ixlefen.sefarad.R;

public class LocationServiceErrorMessages {

	/**
	 * Private so the class is used only through its static method and never instantiated.
	 */
	private LocationServiceErrorMessages() {
	}

	/**
	 * Each case reads a different resource string and breaks out; nothing is cached, so every call
	 * resolves the text for the context's current locale.
	 */
	public static String getErrorString(Context context, int errorCode) {
		// Get a handle to resources, to allow the method to retrieve messages.
		Resources resources = context.getResources();

		// Define a string to contain the error message
		String errorString;

		// Decide which error message to get, based on the error code.
		switch (errorCode) {
		case ConnectionResult.SERVICE_MISSING:
			errorString = resources.getString(R.string.connection_error_missing);
			break;

		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			errorString = resources.getString(R.string.connection_error_outdated);
			break;

		case ConnectionResult.SERVICE_DISABLED:
			errorString = resources.getString(R.string.connection_error_disabled);
			break;

		case ConnectionResult.SIGN_IN_REQUIRED:
			errorString = resources.getString(R.string.connection_error_sign_in_required);
			break;

		case ConnectionResult.INVALID_ACCOUNT:
			errorString = resources.getString(R.string.connection_error_invalid_account);
			break;

		case ConnectionResult.RESOLUTION_REQUIRED:
			errorString = resources.getString(R.string.connection_error_needs_resolution);
			break;

		case ConnectionResult.NETWORK_ERROR:
			errorString = resources.getString(R.string.connection_error_network);
			break;

		case ConnectionResult.INTERNAL_ERROR:
			errorString = resources.getString(R.string.connection_error_internal);
			break;

		case ConnectionResult.SERVICE_INVALID:
			errorString = resources.getString(R.string.connection_error_invalid);
			break;

		case ConnectionResult.DEVELOPER_ERROR:
			errorString = resources.getString(R.string.connection_error_misconfigured);
			break;

		case ConnectionResult.LICENSE_CHECK_FAILED:
			errorString = resources.getString(R.string.connection_error_license_check_failed);
			break;

		// Any code without its own case, including ConnectionResult.SUCCESS, lands here and gets
		// the generic unknown-error text.
		default:
			errorString = resources.getString(R.string.connection_error_unknown);
			break;
		}
		// Return the error message
		return errorString;
	}
}
