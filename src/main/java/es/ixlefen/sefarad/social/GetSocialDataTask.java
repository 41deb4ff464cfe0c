/*
 * Posts an action with point, city and user ids to a server URL on a background thread and turns
 * the JSON reply into a string array for a listener. The caller sets the listener, then runs
 * execute with the arguments in the order action, poi id, city id, user id, URL. onPostExecute
 * runs on the UI thread and hands the array over only when every field the action needs was read
 * from the reply.
 */
package es.ixlefen.sefarad.social;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSocialDataTask extends AsyncTask<String, Void, String[]> 
{
	public interface GetSocialDataTaskListener 
	{
		public abstract void onGetDataPostExecuteConcluded(String result[]);
	}

    /**
     * Must be set before execute; while it is null the parsed result is dropped.
     */
    private GetSocialDataTaskListener mListener;

    public final void setListener(GetSocialDataTaskListener listener) 
    {
        mListener = listener;
    }	
    
	JSONParser jsonParser = new JSONParser();
	
	// JSON Response node names
	protected static final String HITS = "hits";
	protected static final String CHECKINS = "checkins";
	protected static final String SUCCESS = "success";
	protected static final String NO_DATA = "NO_DATA";
	protected static final String CANUSERADDFAVORITE = "canUserAddFavorite";
	protected static final String CANUSERADDCHECKIN = "canUserAddCheckIn";
	protected static final String USERIMAGES = "userImages";
	protected static final String TOTALIMAGES = "totalImages";

    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }

	@Override
	protected String[] doInBackground(String... args) 
	{
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", args[0]));
		params.add(new BasicNameValuePair("poi_id", args[1]));
		params.add(new BasicNameValuePair("city_id", args[2]));
		params.add(new BasicNameValuePair("user_id", args[3]));
		
		// getting JSON params
		JSONObject json = jsonParser.makeHttpRequest(args[4], "POST", params);
		
		/**
		 * Checking parsed params depending on needed parsing
		 * 
		 */
		String result[] = null;
		
		try 
		{
			// "getCityData" yields three entries: hits, checkins and user images. Any other action
			// yields eight, adding the two permission booleans as "true"/"false" text, total
			// images, and the poi and city ids echoed by the server.
			if (args[0].equals("getCityData")) 
			{
				result = new String[3];
				
				result[0] = json.getString(HITS);
				result[1] = json.getString(CHECKINS);
				result[2] = json.getString(USERIMAGES);
			}
			else
			{
				result = new String[8];

				result[0] = json.getString(HITS);
				result[1] = json.getString(CHECKINS);					
				result[2] = String.valueOf(json.getBoolean(CANUSERADDFAVORITE));
				result[3] = String.valueOf(json.getBoolean(CANUSERADDCHECKIN));
				result[4] = json.getString(USERIMAGES);
				result[5] = json.getString(TOTALIMAGES);
				result[6] = json.getString("poisId");
				result[7] = json.getString("cityId");
			} 
			
			return result;
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
			// A reply missing a value gives no result rather than a partly filled one.
			result = null;
		}
		
		return result;
	}
    
	@Override
    protected void onPostExecute(String[] result) 
    {
        // A null result, caused by any missing field, means the listener is never called, so
        // callers get no failure callback.
        if (mListener != null && result != null) 
        {
        	mListener.onGetDataPostExecuteConcluded(result);
        } 

        super.onPostExecute(result);
    }	
}
