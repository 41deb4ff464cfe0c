/*
 * Shows the home screen with a fading logo and footer, makes sure a default anonymous user exists,
 * and then reports where the device is. onStart connects the location client, and onConnected
 * takes one location reading before turning periodic updates off. setCurrentLocation saves the
 * coordinates and starts a GetAddressTask, whose text comes back through onPostExecuteConcluded.
 * With no location it picks a message based on whether coordinates were saved earlier.
 * locationDone becomes true once a final message is shown, and a touch resets it while opening
 * MainActivity. Fields such as editor, preferences, locale, thin and the current coordinates come
 * from MainActivity.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.User;
import es.ixlefen.sefarad.location.GetAddressTask;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HomeActivity extends MainActivity implements GetAddressTask.GetAddressTaskListener {

    private ImageView logo, footer;
    private TextView appName, locationTitle;
    private Animation animFadeIn2000, animFadeIn600;
    private Resources res;
    private ProgressBar spinner;
    
    /**
     * True once a final location message is on screen, set by the no-location branch of
     * setCurrentLocation or by onPostExecuteConcluded; a touch sets it back to false.
     */
    public boolean locationDone = false;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        
        res = getResources();
        
        logo = (ImageView) findViewById(R.id.logored);
        footer = (ImageView) findViewById(R.id.footer);
        appName = (TextView) findViewById(R.id.app_name);
        appName.setTypeface(thin);
        locationTitle = (TextView) findViewById(R.id.location_title);
        locationTitle.setTypeface(thin);
        spinner=(ProgressBar)findViewById(R.id.spinner);

        animFadeIn2000 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_2000);
        animFadeIn600 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_in_600);
        logo.startAnimation(animFadeIn600);
        footer.startAnimation(animFadeIn2000);
        
        removeFilterPreferences();
        removeCurrentSection();
        
        // An id of 0 is treated as no user yet, so a user with id 1 and the anonymous display name
        // is inserted and 1 is written under the userId key.
        int id = retrieveUserId();
        
        if(id==0){
        	
        	
        	DataBaseHandler db = new DataBaseHandler(this);

           // Inserting user
       	 SimpleDateFormat dateFormat = new SimpleDateFormat(
	              "yyyy-MM-dd HH:mm:ss", locale);
       	
	     String now = dateFormat.format(new Date());

       	User user = new User(1,"An\u00f3nimo","anonimo","anonimo@app.example","123456","Registered",now,"","No registrado","0");
    
       	db.addUser(user);
    
       	db.close();
       	
       	editor.putInt("userId", 1);
   	
       	// commit writes synchronously, so the user id is stored before onCreate returns.
       	editor.commit();
        	
        }
       
    }

    
	@Override
	public void onConnected(Bundle dataBundle) {
		
		// Only one reading is taken: periodic updates stop right after it, and the
		// updates-requested flag is saved as false.
		setCurrentLocation(getLocation());
		stopPeriodicUpdates();
		editor.putBoolean(
                "es.ixlefen.sefarad.location.KEY_UPDATES_REQUESTED",
                false)
                .commit();
		}

	@Override
	public void onDisconnected() {
	}
	
	
	public void setCurrentLocation(Location location)
	{
		
		// This placeholder text stays visible until the address task replaces it or the
		// no-location branch below overwrites it.
		locationTitle.setText(Html.fromHtml(res.getString(R.string.geolocation_message_01) + "<br/>" + res.getString(R.string.geolocation_message_02)));
		
		if (location!=null)
	        {
	            currentLat = location.getLatitude();
	            currentLon = location.getLongitude();
	            
	            editor= preferences.edit();
	            
	            // Coordinates are stored as floats, which keep about 7 significant digits, so
	            // 40.4167754 is read back as about 40.41678.
	            editor.putFloat("currentLat", (float) currentLat);
	            editor.putFloat("currentLon", (float) currentLon);
	            editor.putBoolean("mUpdatesRequested", false);
            
            	editor.commit();
            
            
	            GetAddressTask task = new GetAddressTask(getBaseContext());
	            task.setListener(new GetAddressTask.GetAddressTaskListener() {
				@Override
				public void onPostExecuteConcluded(String result) {
				
					
				}
				});
	            // Registers this activity so that its onPostExecuteConcluded receives the address
	            // text produced by the task.
	            task.setListener(this);
	            task.execute(location);
	            
	        }else{
	        	
	        	// A missing key reads as 0, and so does a coordinate that is exactly 0. For
	        	// example, stored values (40.4, -3.7) choose no_new_data, while (0, -3.7) chooses
	        	// geolocation_message_05.
	        	float storedLat = preferences.getFloat("currentLat", 0);
	        	float storedLon = preferences.getFloat("currentLon", 0);

	        	int message = 0;
	        	
	        	// A stored position (non-zero coordinates) means an earlier location is known
	        	if(storedLat != 0 && storedLon != 0){
	        		
	        		message =  R.string.no_new_data;
	        	
	        }else{
	        	
	        	message =  R.string.geolocation_message_05;
	        	
	        	
	        }
	        	
	        	locationTitle.setText(Html.fromHtml(res.getString(message)+"<br/>"+res.getString(R.string.activate_settings)+"<br/>"+res.getString(R.string.geolocation_message_03)));
	        	
	    // The spinner is hidden here only when there is no location; otherwise it stays visible
	    // until onPostExecuteConcluded runs.
	    spinner.setVisibility(View.INVISIBLE);
	    
	    locationDone = true;
	        
	}}


	@Override
	public void onPostExecuteConcluded(String result) {
		
		 spinner.setVisibility(View.INVISIBLE);
		
		 String message="";
		 
		 // result must not be null, because isEmpty is called on it. An empty string shows
		 // no_new_data, and any text containing "null" shows geolocation_message_06. Any other
		 // text is shown as HTML.
		 if(!result.isEmpty()){
			 
			 if(result.contains("null")){
				 
				 message = res.getString(R.string.geolocation_message_06);
				 
			 }else{
		
		 	message = result;
			 }
		 }else{
		 	
		 	message = res.getString(R.string.no_new_data);
		 	
		 }
		
		 locationTitle.setText(Html.fromHtml(message+"<br/>"+res.getString(R.string.geolocation_message_03)));
		 
		 locationDone = true;
	}
	
	@Override
public boolean onTouchEvent(MotionEvent evt) {
    // Every ACTION_DOWN opens MainActivity with a slide-in transition. Returning true consumes all
    // touch events, including moves and releases.
    if (evt.getAction() == MotionEvent.ACTION_DOWN) {
        Intent intent = new Intent(HomeActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.push_left_in,R.anim.close_scale);
        locationDone = false;
    }
    	return true;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// If location services report as not connected, a connection is requested first; the
		// location is refreshed only if the check then passes.
		if (!servicesConnected()) {
			locationClient.connect();
			}
		if (servicesConnected()) {
			setCurrentLocation(getLocation());

		}
		
	}
	
	 @Override
		public void onStart() {
		 super.onStart();
		 // Connecting starts the flow that ends in onConnected, which reads the location and shows
		 // it.
		 if (!servicesConnected()) {
				locationClient.connect();
				}
	 }

}
