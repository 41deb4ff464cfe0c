/*
 * Reads the signed-in user's e-mail once at creation. Each tap of send then posts the typed
 * password with it through UserFunctions.chgPass on a background thread and shows the outcome in
 * the message view.
 */
package es.ixlefen.sefarad;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.ixlefen.sefarad.db.UserRegisterDatabaseHandler;
import es.ixlefen.sefarad.social.UserFunctions;

import org.json.JSONObject;

/**
 * Changes the signed-in user's password on the web service and shows its answer.
 */
public class UserChangePassword extends Activity {

	private EditText password;
	private TextView message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_password);
		password = (EditText) findViewById(R.id.pword);
		message = (TextView) findViewById(R.id.change_message);
		// getUserDetails has no email entry when no user is found, so the request then goes with
		// null.
		final String email = new UserRegisterDatabaseHandler(getApplicationContext()).getUserDetails().get("email");

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				message.setText(R.string.sending);
				new ProcessChange().execute(password.getText().toString(), email);
			}
		});
	}

	private class ProcessChange extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... args) {
			// The arguments arrive in execute order: the password, then the e-mail.
			return new UserFunctions().chgPass(args[0], args[1]);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Only a SUCCESS of exactly "1" counts; a missing key gives "" and the failure text.
			message.setText("1".equals(json.optString("SUCCESS")) ? R.string.password_changed : R.string.password_change_failed);
		}
	}
}
