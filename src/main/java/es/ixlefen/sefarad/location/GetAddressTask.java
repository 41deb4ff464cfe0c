package es.ixlefen.sefarad.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import es.ixlefen.sefarad.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/** An AsyncTask that calls getFromLocation() in the background.
 * The class uses the following generic types:
 * Location - A {@link android.location.Location} object containing the current location,
 *            passed as the input parameter to doInBackground()
 * Void     - indicates that progress units are not used by this subclass
 * String   - An address passed to onPostExecute()
 */
public class GetAddressTask
      extends AsyncTask<Location, Void, String> {

    // Store the context passed to the AsyncTask when it is instantiated.
    Context localContext;
    
    // Constructor
    public GetAddressTask(Context context) {
        // The context is used later on the background thread for the Geocoder, the strings and the
        // preferences.
        super();
        // Set a Context for the background task
        localContext = context;
    }

    /**
     * Get a geocoding service instance, pass latitude and longitude to it, format the returned
     * address, and return the address to the UI thread.
    */
    @Override
    protected String doInBackground(Location... params) {
        /*
         * Get a new geocoding service instance, set for localized addresses.
         */
        Geocoder geocoder = new Geocoder(localContext, Locale.getDefault());

        // Get the current location from the input parameter list
        Location location = params[0];

        // Create a list to contain the result address
        List <Address> addresses = null;

        // Try to get an address for the current location. Catch IO or network problems.
        try {

            /*
             * Call the synchronous getFromLocation() method with the latitude and
             * longitude of the current location. Return at most 1 address.
             */
            addresses = geocoder.getFromLocation(
                location.getLatitude(), location.getLongitude(), 1
            );

            // Catch network or other I/O problems.
        } catch (IOException exception1) {
        	/*
             * Thrown by Geocoder.getFromLocation() when
             * there is no backend service
             * available, the network is down, or
             * problems occur during the transfer.
            */
            // Log an error and return an error message
            Log.e("Location Layer", localContext.getString(R.string.IO_Exception_getFromLocation));
            
            // print the stack trace
            exception1.printStackTrace();

            // Return an error message
            // Every path returns a non-null string, so onPostExecute and the listener always
            // receive text to show, never null.
            return localContext.getString(R.string.no_new_data);
            
            // Catch incorrect latitude or longitude values
        } catch (IllegalArgumentException exception2) {
        	/*
             * Thrown if the coordinate values for the latitude 
             * and longitude are out of range.
             */
            String errorString_Illegal = localContext.getString(
            		R.string.illegal_argument_exception,
            		location.getLatitude(),
            		location.getLongitude()
            );
            // Log the error
            Log.e("Location Layer", errorString_Illegal);
            // Print the stack trace
            exception2.printStackTrace();
            
            // The message embeds the rejected latitude and longitude as the resource's format
            // arguments.
            return errorString_Illegal;
        }
        
        // If the address array is null or of zero-length, no address was found
        if (addresses == null || addresses.size()  == 0) {
            // An empty result is reported the same way as an I/O failure, with no_new_data.
            return localContext.getString(R.string.no_new_data);
            
        // If an address was found
        } else {
        	// getLocality() or getCountryName() may return null; String.format then prints "null".
        	String finalAddress ;
            // Get the first address
            Address address = addresses.get(0);

            // Format the "you are" text, city and country name.
            finalAddress = String.format(
            		"%s %s (%s)",
            		localContext.getResources().getString(R.string.you_are),
                address.getLocality(),
                address.getCountryName()
            );

            // Store the user's locality
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(localContext);
    		SharedPreferences.Editor editor = sharedPref.edit();
    		// Only a successful lookup writes userLocation; the failure paths leave the previous
    		// value in place.
    		editor.putString("userLocation", address.getLocality());
    		// commit() writes synchronously, which is acceptable here because this runs off the UI
    		// thread.
    		editor.commit();
    		
            return finalAddress;
        }
        
    }
    /**
     * A method that's called once doInBackground() completes. Logs the
     * address (or the error message) and passes it to the listener.
     */
    @Override
    protected void onPostExecute(String address) {
    	// Every result is logged at error level, including successful addresses.
    	Log.e("Location Layer", address);
    	// Without a listener, the result is only logged.
    	if (mListener != null) mListener.onPostExecuteConcluded(address);

		super.onPostExecute(address);
    }
    
    // Listener
	public final void setListener(GetAddressTaskListener listener) {
	    // The listener must be set before the task finishes; one set afterwards is never called.
	    mListener = listener;
	}
	private GetAddressTaskListener mListener;
	// An interface for our listener
	public interface GetAddressTaskListener {
	    /**
	     * Called on the UI thread with either the address or the error text.
	     */
	    public void onPostExecuteConcluded(String result);
	}
	
}
