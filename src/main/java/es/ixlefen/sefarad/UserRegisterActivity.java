/*
 * Collects name, surname, city, email and password and registers them with the server through
 * ProcessRegister, which registerDo starts from the action-bar Done button. When launched with an
 * fname extra, it prefills the form from the intent, sets the password to a random UUID and
 * registers at once. A reply with SUCCESS "1" or "2" and an id stores the returned user in
 * DataBaseHandler, sets userId and logged through the inherited editor, and then opens
 * UserRegisteredActivity or goes back to MainActivity. Any other reply shows an error text. fbId
 * is sent with every request and stored with the local user.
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
import android.widget.Toast;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.User;
import es.ixlefen.sefarad.social.JSONParser;
import es.ixlefen.sefarad.utilities.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserRegisterActivity extends MainActivity {

	/**
	 * Prefill values taken from the launching intent in onCreate; fbId is also sent as facebookId
	 * and kept in the local User.
	 */
	protected String fname;
	protected String lname;
	protected String location;
	protected String mail;
	protected String fbId;

	EditText inputFirstName;
	EditText inputLastName;
	EditText inputCity;
	EditText inputEmail;
	EditText inputPassword;
	TextView registerErrorMsg;

	Button btnRegister;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_register);

		this.setDoneBar(true, 10000);

		// ActionBar
		this.setDrawerMenu(true);

		// Importing all assets like buttons, text fields
		inputFirstName = (EditText) findViewById(R.id.fname);
		inputLastName = (EditText) findViewById(R.id.lname);
		inputCity = (EditText) findViewById(R.id.city);
		inputEmail = (EditText) findViewById(R.id.email);
		inputPassword = (EditText) findViewById(R.id.pword);
		btnRegister = (Button) findViewById(R.id.register);
		registerErrorMsg = (TextView) findViewById(R.id.register_error);

		// Read Facebook's credentials if it's provided
		Intent intent = getIntent();
		// Requests send "0" as facebookId unless an fname extra is present. In that case this is
		// overwritten by the fbId extra, which getStringExtra returns as null when that extra is
		// absent.
		this.fbId = "0";

		// Every inner check tests fname, so once fname is present lname, city, email and fbId are
		// all read. Missing ones come back null, and the null checks below leave those fields
		// empty.
		if (intent.hasExtra("fname")) {
			if (intent.hasExtra("fname")) {
				this.fname = intent.getStringExtra("fname");
			}
			if (intent.hasExtra("fname")) {
				this.lname = intent.getStringExtra("lname");

			}
			if (intent.hasExtra("fname")) {
				this.location = intent.getStringExtra("city");
			}
			if (intent.hasExtra("fname")) {
				this.mail = intent.getStringExtra("email");
			}
			if (intent.hasExtra("fname")) {
				this.fbId = intent.getStringExtra("fbId");
			}

			if (this.fname != null)
				inputFirstName.setText(this.fname);
			if (this.lname != null)
				inputLastName.setText(this.lname);
			if (this.location != null)
				inputCity.setText(this.location);
			if (this.mail != null)
				inputEmail.setText(this.mail);

			// Each such account gets a random password of its own, not one shared by all.
			inputPassword.setText(UUID.randomUUID().toString());

			// Runs right after prefilling. If, for example, the intent carried fname and email but
			// no city, the city field is empty and registerDo only shows fields_empty. The user
			// then completes the form and presses Done.
			registerDo();

		}
	}

	/**
	 * All five fields must be non-empty before the network is checked; whitespace counts as
	 * filled. Unlike login, one fields_empty message covers any missing field.
	 */
	public void registerDo() {
		// Fields all filled
		if (!inputCity.getText().toString().equals("")
				&& !inputPassword.getText().toString().equals("")
				&& !inputFirstName.getText().toString().equals("")
				&& !inputLastName.getText().toString().equals("")
				&& !inputEmail.getText().toString().equals("")) {

			if (this.isNetworkAvailable()) {
				// Do Background Task to register
				new ProcessRegister().execute();
			} else {
				ToastHelper.showToast(
						this,
						getResources().getString(R.string.not_connected_register),
						3000);
			}
		} else {
			ToastHelper.showToast(this,
					getResources().getString(R.string.fields_empty), 3000);
		}
	}

	// Back returns to the main activity at the current section
	@Override
	public void onBackPressed() {
		// Back starts MainActivity at the section from retrieveCurrentSection with a right-push
		// animation, so it shows that section rather than the screen beneath this one. The status
		// "2" path of ProcessRegister also leaves this way.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("backSection", MainActivity.retrieveCurrentSection());
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();

		super.onBackPressed();
	}

	/**
	 * Background Async Task to register the user
	 * */
	private class ProcessRegister extends AsyncTask<String, String, String[]> {
		/**
		 * Copies of the form taken in onPreExecute on the UI thread for use by doInBackground.
		 */
		String name;
		String surname;
		String email;
		String city;
		String password;
		// Progress Dialog
		private ProgressDialog pDialog;

		/**
		 * Before starting background thread Show Progress Dialog
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Locks the current orientation while registration runs; the success and error
			// branches set SENSOR again.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			inputCity = (EditText) findViewById(R.id.city);
			inputPassword = (EditText) findViewById(R.id.pword);
			name = inputFirstName.getText().toString();
			surname = inputLastName.getText().toString();
			email = inputEmail.getText().toString();
			city = inputCity.getText().toString();
			password = inputPassword.getText().toString();

			pDialog = new ProgressDialog(UserRegisterActivity.this);
			pDialog.setMessage(getResources().getString(R.string.registering));
			pDialog.setIndeterminate(false);
			// Cancelling closes only the dialog; the request still completes and onPostExecute
			// still handles it.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		/**
		 * sending the register request and parsing the json response
		 * */
		@Override
		protected String[] doInBackground(String... args) {
			JSONParser jsonParser = new JSONParser();
			// Building Parameters
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Seven form pairs: accion plus name, surname, email, password, city and facebookId,
			// which carries fbId.
			params.add(new BasicNameValuePair("accion", "registerAppUser"));
			params.add(new BasicNameValuePair("name", name));
			params.add(new BasicNameValuePair("surname", surname));
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("city", city));
			params.add(new BasicNameValuePair("facebookId", fbId));

			JSONObject json = jsonParser.makeHttpRequest(
					"https://www.heritage-routes.example/rasgo/functions/consulta.php",
					"POST", params);
			// #### for debug of request
			Log.i("CLICK",
					"https://www.heritage-routes.example/rasgo/functions/consulta.php?accion=registerAppUser&"
							+ "name=" + name + "&surname=" + surname + "&email="
							+ email + "&city=" + city
							+ "&facebookId=" + fbId);
			// ####
			// Creating string array to return
			String[] results = null;
			try {
				// Slots are filled in key order, and a JSONException stops at the first missing
				// key, leaving that slot and later ones null. For example, a reply with no
				// registerDate has results[0] through results[5] set and results[6] and results[7]
				// null. A status of "1" with an id still goes on to store a User with a null
				// register date.
				results = new String[8];
				results[0] = json.getString("SUCCESS");
				results[1] = json.getString("id");
				results[2] = json.getString("name");
				results[3] = json.getString("email");
				results[4] = json.getString("city");
				results[5] = json.getString("password");
				results[6] = json.getString("registerDate");
				results[7] = json.getString("identificator");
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
		protected void onPostExecute(String[] results) {

			// We create a database handler to the user in the local DB
			DataBaseHandler db = new DataBaseHandler(UserRegisterActivity.this);
			// A reply without its status or id is a failed registration.
			if ("1".equals(results[0]) && results[1] != null) {
				// Success path. deleteUser runs with the returned id before addUser, and the new
				// User reuses the email (results[3]) as both mail and nick, with role fixed to
				// "Registered", an empty string in the eighth argument, the city from results[4]
				// and fbId.
				registerErrorMsg
						.setText(getResources().getString(R.string.registered));
				// We delete the User from the local DB
				db.deleteUser(Integer.valueOf(results[1]));
				// We create an user model in order to store in the DB
				User user = new User(Integer.valueOf(results[1]), results[2],
						results[3], // mail
						results[3], // nick
						results[5], // pass
						"Registered", // rol
						results[6], // register_date
						"", results[4], fbId);
				// We insert the user
				db.addUser(user);
				db.close();
				// The same userId and logged keys as in UserLoginActivity are used, so a new
				// registration leaves the app in the logged-in state.
				editor.putInt("userId", Integer.valueOf(results[1]));
				editor.putBoolean("logged", true);
				editor.commit();
				// User successfully stored in the database and logged in
				// We launch the registered screen
				Intent registered = new Intent(getApplicationContext(),
						UserRegisteredActivity.class);
				registered.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The dialog is dismissed before UserRegisteredActivity starts; CLEAR_TOP clears
				// anything above an existing instance of it in the task.
				pDialog.dismiss();
				startActivity(registered);
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				// Closing register screen
				finish();
			}
			// if the user exists
			else if ("2".equals(results[0]) && results[1] != null) {
				// Status "2" with an id means the account already exists. The returned record is
				// still stored and the user marked logged in, exactly as on success, but the user
				// goes back to MainActivity instead of the registered screen.
				pDialog.dismiss();
				// We delete the User from the local DB
				db.deleteUser(Integer.valueOf(results[1]));
				// We create an user model in order to store in the DB
				User user = new User(Integer.valueOf(results[1]), results[2],
						results[3], // mail
						results[3], // nick
						results[5], // pass
						"Registered", // rol
						results[6], // register_date
						"", results[4], fbId);
				// We insert the user
				db.addUser(user);
				db.close();
				editor.putInt("userId", Integer.valueOf(results[1]));
				editor.putBoolean("logged", true);
				editor.commit();
				// User successfully stored in the database and logged in
				// Going back launches the main activity
				Toast.makeText(UserRegisterActivity.this,
						getResources().getString(R.string.connected),
						Toast.LENGTH_LONG).show();
				// onBackPressed starts MainActivity and finishes this screen; the Toast shown
				// above stays visible after the screen closes.
				onBackPressed();

			} else {
				// Any other reply, including a null status or a missing id, keeps the form open
				// with error_in_registration and unlocks rotation.
				pDialog.dismiss();
				// Error in registration
				registerErrorMsg.setText(getResources().getString(
						R.string.error_in_registration));
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
	}

	// Action bars of the activity
	@SuppressLint("InflateParams")
	private void setDoneBar(Boolean on, int position) {

		// Builds the same Done/Cancel bar as the login screen; here Done calls registerDo and
		// Cancel goes to UserLoginActivity.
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
							registerDo();
						}
					});
			// Setting button cancel
			customView.findViewById(R.id.actionbar_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Restores the standard bar, then switches to the login screen and
							// finishes this one, so going back from login does not reach this
							// form.
							setDoneBar(false, 10000);
							Intent myIntent = new Intent(
									UserRegisterActivity.this,
									UserLoginActivity.class);
							startActivityForResult(myIntent, 0);
							finish();
						}
					});
			// Charging setting into the actionBar
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME
							| ActionBar.DISPLAY_SHOW_TITLE);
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
