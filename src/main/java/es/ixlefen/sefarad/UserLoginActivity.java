/*
 * Shows an email and password form whose action-bar Done button calls loginDo, which checks both
 * fields and the network before starting a ProcessLogin task. The task copies the fields on the UI
 * thread, posts them with accion=loginAppUser in the background and returns the SUCCESS and id
 * values. onPostExecute then stores the id and a logged flag through the inherited editor and
 * jumps to MainActivity, or shows an error text. Screen rotation stays locked from the start of
 * the task until its outcome is shown. The reset and register buttons each replace this screen
 * with their own activity.
 */
package es.ixlefen.sefarad;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import es.ixlefen.sefarad.social.JSONParser;
import es.ixlefen.sefarad.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLoginActivity extends MainActivity {

	Button btnregister;
	Button btnLogin;
	EditText inputEmail;
	EditText inputPassword;
	/**
	 * Shows only the server-side failure text set by ProcessLogin; the field and network checks in
	 * loginDo use Toasts instead.
	 */
	private TextView loginErrorMsg;
	Button passreset;

	// JSON parser class
	protected JSONParser jsonParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_activity_login);

		// Must run after setContentView, because it replaces the action bar title and home with a
		// Done/Cancel view whose Done button drives loginDo.
		this.setDoneBar(true, 10000);

		// ActionBar
		this.setDrawerMenu(true);

		// Importing all assets like buttons, text fields
		inputEmail = (EditText) findViewById(R.id.email);
		inputPassword = (EditText) findViewById(R.id.pword);
		btnregister = (Button) findViewById(R.id.registerbtn);
		btnLogin = (Button) findViewById(R.id.enter);
		passreset = (Button) findViewById(R.id.passres);

		loginErrorMsg = (TextView) findViewById(R.id.loginErrorMsg);

		passreset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(),
						UserPasswordResetActivity.class);
				startActivityForResult(myIntent, 0);
				// finish() removes the login screen, so going back from the reset screen does not
				// land here again.
				finish();
			}
		});

		// Register Button Click event
		btnregister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent myIntent = new Intent(view.getContext(),
						UserRegisterActivity.class);
				startActivityForResult(myIntent, 0);
				// Same as the reset button: the login screen is finished as soon as registration
				// opens.
				finish();
			}
		});
	}

	/**
	 * Checks run before any network work: both fields must be non-empty, and then
	 * isNetworkAvailable must be true. Otherwise one Toast is shown with a duration of 3000 passed
	 * to ToastHelper. Only equals("") is tested, so a field holding spaces counts as filled.
	 */
	public void loginDo() {
		// Fields all filled
		if (!inputEmail.getText().toString().equals("")
				&& !inputPassword.getText().toString().equals("")) {
			if (this.isNetworkAvailable()) {
				// Do Background Task to login
				new ProcessLogin().execute();
			} else {
				ToastHelper.showToast(
						this,
						getResources().getString(R.string.not_connected_login),
						3000);
			}
		} else {
			// Picks the message from which field is filled: email "a@b" with an empty password
			// gives password_empty, an empty email with password "x" gives email_empty, and both
			// empty give fields_empty.
			if (!inputEmail.getText().toString().equals("")) {
				ToastHelper.showToast(this,
						getResources().getString(R.string.password_empty),
						3000);
			} else if (!inputPassword.getText().toString().equals("")) {
				ToastHelper.showToast(this,
						getResources().getString(R.string.email_empty), 3000);
			} else {
				ToastHelper.showToast(this,
						getResources().getString(R.string.fields_empty), 3000);
			}
		}
	}

	/**
	 * Background Async Task to log the user in
	 * */
	private class ProcessLogin extends AsyncTask<String, String, String[]> {
		/**
		 * Snapshots of the form, taken in onPreExecute on the UI thread so that doInBackground
		 * never reads views from the worker thread.
		 */
		String email;
		String password;
		// Progress Dialog
		private ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// NOSENSOR holds the current orientation while the request runs; every branch of
			// onPostExecute sets SENSOR again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			inputEmail = (EditText) findViewById(R.id.email);
			inputPassword = (EditText) findViewById(R.id.pword);
			email = inputEmail.getText().toString();
			password = inputPassword.getText().toString();
			pDialog = new ProgressDialog(UserLoginActivity.this);
			pDialog.setMessage(getResources().getString(R.string.authenticating));
			pDialog.setIndeterminate(false);
			// Cancelling only closes the dialog and does not stop the task, so onPostExecute still
			// runs and calls dismiss on it.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * sending the login request and parsing the json response
		 * */
		@Override
		protected String[] doInBackground(String... args) {
			JSONParser jsonParser = new JSONParser();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Three form pairs go in the POST: accion, email and password.
			params.add(new BasicNameValuePair("accion", "loginAppUser"));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			// getting JSON string from URL
			JSONObject json = jsonParser.makeHttpRequest(
					"https://www.heritage-routes.example/rasgo/functions/consulta.php",
					"POST", params);
			// #### for debug of request
			Log.i("CLICK",
					"https://www.heritage-routes.example/rasgo/functions/consulta.php?accion=loginAppUser&email="
							+ email);
			// ####
			// Creating string array to return
			String[] results = null;
			try {
				// The array is allocated before any key is read. A missing id therefore leaves
				// results[1] null while results[0] keeps SUCCESS. For example, the reply
				// {"SUCCESS":"0"} makes getString("id") throw, giving ["0", null]. getString also
				// turns a numeric SUCCESS of 1 into "1".
				results = new String[2];
				results[0] = json.getString("SUCCESS");
				results[1] = json.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// result cannot be null
			return results;
		}

		/**
		 * After completing background task Dismiss the progress dialog and show
		 * the result in UI
		 * **/
		@Override
		protected void onPostExecute(String[] result) {
			// A reply without its status or id is a failed login.
			if ("1".equals(result[0]) && result[1] != null) {
				// The id and logged=true are written and committed before startActivity, so
				// MainActivity opens after the login state has been recorded.
				editor.putInt("userId", Integer.valueOf(result[1]));
				editor.putBoolean("logged", true);
				editor.commit();
				pDialog.dismiss();
				Intent dashboard = new Intent(UserLoginActivity.this,
						MainActivity.class);
				// CLEAR_TOP removes any activities above an existing MainActivity in the task, and
				// the finish() below removes this screen as well.
				dashboard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(dashboard);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				finish();
			} else if ("2".equals(result[0])) {
				// Status "2" shows user_already_registered and keeps the form open for another
				// try.
				pDialog.dismiss();
				loginErrorMsg.setText(getResources().getString(
						R.string.user_already_registered));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			} else {
				// Every other reply ends here, including one where SUCCESS was missing and
				// results[0] is null.
				pDialog.dismiss();
				loginErrorMsg.setText(getResources().getString(
						R.string.user_pass_error));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	// Action bars of the activity
	@SuppressLint("InflateParams")
	private void setDoneBar(Boolean on, int position) {

		// When on, setDisplayOptions changes only the CUSTOM, HOME and TITLE bits and turns on
		// just CUSTOM, hiding the title and home. When off, those two are shown again and the
		// custom view is hidden.
		final ActionBar actionBar = getActionBar();
		// If the action bar has to be visible:
		if (on) {
			// Getting tools for the actionBar
			LayoutInflater inflater = (LayoutInflater) getActionBar()
					.getThemedContext().getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
			// Setting actionBar custom configuration
			View customView = inflater.inflate(
					R.layout.actionbar_custom_view_done_cancel, null);
			// Setting button done
			customView.findViewById(R.id.actionbar_done).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loginDo();
						}
					});
			// Setting button cancel
			customView.findViewById(R.id.actionbar_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setDoneBar(false, 10000);
							// Cancel restores the standard bar, then reopens MainActivity with
							// backSection from retrieveCurrentSection so it returns to the section
							// the user left.
							Intent intent = new Intent(UserLoginActivity.this,
									MainActivity.class);
							intent.putExtra("backSection",
									UserLoginActivity.retrieveCurrentSection());
							startActivity(intent);
							overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
							finish();
						}
					});
			// Charging setting into the actionBar
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
							| ActionBar.DISPLAY_SHOW_TITLE);
			// MATCH_PARENT in both directions makes the Done/Cancel view fill the whole bar.
			actionBar.setCustomView(customView, new ActionBar.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);

		}
		// Has the options menu rebuilt so that it matches the bar mode just set.
		invalidateOptionsMenu();
	}
}
