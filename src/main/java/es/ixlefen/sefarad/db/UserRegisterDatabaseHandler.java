/*
 * Reads the userId preference, which the app's screens also use, and looks that user up in
 * DataBaseHandler. Signing out only rewrites the preferences, so the users table is never touched
 * here.
 */
package es.ixlefen.sefarad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * The signed-in user's account, kept in the users table of DataBaseHandler: its details, and the
 * logout that signs the app out. The user's local rows stay, since sign-in cannot bring them back.
 */
public class UserRegisterDatabaseHandler {

	/** The anonymous user that HomeActivity stores on first start. */
	private static final int ANONYMOUS_USER = 1;

	private final DataBaseHandler db;
	private final SharedPreferences preferences;

	public UserRegisterDatabaseHandler(Context context) {
		db = new DataBaseHandler(context);
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** fname the name, lname the user name and email of the signed-in user; empty when none. */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> details = new HashMap<String, String>();
		// The id is 0 when none is stored; a null user gives the empty map.
		User user = db.getUser(preferences.getInt("userId", 0));
		if (user != null) {
			details.put("fname", user.getName());
			details.put("lname", user.getUsername());
			details.put("email", user.getEmail());
		}
		// The handler is closed after each lookup, so every call opens it afresh.
		db.close();
		return details;
	}

	/** Signs the app out: the anonymous user again, not logged. */
	public void resetTables() {
		// With logged false, setDrawerMenu shows sign in instead of the account.
		preferences.edit().putInt("userId", ANONYMOUS_USER).putBoolean("logged", false).commit();
	}
}
