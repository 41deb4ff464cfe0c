/*
 * Drives the sign-in, registration, password reset and account screens, and UserFunctions
 * directly, against WebServiceStandIn, then checks what reaches the default preferences and the
 * local DataBaseHandler. setUp resets the app state, starts the service and stores userId 1, the
 * value that sign-in must replace and that logout is expected to put back. Screens are worked
 * through helpers: type fills a field, done presses the action bar's done control, and nextStarted
 * waits for and takes the next started activity. Each test registers its own accounts, so the
 * first account registered on the server ends up as id 2.
 */
package es.ixlefen.sefarad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.TextView;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.social.UserFunctions;
import es.ixlefen.sefarad.stubs.WebServiceStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign in, register, password reset, the account and the gateway calls. */
@RunWith(AppTestRunner.class)
public class UserAccountTest {
	/**
	 * Read after each action to see whether the app signed the user in or out.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.resetAppState();
		WebServiceStandIn.start();
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		preferences.edit().putInt("userId", 1).commit();
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private static String text(Activity activity, int view) {
		return ((TextView) activity.findViewById(view)).getText().toString();
	}

	/**
	 * The done control lives in the action bar's custom view, not in the activity's layout, so it
	 * is looked up there.
	 */
	private static void done(Activity activity) {
		activity.getActionBar().getCustomView().findViewById(R.id.actionbar_done).performClick();
	}

	/**
	 * Peeks first so that waiting leaves the intent queued, then takes it, so each call consumes
	 * exactly one started activity.
	 */
	private static Intent nextStarted(final Activity activity) throws Exception {
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Fills every field of a fresh registration screen with the given email and submits it;
	 * callers wait for the started activity themselves.
	 */
	private UserRegisterActivity register(String email) {
		UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		type(activity, R.id.fname, "Ana");
		type(activity, R.id.lname, "Levi");
		type(activity, R.id.city, "Toledo");
		type(activity, R.id.email, email);
		type(activity, R.id.pword, "sefarad1492");
		done(activity);
		return activity;
	}

	@Test
	public void signInWithTheRightPasswordSignsInAndWithAWrongOneShowsTheError() throws Exception {
		// registerUser answers "1" for a new email; the sign-in below then stores id 2 for this
		// account.
		assertEquals("1", new UserFunctions().registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492"));

		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.email, "ana@mail.example");
		type(login, R.id.pword, "wrong");
		done(login);
		// The error text is set only after the web call answers, so the test waits for it; a wrong
		// password leaves logged false.
		AppTestSupport.waitFor(() -> !text(login, R.id.loginErrorMsg).isEmpty());
		assertEquals(login.getString(R.string.user_pass_error), text(login, R.id.loginErrorMsg));
		assertFalse(preferences.getBoolean("logged", false));

		type(login, R.id.pword, "sefarad1492");
		done(login);
		// With the right password the screen starts MainActivity and stores logged true and userId
		// 2, replacing the 1 from setUp.
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertTrue(preferences.getBoolean("logged", false));
		assertEquals(2, preferences.getInt("userId", 0));
	}

	@Test
	public void signInWhenTheServiceCannotBeReachedShowsTheError() throws Exception {
		// An unreachable service gives the same user_pass_error text as a wrong password.
		WebServiceStandIn.stop();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.email, "ana@mail.example");
		type(login, R.id.pword, "sefarad1492");
		done(login);
		AppTestSupport.waitFor(() -> !text(login, R.id.loginErrorMsg).isEmpty());
		assertEquals(login.getString(R.string.user_pass_error), text(login, R.id.loginErrorMsg));
		assertFalse(preferences.getBoolean("logged", false));
	}

	@Test
	public void signInWithEmptyFieldsShowsTheMatchingToast() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// With both fields empty the toast is fields_empty; with only the email filled it is
		// password_empty instead.
		done(login);
		assertEquals(login.getString(R.string.fields_empty), ShadowToast.getTextOfLatestToast());

