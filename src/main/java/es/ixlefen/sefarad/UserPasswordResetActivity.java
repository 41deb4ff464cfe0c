/*
 * Posts the typed e-mail through UserFunctions.forPass on a background thread each time send is
 * tapped. A sending note shows meanwhile, and the result text when the task returns.
 */
package es.ixlefen.sefarad;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import es.ixlefen.sefarad.social.UserFunctions;

import org.json.JSONObject;

/**
 * Sends the user's e-mail to the web service, which resets the password, and shows its answer.
 */
public class UserPasswordResetActivity extends Activity {

	private EditText email;
	private TextView message;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_password_reset);
		email = (EditText) findViewById(R.id.email);
		message = (TextView) findViewById(R.id.reset_message);

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				message.setText(R.string.sending);
				// The text is read at tap time, and every tap starts a new task, even while an
				// earlier one is still pending.
				new ProcessReset().execute(email.getText().toString());
			}
		});
	}

	private class ProcessReset extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... args) {
			return new UserFunctions().forPass(args[0]);
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// Only a SUCCESS of exactly "1" counts as sent; a missing key yields "" and the
			// failure text.
			message.setText("1".equals(json.optString("SUCCESS")) ? R.string.password_reset_sent : R.string.password_reset_failed);
		}
	}
}
