/*
 * Shows the stored user's first and last name, read as a map from
 * UserRegisterDatabaseHandler.getUserDetails under the keys fname and lname. Change password opens
 * UserChangePassword on top of this screen. Logout calls UserFunctions.logoutUser and returns to
 * UserLoginActivity, finishing this screen.
 */
package es.ixlefen.sefarad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import es.ixlefen.sefarad.db.UserRegisterDatabaseHandler;
import es.ixlefen.sefarad.social.UserFunctions;

import java.util.HashMap;

public class UserMainActivity extends Activity {
	Button btnLogout;
	Button changepas;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_main);
		changepas = (Button) findViewById(R.id.btchangepass);
		btnLogout = (Button) findViewById(R.id.logout);

		// return register data in sqlite as in hashmap
		UserRegisterDatabaseHandler db = new UserRegisterDatabaseHandler(
				getApplicationContext());

		// Read once in onCreate, so the labels do not follow changes to the stored user while this
		// screen stays open.
		HashMap<String, String> user = db.getUserDetails();

		/**
		 * Change Password Activity
		 */
		changepas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent chgpass = new Intent(getApplicationContext(),
						UserChangePassword.class);
				startActivity(chgpass);
			}
		});

		/**
		 * Logout from the user area, and take the app to the normal login
		 * activity
		 */
		btnLogout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				UserFunctions logout = new UserFunctions();
				logout.logoutUser(getApplicationContext());
				Intent login = new Intent(getApplicationContext(),
						UserLoginActivity.class);
				// CLEAR_TOP together with finish() means no user screen is left above the login
				// screen after logout.
				login.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(login);
				finish();
			}
		});

		/**
		 * Simply shows the personal details of the user
		 */
		TextView welcome = (TextView) findViewById(R.id.textwelcome);
		welcome.setText("Welcome  " + user.get("fname"));
		TextView lname = (TextView) findViewById(R.id.lname);
		lname.setText(user.get("lname"));
	}
}
