/*
 * Sends a social action for a point or city, with a flag for how close the user is, and passes the
 * server's reply to a listener. doInBackground first measures the distance between two coordinate
 * pairs, then posts it with the ids to the URL in args[8]. onPostExecute, on the UI thread, always
 * forwards the four-slot result.
 */
package es.ixlefen.sefarad.social;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import es.ixlefen.sefarad.location.Distances;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSocialDataTask extends AsyncTask<String, String, String[]> 
{
	public interface SetSocialDataTaskListener 
	{
		public abstract void onSetDataPostExecuteConcluded(String result[]);
	}

    private SetSocialDataTaskListener mListener;

    public final void setListener(SetSocialDataTaskListener listener) 
    {
        mListener = listener;
    }	
    
	JSONParser jsonParser = new JSONParser();
	Context localContext;
	
	public SetSocialDataTask(Context context) 
	{	
		localContext = context;
	}
	
	// JSON Response node names
	protected static final String HITS = "hits";
	/**
	 * Checkins are read from the reply's "total_users" field, not from "checkins" as in the get
	 * task.
	 */
	protected static final String CHECKINS = "total_users";
	protected static final String SUCCESS = "success";
	protected static final String CANUSERADDFAVORITE = "canUserAddFavorite";
	protected static final String CANUSERADDCHECKIN = "canUserAddCheckIn";
	protected static final String CANUSERADDDATA = "canUserAddData";

    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }

	@Override
	protected String[] doInBackground(String... args) 
	{		
		Distances distanceCalculator = new Distances();
		
		// args[5] and args[6] are the first point's latitude and longitude, and args[3] and
		// args[4] are the second point's. A non-numeric value throws NumberFormatException from
		// doInBackground.
		String fPointLatitude = args[5];
		String fPointLongitude = args[6];
		String sPointLatitude = args[3];
		String sPointLongitude = args[4];

	    double lat1 = Double.parseDouble(fPointLatitude);
	    double lon1 = Double.parseDouble(fPointLongitude);
	    double lat2 = Double.parseDouble(sPointLatitude);
	    double lon2 = Double.parseDouble(sPointLongitude);	
	    
        String distanceTo[] = distanceCalculator.calculateDistance(lat1, lon1, lat2, lon2, "Km", true, localContext).split(" ");		
	    
        // Stays -1 when the distance text has fewer than two words. It becomes 0 when the second
        // word contains "km". Otherwise it takes the first word as an integer if that word is all
        // digits, else 0. For example, "350 m" gives 350, "2.5 km" gives 0 and "12.5 m" gives 0.
        int wasUserInCity = -1;
        
		if (distanceTo.length > 1) 
		{
			if (distanceTo[1].contains("km")) 
			{
				wasUserInCity = 0;
			} 
			else 
			{
				wasUserInCity = distanceTo[0].matches("\\d+") ? Integer.parseInt(distanceTo[0]) : 0;
			}
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", args[0]));
		params.add(new BasicNameValuePair("poi_id", args[1]));
		params.add(new BasicNameValuePair("city_id", args[2]));
		params.add(new BasicNameValuePair("user_id", args[7]));
		params.add(new BasicNameValuePair("was_user_in_city", String.valueOf(wasUserInCity)));
				
		// getting JSON params		
		JSONObject json = jsonParser.makeHttpRequest(args[8], "POST", params);
				
		// Always check if parameters are being sent correctly to server (You can check logCat)
		Log.d("QueryString: ", args[8] + "?accion=" + args[0] + "&poi_id=" + args[1] + "&city_id=" + args[2] + "&user_id=" + args[7] + "&was_user_in_city=" + wasUserInCity);
		Log.d("ServerResponse", json.toString());
		
		/**
		 * Checking parsed params depending on needed parsing
		 * 
		 */
		int success = 0;
		// Holds the action, the success text, hits and total users. The last two are filled only
		// when success parses as 1 and stay null otherwise. A missing field leaves the later slots
		// null, and the array is still returned.
		String result[] = new String[4];
		
		try 
		{
			success = Integer.parseInt(json.getString(SUCCESS));
						
			result[0] = args[0];
			result[1] = json.getString(SUCCESS);					
			
			if (success == 1) 
			{
				result[2] = json.getString(HITS);
				result[3] = json.getString(CHECKINS);					
			} 
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}		
		
		return result;
	}
    
	@Override
    protected void onPostExecute(String[] result) 
    {
		Log.e("POST", "hits: " + result[1] + " checks: " + result[2]);
		
        // Unlike the get task, the listener is called even when the server reported failure, so it
        // must check result[1].
        if (mListener != null) 
        {
        	mListener.onSetDataPostExecuteConcluded(result);
        } 

        super.onPostExecute(result);
    }	
}
