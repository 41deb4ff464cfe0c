/*
 * Posts the metadata of a user image (name, caption, ids, filename, timestamp, facebook id) to the
 * URL in args[8] on a background thread. The arguments run as action, name, caption, city id, poi
 * id, user id, filename, timestamp, URL, id, facebook id. The server reply is only logged, and the
 * listener is told on the UI thread when the request has finished.
 */
package es.ixlefen.sefarad.social;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SetUserImageDataTask extends AsyncTask<String, String, String[]> 
{
	public interface SetUserImageDataTaskListener 
	{
		public abstract void onSetDataPostExecuteConcluded(String result[]);
	}

    private SetUserImageDataTaskListener mListener;

    public final void setListener(SetUserImageDataTaskListener listener) 
    {
        mListener = listener;
    }	
    
	JSONParser jsonParser = new JSONParser();
	Context localContext;
	
	public SetUserImageDataTask(Context context) 
	{	
		localContext = context;
	}
	
	// JSON Response node names
	protected static final String SUCCESS = "success";

    @Override
    protected void onPreExecute() 
    {
        super.onPreExecute();
    }

	@Override
	protected String[] doInBackground(String... args) 
	{		
		String name = args[1];
		String caption = args[2];

		// If UTF-8 is unavailable, the raw values stay in place because name and caption start as
		// them. Otherwise the posted values are already percent-encoded, so "a b" is sent as
		// "a+b".
		try 
		{
			name = URLEncoder.encode(args[1], "UTF-8");
			caption = URLEncoder.encode(args[2], "UTF-8");
		} 
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("accion", args[0]));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("caption", caption));
		params.add(new BasicNameValuePair("city_id", args[3]));
		params.add(new BasicNameValuePair("poi_id", args[4]));
		params.add(new BasicNameValuePair("user_id", args[5]));
		params.add(new BasicNameValuePair("filename", args[6]));
		params.add(new BasicNameValuePair("timestamp", args[7]));
		params.add(new BasicNameValuePair("id", args[9]));
		params.add(new BasicNameValuePair("facebookId", args[10]));
				
		// getting JSON params		
		JSONObject json = jsonParser.makeHttpRequest(args[8], "POST", params);
				
		// Always check if parameters are being sent correctly to server (You can check logCat)
		Log.d("QueryString: ", args[8] + "?accion=" + args[0] + "&name=" + args[1] + "&caption=" + args[2] + "&city_id=" + args[3] + "&poi_id=" + args[4] + "&user_id=" + args[5] + "&filename=" + args[6] + "&timestamp=" + args[7] + "&id=" + args[9] + "&facebookId=" + args[10]);
		Log.d("ServerResponse", json.toString());
		
		// The listener always receives a two-element array with both entries null, so it learns
		// only that the request finished.
		return new String[2];
	}
    
	@Override
    protected void onPostExecute(String[] result) 
    {
        if (mListener != null) 
        {
        	mListener.onSetDataPostExecuteConcluded(result);
        } 

        super.onPostExecute(result);
    }	
}
