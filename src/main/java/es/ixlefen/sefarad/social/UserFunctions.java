/*
 * Performs account actions (login, registration, password change, forgotten password) against one
 * gateway URL. Each method posts an "accion" tag plus its own fields through a single shared
 * JSONParser and returns the reply, or in registration a success string. The calls run on the
 * caller's thread and return only after the request. logoutUser makes no request and only clears
 * the local user tables.
 */
package es.ixlefen.sefarad.social;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import es.ixlefen.sefarad.db.UserRegisterDatabaseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserFunctions 
{
	private JSONParser jsonParser;

	protected static final String GATEWAYURL = "https://www.gateway.example/api/functions/consulta.php";

	/**
	 * These tags name the server-side action and are sent as the "accion" field.
	 */
	private static String login_tag = "loginAppUser";
	private static String register_tag = "registerAppUser";
	private static String forpass_tag = "forpassAppUser";
	private static String chgpass_tag = "chgpassAppUser";

	// constructor
	public UserFunctions()
	{
		jsonParser = new JSONParser();
	}

	/**
	 * function make Login Request
	 * 
	 * @param email
	 * @param password
	 * */

	@SuppressLint("NewApi")
	public JSONObject loginUser(String email, String password)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", login_tag));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		JSONObject json = jsonParser.makeHttpRequest(GATEWAYURL, "POST", params);

		/* check log cat for whats returning */
		try 
		{
			// The reply is re-parsed from its text only so it can be logged. A JSONException here
			// is printed, and the original object is still returned.
			JSONObject obj = new JSONObject(json.toString());
			Log.d("CLICK", "ServerResponse: " + obj.toString());
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		// The password is masked in the log line, but the email appears in full.
		Log.i("CLICK", GATEWAYURL + "?accion=" + login_tag + "&email=" + email + "&password=***");

		return json;
	}

	/** 
	 * password change function
	 * 
	 * @param newpas
	 * @param email
	 * 
	 * */

	public JSONObject chgPass(String newpas, String email)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", chgpass_tag));
		params.add(new BasicNameValuePair("newpas", newpas));
		params.add(new BasicNameValuePair("email", email));
		
		return jsonParser.makeHttpRequest(GATEWAYURL, "POST", params);
	}

	/**
	 * function make Forgot password Request
	 * 
	 * @param forgotpassword
	 * */

	public JSONObject forPass(String forgotpassword)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", forpass_tag));
		params.add(new BasicNameValuePair("forgotpassword", forgotpassword));

		return jsonParser.makeHttpRequest(GATEWAYURL, "POST", params);
	}

	/**
	 * function make Register user Request
	 * 
	 * @param name
	 * @param surname
	 * @param email
	 * @param username
	 * @param password
	 * */

	public String registerUser(String name, String surname, String email, String username, String password)
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", register_tag));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("surname", surname));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("username", username));
		params.add(new BasicNameValuePair("password", password));

		JSONObject json = jsonParser.makeHttpRequest(GATEWAYURL, "POST", params);
		// "0" is returned when the reply has no upper-case "SUCCESS" key. Otherwise the server's
		// text is returned unchanged.
		String results = "0";

		Log.i("CLICK", GATEWAYURL + "?accion=" + register_tag + "&name=" + name + "&surname=" + surname + "&email=" + email + "&username=" + username + "&password=***");

		try 
		{
			results = json.getString("SUCCESS");
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return results;
	}

	/**
	 * Function to logout user Reset Database
	 * */

	public boolean logoutUser(Context context)
	{
		// Logout is local only: it resets the tables through the handler, sends nothing to the
		// server and always returns true.
		UserRegisterDatabaseHandler db = new UserRegisterDatabaseHandler(context);
		db.resetTables();

		return true;
	}
}
