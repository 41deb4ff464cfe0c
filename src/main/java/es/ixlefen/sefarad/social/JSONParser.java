/*
 * Builds a POST or GET request, runs it on a new DefaultHttpClient for each call and parses the
 * whole body as one JSON object. The call blocks until the answer is read.
 */
package es.ixlefen.sefarad.social;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to the web service and parses its JSON answer.
 */
public class JSONParser {

	/**
	 * POST sends the parameters form-encoded in UTF-8, any other method sends them as a query.
	 * An answer that cannot be had or parsed gives an empty object.
	 */
	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params) {
		try {
			HttpUriRequest request;
			// The match is case-sensitive: "post" goes out as a GET.
			if (method.equals("POST")) {
				HttpPost post = new HttpPost(url);
				post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				request = post;
			} else {
				// The "?" is added even when there are no parameters.
				request = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
			}
			HttpResponse response = new DefaultHttpClient().execute(request);
			// A body that is a JSON array or HTML raises a JSONException, so it also ends as the
			// empty object.
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (IOException e) {
			Log.e("JSON Parser", "Request to " + url + " failed: " + e);
		} catch (JSONException e) {
			Log.e("JSON Parser", "Error parsing the answer of " + url + ": " + e);
		}
		// Callers see a failure only as missing keys; optString("SUCCESS") then returns "".
		return new JSONObject();
	}
}
