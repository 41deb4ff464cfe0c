package es.ixlefen.sefarad.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.HashMap;

/**
 * The signed-in user's account, kept in the users table of DataBaseHandler: its details, and the
 * logout that removes the local user data and signs the app out.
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
		User user = db.getUser(preferences.getInt("userId", 0));
		if (user != null) {
			details.put("fname", user.getName());
			details.put("lname", user.getUsername());
			details.put("email", user.getEmail());
		}
		db.close();
		return details;
	}

	/** Deletes the signed-in user's row, interactions and photos, and signs the app out. */
	public void resetTables() {
		int userId = preferences.getInt("userId", 0);
		if (userId != ANONYMOUS_USER) {
			String[] user = { String.valueOf(userId) };
			SQLiteDatabase database = db.getWritableDatabase();
			database.delete("users", "id=?", user);
			database.delete("interactions", "_userId=?", user);
			database.delete("user_images", "userId=?", user);
			database.close();
		}
		preferences.edit().putInt("userId", ANONYMOUS_USER).putBoolean("logged", false).commit();
	}
}