		type(login, R.id.email, "ana@mail.example");
		done(login);
		assertEquals(login.getString(R.string.password_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registeringStoresAndSignsInTheUserAndShowsTheDetails() throws Exception {
		UserRegisterActivity activity = register("ana@mail.example");

		// A new account leads to UserRegisteredActivity, and the id stored in the preferences
		// finds the same email in the local database.
		Intent registered = nextStarted(activity);
		assertEquals(UserRegisteredActivity.class.getName(), registered.getComponent().getClassName());
		int userId = preferences.getInt("userId", 0);
		assertTrue(preferences.getBoolean("logged", false));
		assertEquals("ana@mail.example", new DataBaseHandler(activity).getUser(userId).getEmail());

		UserRegisteredActivity details = Robolectric.buildActivity(UserRegisteredActivity.class, registered).setup().get();
		String shown = text(details, R.id.userData);
		// The details read name, email in brackets, city and "Registered since" with a
		// two-digit/two-digit/four-digit date; (?s) lets . match across the newlines.
		assertTrue(shown, shown.startsWith("Ana Levi\n(ana@mail.example)\nToledo\nRegistered since "));
		assertTrue(shown, shown.matches("(?s).*since \\d\\d/\\d\\d/\\d{4}"));
	}

	@Test
	public void registeringAKnownEmailSignsInThatUserAndGoesBack() throws Exception {
		// The email is already on the server, so registering signs that account in: MainActivity,
		// the connected toast, userId 2 and a local user row for it.
		new UserFunctions().registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492");
		UserRegisterActivity activity = register("ana@mail.example");

		assertEquals(MainActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
		assertEquals(activity.getString(R.string.connected), ShadowToast.getTextOfLatestToast());
		assertEquals(2, preferences.getInt("userId", 0));
		assertNotNull(new DataBaseHandler(activity).getUser(2));
	}

	@Test
	public void registeringFromASocialNetworkGivesEachAccountItsOwnPassword() throws Exception {
		String[] passwords = new String[2];
		for (int i = 0; i < 2; i++) {
			// The extras prefill the form as a sign-up carrying an fbId, and the screen registers
			// with no tap; each pass uses its own email and fbId.
			Intent social = new Intent(RuntimeEnvironment.getApplication(), UserRegisterActivity.class).putExtra("fname", "Ana")
					.putExtra("lname", "Levi").putExtra("city", "Toledo").putExtra("email", "ana" + i + "@mail.example").putExtra("fbId", "100" + i);
			UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class, social).setup().get();
			assertEquals(UserRegisteredActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
			// Reads back the password the screen filled in itself; the two accounts must not share
			// one.
			passwords[i] = text(activity, R.id.pword);
		}
		assertNotEquals(passwords[0], passwords[1]);
	}

	@Test
	public void registeringWithAnEmptyFieldShowsTheToast() {
		UserRegisterActivity activity = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
		// Filling only the first name still counts as empty fields.
		type(activity, R.id.fname, "Ana");
		done(activity);
		assertEquals(activity.getString(R.string.fields_empty), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void passwordResetShowsTheServersAnswer() throws Exception {
		new UserFunctions().registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492");
		final UserPasswordResetActivity reset = Robolectric.buildActivity(UserPasswordResetActivity.class).setup().get();

		type(reset, R.id.email, "ana@mail.example");
		// A known email gets password_reset_sent, after which the old password no longer signs in
		// (SUCCESS "0"); an unknown email gets password_reset_failed.
		reset.findViewById(R.id.send).performClick();
		AppTestSupport.waitFor(() -> text(reset, R.id.reset_message).equals(reset.getString(R.string.password_reset_sent)));
		assertEquals("0", new UserFunctions().loginUser("ana@mail.example", "sefarad1492").getString("SUCCESS"));

		type(reset, R.id.email, "nobody@mail.example");
		reset.findViewById(R.id.send).performClick();
		AppTestSupport.waitFor(() -> text(reset, R.id.reset_message).equals(reset.getString(R.string.password_reset_failed)));
	}

	@Test
	public void theAccountShowsTheUserChangesThePasswordAndLogsOut() throws Exception {
		UserRegisterActivity registering = register("ana@mail.example");
		nextStarted(registering);
		// The account screen greets the stored name, with two spaces after Welcome, and shows the
		// email in the lname view.
		UserMainActivity account = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		assertEquals("Welcome  Ana Levi", text(account, R.id.textwelcome));
		assertEquals("ana@mail.example", text(account, R.id.lname));

		// Change password starts UserChangePassword; after its send, signing in with the new
		// password succeeds.
		account.findViewById(R.id.btchangepass).performClick();
		final UserChangePassword change = Robolectric.buildActivity(UserChangePassword.class, nextStarted(account)).setup().get();
		type(change, R.id.pword, "new-secret");
		change.findViewById(R.id.send).performClick();
		AppTestSupport.waitFor(() -> text(change, R.id.change_message).equals(change.getString(R.string.password_changed)));
		assertEquals("1", new UserFunctions().loginUser("ana@mail.example", "new-secret").getString("SUCCESS"));

		// Logout starts the sign-in screen, sets logged false and puts userId back to 1.
		account.findViewById(R.id.logout).performClick();
		assertEquals(UserLoginActivity.class.getName(), nextStarted(account).getComponent().getClassName());
		assertFalse(preferences.getBoolean("logged", true));
		assertEquals(1, preferences.getInt("userId", 0));

		// Signing in again with the new password brings back the same account details.
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.email, "ana@mail.example");
		type(login, R.id.pword, "new-secret");
		done(login);
		nextStarted(login);
		account = Robolectric.buildActivity(UserMainActivity.class).setup().get();
		assertEquals("Welcome  Ana Levi", text(account, R.id.textwelcome));
		assertEquals("ana@mail.example", text(account, R.id.lname));
	}

	@Test
	public void gatewayCallsAreAnsweredByTheWebService() throws Exception {
		UserFunctions gateway = new UserFunctions();
		// A second registerUser for the same email answers "2" instead of "1"; loginUser answers
		// SUCCESS "1" with id "2" for the right password and SUCCESS "0" for a wrong one.
		assertEquals("1", gateway.registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492"));
		assertEquals("2", gateway.registerUser("Ana", "Levi", "ana@mail.example", "ana", "sefarad1492"));

		JSONObject signedIn = gateway.loginUser("ana@mail.example", "sefarad1492");
		assertEquals("1", signedIn.getString("SUCCESS"));
		assertEquals("2", signedIn.getString("id"));
		assertEquals("0", gateway.loginUser("ana@mail.example", "wrong").getString("SUCCESS"));
	}
}
