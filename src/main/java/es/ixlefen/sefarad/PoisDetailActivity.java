/*
 * Shows the detail screen for one point of interest handed over in the launching intent. It fills
 * in the name and HTML text, a static map with a marker, a Street View picture and an image
 * gallery, and it runs the favourite and check-in buttons. onCreate reads the extras, builds the
 * views and starts a GetSocialDataTask; that task's callback stores the counters and the server's
 * user pictures in serverImages. Binding the DBAdapter service in onStart and onResume loads the
 * stored images and builds the gallery, and either callback may finish first because each one
 * appends serverImages. Each favourite or check-in is also saved to the local database, so
 * checkUserInteractions can grey out buttons already used.
 */
package es.ixlefen.sefarad;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.ixlefen.sefarad.adapter.GalleryPagerAdapter;
import es.ixlefen.sefarad.adapter.ShareContentsAdapter;
import es.ixlefen.sefarad.db.DBAdapter;
import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.db.Imagen;
import es.ixlefen.sefarad.db.UserInteraction;
import es.ixlefen.sefarad.social.GetSocialDataTask;
import es.ixlefen.sefarad.social.SetSocialDataTask;
import es.ixlefen.sefarad.utilities.ToastHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Also serves as map-loaded listener and as the listener for both social tasks, so their results
 * come back to methods of this class.
 */
public class PoisDetailActivity extends MainActivity implements GoogleMap.OnMapLoadedCallback, GetSocialDataTask.GetSocialDataTaskListener, SetSocialDataTask.SetSocialDataTaskListener {
	/**
	 * Deserialized from the "poisInfo" extra; onCreate dereferences it at once, so the extra must
	 * be present.
	 */
	protected Enclave enclaveInfo;
	private DBAdapter dbAdapter;
	
	protected TextView enclave_name;
	protected TextView enclave_info;
	private ImageView enclave_sv;
	private Button bt_favorites;
	private Button bt_checkin;
	private Button bt_photo;
	
	protected String poisId;
	protected String cityId;
	protected String cityName;
	private GoogleMap mMap;
	protected double currentLat;
	protected double currentLon;
	private LatLng markerPosition;
	
	private ViewPager viewPager;
    private GalleryPagerAdapter adapter;
	/**
	 * Null until the database service connects; it then holds the stored images, possibly the
	 * premise image first, followed by serverImages.
	 */
	private ArrayList<Imagen> images;
	// The user pictures that the server lists, kept for every rebuild of the gallery.
	private final ArrayList<Imagen> serverImages = new ArrayList<Imagen>();
	/**
	 * Fade-in played each time the gallery is shown.
	 */
	private Animation in;
	
	private ImageLoader imageLoader = ImageLoader.getInstance();	

    /**
     * Double-tap state shared by the pager's touch listener: time of the first press, presses so
     * far and elapsed time.
     */
    private long startTime;
    private int clickCount = 0;
    private long duration;
    /**
     * Largest allowed time in ms from the first press to the second release.
     */
    private static final int DOUBLE_PRESS_INTERVAL = 500;

	protected ShareContentsAdapter shareContentsAdapter;
	/**
	 * Folder for gallery images; setImageGallery swaps it for the establishments folder when the
	 * category code has two characters.
	 */
	protected String baseURL;

	protected ScrollView scrollview;
	
	protected LinearLayout number_favorites;
	protected LinearLayout number_checkins;
	protected TextView nr_favorites;
	protected TextView nr_checkins;

	/**
	 * True from onServiceConnected until an unbind or a disconnect; it guards unbindService.
	 */
	private boolean mBound = false;
	
	/**
	 * Status value in a set-task result meaning the server accepted the action.
	 */
	protected static final int SUCCESS = 1;
	/**
	 * Substring in the user-images field of the get result meaning there are no pictures.
	 */
	protected static final String NO_DATA = "NO_DATA";
	
	protected int userId;
	protected boolean isLogged;
	protected boolean canUserAddData;
	
	protected int total_favorites;
	protected int total_checkins;

	protected boolean canUserAddFavorites;
	protected boolean canUserAddCheckins;
	
	/**
	 * Local store of interactions, used both to record taps and to decide which buttons start
	 * disabled.
	 */
	protected final DataBaseHandler db = new DataBaseHandler(this);
	
	protected int success;
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pois_detail);
		
		Intent intent = getIntent();
		enclaveInfo = (Enclave) intent.getSerializableExtra("poisInfo");
		poisId = intent.getStringExtra("poisId");
		cityId = intent.getStringExtra("cityId");
		cityName = intent.getStringExtra("cityName");

		// Ends in a slash so image file names can be appended directly.
		baseURL = "http://www.heritage-routes.example/google/google_maps_imgs/" + cityId + "/";

		in = AnimationUtils.loadAnimation(getApplicationContext(), android.R.anim.fade_in);
		// Last saved location, kept as floats; 0,0 when nothing was saved.
		currentLat = preferences.getFloat("currentLat", 0.0F);
		currentLon = preferences.getFloat("currentLon", 0.0F);

		scrollview = (ScrollView) findViewById(R.id.scrollview);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		enclave_name =  (TextView) findViewById(R.id.enclave_name);
		enclave_info = (TextView) findViewById(R.id.enclave_info);
		enclave_sv = (ImageView) findViewById(R.id.streetView);

		bt_favorites = (Button) findViewById(R.id.bt_favorites);
		bt_checkin = (Button) findViewById(R.id.bt_checkin);
		bt_photo = (Button) findViewById(R.id.bt_photo);

		nr_favorites = (TextView) findViewById(R.id.nr_favorites);
		nr_checkins = (TextView) findViewById(R.id.nr_checkins);

		number_favorites = (LinearLayout) findViewById(R.id.icon_and_number_favorites);
		number_checkins = (LinearLayout) findViewById(R.id.icon_and_number_people);

		userId = retrieveUserId();
		isLogged = preferences.getBoolean("logged", false);

		Log.i("CLICK", "userid " + userId);
		
		enclave_name.setTypeface(thin);
		enclave_info.setTypeface(thin);	

	    final ActionBar actionBar = getActionBar();
	    	       	
	    actionBar.setTitle(cityName);
	    actionBar.setSubtitle(getResources().getString(R.string.app_name));
	    
	    // The drawer comes from the inherited setup and its toggle is then cleared; the home item
	    // is handled in onOptionsItemSelected, which goes back.
	    setDrawerMenu(true);
	    mDrawerToggle = null;
	    
	    // Runs before setEnclaveInfo but after enclaveInfo is read, because the marker position
	    // comes from it.
	    setUpMap();

		setEnclaveInfo(enclaveInfo);

		// Share text has the form "City: Name. AppName. ", followed by the image name and the info
		// text.
		shareContentsAdapter = new ShareContentsAdapter(this, baseURL, cityName + ": " + enclaveInfo.get_name() + ". " + getResources().getString(R.string.app_name) + ". ", enclaveInfo.get_image_name(), enclaveInfo.get_info());

		bt_favorites.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button is greyed and made unclickable first, so a further tap cannot record
				// the favourite twice.
				updateInteractions("setFavorites");
				
    			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
    			// Type 1 marks a favourite; it is saved locally even when offline, and
    			// checkUserInteractions reads it on the next visit.
    			db.addUserInteraction(1, userId, poisId, cityId, enclaveInfo.get_name(), cityName, date, 0);
				
	    		// Argument order: action, POI id, city id, POI latitude and longitude, user
	    		// latitude and longitude, user id, endpoint.
	    		String [] arguments = {"setFavorites", poisId, cityId, String.valueOf(enclaveInfo.get_lat()), String.valueOf(enclaveInfo.get_lon()), String.valueOf(currentLat), String.valueOf(currentLon), String.valueOf(userId),"http://www.heritage-routes.example/rasgo/functions/consulta.php"};
				if (isNetworkAvailable()) {
	    			SetSocialDataTask setTask = new SetSocialDataTask(PoisDetailActivity.this);
	    			setTask.setListener(new SetSocialDataTask.SetSocialDataTaskListener() {
						public void onSetDataPostExecuteConcluded(String[] result) {
						}
	    			});
	    			// The activity itself handles the result, so onSetDataPostExecuteConcluded
	    			// below refreshes the counter.
	    			setTask.setListener(PoisDetailActivity.this);
					setTask.execute(arguments);
				}
			}
		});
		
		bt_checkin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same flow as favourites, with type 2 marking a check-in.
				updateInteractions("setCheckIn");

    			String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale).format(new Date());
    			db.addUserInteraction(2, userId, poisId, cityId, enclaveInfo.get_name(), cityName, date, 0);
	    			
	    		String [] arguments = {"setCheckIn", poisId, cityId, String.valueOf(enclaveInfo.get_lat()), String.valueOf(enclaveInfo.get_lon()), String.valueOf(currentLat), String.valueOf(currentLon), String.valueOf(userId),"http://www.heritage-routes.example/rasgo/functions/consulta.php"};
				if (isNetworkAvailable()) {
	    			SetSocialDataTask task = new SetSocialDataTask(PoisDetailActivity.this);
	    			task.setListener(new SetSocialDataTask.SetSocialDataTaskListener() {
						@Override
						public void onSetDataPostExecuteConcluded(String[] result) {
						}
						
					});
	    			task.setListener(PoisDetailActivity.this);
	    			task.execute(arguments);
				}
			}
		});
		
		bt_photo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Adding photos needs both a login and a network; each failure shows its own toast
				// for 3000 ms.
				if (isLogged) {
					if (isNetworkAvailable()) {
			    		Intent intent = new Intent(PoisDetailActivity.this, UserCameraRollActivity.class); 
			        	intent.putExtra("enclave", enclaveInfo);
			        	intent.putExtra("cityId", cityId);
			        	intent.putExtra("cityName", cityName);
			        	intent.putExtra("userId", userId);
			    		startActivity(intent);
			    		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
				        ToastHelper.showToast(PoisDetailActivity.this, getResources().getString(R.string.no_network_available_photos), 3000);
					}
				} else {
			        ToastHelper.showToast(PoisDetailActivity.this, getResources().getString(R.string.not_connected_no_photos), 3000);
				}
			}
		});
		
		// Fetches counters, permission flags and user pictures; the thread-pool executor lets it
		// run alongside other AsyncTasks instead of queuing behind them.
		if (isNetworkAvailable()) {
	    	String [] arguments = {"getPoiData", poisId, cityId, String.valueOf(userId),"http://www.heritage-routes.example/rasgo/functions/consulta.php"};
			GetSocialDataTask getTask = new GetSocialDataTask();
			getTask.setListener(new GetSocialDataTask.GetSocialDataTaskListener() {
	 			@Override
				public void onGetDataPostExecuteConcluded(String[] result) {
				}
			});
			getTask.setListener(this);
			getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arguments);
		}
		
		// Uses only the local database, so the button states are right even offline.
		checkUserInteractions();
	}
	
	/**
	 * Name and info are rendered as HTML, then the Street View picture is loaded for the same
	 * coordinates.
	 */
	public void setEnclaveInfo(Enclave enclaveInfo) {
		enclave_name.setText(Html.fromHtml(enclaveInfo.get_name()));		
		enclave_info.setText(Html.fromHtml(enclaveInfo.get_info()));
		setStreetView();
	}
	
	/**
	 * Sets up only once. If getMap returns null the map stays unconfigured, and onMapLoaded then
	 * does nothing because mMap is null.
	 */
	private void setUpMap() {
	    if (mMap == null) {
	    	mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_poi_detail)).getMap();
	       	if (mMap != null) {
		 		markerPosition = new LatLng(enclaveInfo.get_lat(), enclaveInfo.get_lon());
	    		// Initial view of the POI at zoom 13 and bearing 90; onMapLoaded later animates to
	    		// a closer view.
	    		CameraPosition position = CameraPosition.builder().target(markerPosition).tilt(0).zoom(13).bearing(90).build();
	 			
	    		mMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
	    		
	    		mMap.getUiSettings().setZoomControlsEnabled(false);
	    		// With gestures off the map acts as a static picture.
	    		mMap.getUiSettings().setAllGesturesEnabled(false);
	    		
	    		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

	    		mMap.setOnMapLoadedCallback(this);
	    		
	    		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(Marker marker) {
						// Returning true consumes the tap, so the map neither moves the camera nor
						// opens an info window.
						return true;
					}
				});
	       	}
	    }
	}
	
	@Override
	public void onMapLoaded() {
		if (mMap != null) {
			Bitmap markerImage = BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.marker_chosen);
			Marker chosenMarker = mMap.addMarker(new MarkerOptions().position(markerPosition).anchor(0.5f, 1).icon(BitmapDescriptorFactory.fromBitmap(markerImage)));
			// A range of -40 at bearing 180 (south) points 40 m north, so the camera centre lies
			// north of the marker and the marker shows below the middle of the map.
			setMarkerPosition(chosenMarker, -40.0, 17);
		}
	}
	
	public void setMarkerPosition(Marker marker, Double derivedPosition, int zoom) {
		// PointF carries latitude in x and longitude in y, as floats.
		PointF center = new PointF((float) marker.getPosition().latitude, (float) marker.getPosition().longitude);
		
		PointF newPosition = calculateDerivedPosition(center, derivedPosition, 180.0);
		
		CameraUpdate myLoc = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(newPosition.x, newPosition.y)).zoom(zoom).build());
    	mMap.animateCamera(myLoc);
	}
	
	/**
	 * Destination point on a sphere of radius 6371000 m, given a start point, a distance in metres
	 * and a bearing in degrees clockwise from north. A negative range moves the opposite way.
	 * Example: range -40 gives an angular distance of about -6.28e-6 rad; with cos(180°) = -1 the
	 * latitude grows by about 0.00036° and the longitude stays the same.
	 */
	public static PointF calculateDerivedPosition(PointF point, double range, double bearing) {
		double earthRadius = 6371000; //m
		
		double latA = Math.toRadians(point.x);
		double lonA = Math.toRadians(point.y);
		double angularDistance = range / earthRadius;
		double trueCourse = Math.toRadians(bearing);
		
		double lat = Math.asin(Math.sin(latA) * Math.cos(angularDistance) +
		        Math.cos(latA) * Math.sin(angularDistance) * Math.cos(trueCourse));
		
		double dlon = Math.atan2(
		        Math.sin(trueCourse) * Math.sin(angularDistance) * Math.cos(latA),
		        Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));
		
		// Wraps a longitude past +π back to the negative side, e.g. 3.2 rad becomes about -3.083
		// rad.
		double lon = ((lonA + dlon + Math.PI) % (Math.PI*2)) - Math.PI; 
		
		lat = Math.toDegrees(lat);
		lon = Math.toDegrees(lon);
		
		return new PointF((float) lat, (float) lon);
	}
	
	
	private void setImageGallery() { 
    	// A two-character category code puts the premise's own picture first and switches to the
    	// establishments folder.
    	if (enclaveInfo.get_category().length() == 2) {
    		Imagen premiseImage = new Imagen(enclaveInfo.get_image(), enclaveInfo.get_name(), enclaveInfo.get_id());
			images.add(premiseImage);
    		baseURL = "http://www.heritage-routes.example/rasgo/images/stories/establecimientos/";
    	}
    	// Appends the server pictures received so far; if they arrive later,
    	// onGetDataPostExecuteConcluded appends them instead.
    	images.addAll(serverImages);

    	adapter = new GalleryPagerAdapter(this, images, false);
		adapter.baseURL = baseURL;
		adapter.baseUserImagesURL = "http://www.heritage-routes.example/apps/sefarad/user_images/";
		adapter.baseUserThumbsURL = "http://www.heritage-routes.example/apps/sefarad/users/";
		adapter.cityId = cityId;
		adapter.poisId = poisId;
		// Network state is captured once, when the gallery is built.
		adapter.isNetworkAvailable = isNetworkAvailable();
		adapter.typeface = thin;

    	viewPager.setAdapter(adapter);

		viewPager.startAnimation(in);
    	viewPager.setVisibility(View.VISIBLE);
    	
    	// Opens the full gallery on a double tap
    	viewPager.setOnTouchListener(new View.OnTouchListener() {
			// Double-tap detection. clickCount counts ACTION_DOWNs, and duration is the time from
			// the first press down to the latest release, the gap between taps included.
			public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction())
	            {
	            case MotionEvent.ACTION_DOWN:
	            // Only the first press of a pair starts the clock.
	            if (clickCount == 0) startTime = System.currentTimeMillis();
	            clickCount++;
	            break;
	            case MotionEvent.ACTION_UP:
	                duration = System.currentTimeMillis() - startTime;
	                // On the second release the gallery opens only if both taps, from the first
	                // press to the second release, took at most 500 ms. Either way the counter and
	                // total restart.
	                if(clickCount == 2)
	                {
	                    if(duration<= DOUBLE_PRESS_INTERVAL)
		    					{
			    	                v.performClick();
			    	    			openImageGallery();
		    					}
	                    clickCount = 0;
	                    duration = 0;
	                    break;
	               }
	            }
				// Returning false leaves the touch to the pager, so swiping still works.
				return false;
			}
		});
	}

	private void openImageGallery() {
		// Opens only when the adapter's success field is "OK".
		if (adapter.success.equals("OK")) {
			Intent intent = new Intent(PoisDetailActivity.this, GalleryActivity.class);
			// The list goes through the intent as a Serializable ArrayList, so its Imagen items
			// must be serializable too.
			intent.putExtra("images", images);
			intent.putExtra("baseURL", baseURL);
			intent.putExtra("cityId", cityId);
			intent.putExtra("poisId", poisId);
			// The full gallery opens at the picture currently shown.
			intent.putExtra("currentItem", viewPager.getCurrentItem());
 			startActivity(intent);
		}
	}

	private void setStreetView() {
		// Static Street View image 1000x250 with a 270° field of view; the coordinates are joined
		// by a comma and an encoded space.
		String url = "http://maps.googleapis.com/maps/api/streetview?fov=270&heading=0&pitch=0&sensor="
				+ "false&size=1000x250&location="
				+ enclaveInfo.get_lat() + ",%20" + enclaveInfo.get_lon();

		// The disk cache entry for this URL lets the picture show offline if it was loaded before.
		File cachedImage = imageLoader.getDiscCache().get(url);
		// Offline with no cached file, the view stays empty and gets no click listener.
		if (isNetworkAvailable()
				|| (!isNetworkAvailable() && cachedImage.exists())) {
			imageLoader.displayImage(url, enclave_sv);
			enclave_sv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((ImageView) v).setColorFilter(0xFFD7D7D7,
							PorterDuff.Mode.MULTIPLY);
					openStreetView(enclaveInfo.get_lat(), enclaveInfo.get_lon());
				}
			});
		}

    }

    private void openStreetView(float enclaveInfo_lat, float enclaveInfo_lon) {
		// Opens Street View through the google.streetview URI at a fixed camera angle and zoom;
		// whichever installed app handles that scheme receives it.
		Intent streetViewIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("google.streetview:cbll=" + enclaveInfo_lat + "," + enclaveInfo_lon + "&cbp=13,198.24,,0,-8.19&mz=7"));
		startActivity(streetViewIntent);
	}

	@Override
	public void onGetDataPostExecuteConcluded(String[] result) {
		try {
			// Result layout: [0] favourite total, [1] check-in total, [2] and [3] permission
			// flags, [4] a JSON array of pictures or NO_DATA. A null total counts as 0.
			total_favorites = (result[0] == null) ? 0 : Integer.parseInt(result[0]);
			total_checkins = (result[1] == null) ? 0 : Integer.parseInt(result[1]);
			
			// Boolean.valueOf gives true only for "true" in any case; null and any other text give
			// false.
			canUserAddFavorites = Boolean.valueOf(result[2]);
			canUserAddCheckins = Boolean.valueOf(result[3]);
			
			// User images are kept in serverImages, which setImageGallery appends on every
			// rebuild; a gallery that already exists gets them at once.
			if (!result[4].contains(NO_DATA)) {
				JSONArray userImages = new JSONArray(result[4]);
				for (int i = 0; i < userImages.length(); i++) {
					String img_filename = userImages.getJSONObject(i).getString("img_filename"); 
					String img_caption = userImages.getJSONObject(i).getString("img_caption"); 
					int user_userId = userImages.getJSONObject(i).getInt("user_userId");
					String user_name = userImages.getJSONObject(i).getString("user_name");
					String user_username = userImages.getJSONObject(i).getString("user_username");
					String user_facebookId = userImages.getJSONObject(i).getString("user_facebookId");
					
					// HTML caption: the picture caption, a line break, then a bold "by" line with
					// the name and the username in brackets.
					String full_caption = img_caption + "<br/><b><i>" + getResources().getString(R.string.by) + "</i> " + user_name + "</b> (" + user_username + ")";
					
					serverImages.add(new Imagen(img_filename, full_caption, user_userId, user_facebookId));
				}
				// A non-null list means the gallery already exists, so the adapter is refreshed at
				// once.
				if (images != null) {
					images.addAll(serverImages);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Each badge appears only for a positive total and stays hidden at zero.
		if (total_favorites > 0) {
			nr_favorites.setText(String.valueOf(total_favorites));
			number_favorites.setVisibility(View.VISIBLE);
		}

		if (total_checkins > 0) {
			nr_checkins.setText(String.valueOf(total_checkins));
			number_checkins.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSetDataPostExecuteConcluded(String[] result) {
		// Result layout: [0] the action sent, [1] status, [2] and [3] the new favourite and
		// check-in totals.
		String action = result[0];
		// No status when the service could not be reached, which counts as no success.
		int success = (result[1] == null) ? 0 : Integer.parseInt(result[1]);
		if (success == SUCCESS) {
			total_favorites = Integer.parseInt(result[2]);
			total_checkins = Integer.parseInt(result[3]);			
			
			int total = 0;
			TextView textView = null;
			LinearLayout layout = null;
			
			// The action picks which badge to refresh; the other total is stored but not displayed
			// here.
			if (action == "setFavorites") {
				total = total_favorites;
				textView = nr_favorites;
				layout = number_favorites;
			}
			
			if (action == "setCheckIn") {
				total = total_checkins;
				textView = nr_checkins;
				layout = number_checkins;
			}
			
			textView.setText(String.valueOf(total));
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns the tapped button grey, shows its "added" label and disables it, before any server
	 * reply.
	 */
	private void updateInteractions(String action) {
		int message = 0;
		int color = R.color.grey;
		Button button = null;
		
		if (action == "setFavorites") {
			message = R.string.added_to_favorites;
			button = bt_favorites;
		}
		
		if (action == "setCheckIn") {
			message = R.string.added_to_checkins;
			button = bt_checkin;
		}

		setButtonState(button, message, color, false);
	}
	
	
	/**
	 * Any stored record of type 1 disables favourites and any of type 2 disables check-ins,
	 * matching the types written by the button listeners.
	 */
	private void checkUserInteractions() {
		ArrayList<UserInteraction> interactions = db.getUserInteractionByPOI(userId, cityId, poisId);
		
		// Both start true, so a POI with no local records keeps both buttons active.
		canUserAddFavorites = true;
		canUserAddCheckins = true;
		
		if (interactions.size() > 0) {
			for (UserInteraction check : interactions) {
				if (check.getInteractionType() == 1) {
					canUserAddFavorites = false;
				}
				if (check.getInteractionType() == 2) {
					canUserAddCheckins = false;
				}		
			}
		}
				
		if (canUserAddFavorites) {
			bt_favorites.setText(R.string.people_favorites_poi_detail);
		} else {
			setButtonState(bt_favorites, R.string.added_to_favorites, R.color.grey, false);
		}
		
		if (canUserAddCheckins) {
			bt_checkin.setText(R.string.people_here_poi_detail_past);
		} else {
			setButtonState(bt_checkin, R.string.added_to_checkins, R.color.grey, false);
		}		
	}


	/**
	 * Passing false for state makes the button unclickable; both callers here pass false.
	 */
	private void setButtonState(Button button, int message, int color, boolean state) {
		button.setText(message);
		button.setBackgroundColor(getResources().getColor(color));
		button.setClickable(state);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    // Adds the share item handled in onOptionsItemSelected.
	    inflater.inflate(R.menu.pois_detail_share_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
	    switch (menuItem.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
	        case R.id.share: 
	    		// share() prepares the share content first, so areShareAppsInDevice is read after
	    		// it has run.
	    		shareContentsAdapter.share();
	    		if (shareContentsAdapter.areShareAppsInDevice) {
				    shareContentsAdapter.getDialog().show();
				} else {
					Toast.makeText(this, R.string.no_social_apps_in_device, Toast.LENGTH_LONG).show();
				}
	            break;
	    }
	    return super.onOptionsItemSelected(menuItem);
	}

	

	/*
	 * ---------------- Database handling implementation ----------------
	 */
	
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to the DBAdapter service, cast the IBinder and get its instance
			DBAdapter.LocalBinder binder = (DBAdapter.LocalBinder) service;

			dbAdapter = binder.getService();
			mBound = true;
			
			// Each connection reloads the images into a fresh list and rebuilds the gallery, so
			// repeat binds do not pile up earlier entries.
			images = dbAdapter.getImagenesFromPoiId(cityId, poisId);
			setImageGallery();
				
			Log.i("SERVICE", "onServiceConnected");
  		}

  		@Override
        public void onServiceDisconnected(ComponentName name) {
            // Called when the service goes away unexpectedly; clearing the flag keeps onStop and
            // onDestroy from unbinding.
            mBound = false;
        }
    };
	
	@Override 
	public void onBackPressed () {
		super.onBackPressed();
	}

	@Override 
	public void onStart () {
		super.onStart();
       	Intent intent = new Intent(this, DBAdapter.class);
   		// BIND_AUTO_CREATE starts the service if it is not running; the connection callback then
   		// fills the gallery.
   		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    } 

	@Override 
	public void onResume () {
		super.onResume();
       	Intent intent = new Intent(this, DBAdapter.class);
   		// Binding again on resume reloads the gallery after returning from another screen.
   		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		Log.i("SERVICE", "onResume");
	}

	@Override 
	public void onPause () {
		super.onPause();
		// Only asks the runtime to collect garbage; it does not force it.
		System.gc();
		Log.i("SERVICE", "OnPause");
	}

	@Override 
	public void onDestroy () {
		super.onDestroy();
        // Unbind from the service
       if (mBound) {
           unbindService(mConnection);
           mBound = false;
       }  
	}

	@Override
	public void onStop() {
		super.onStop();
       if (mBound) {
           unbindService(mConnection);
           mBound = false;
       }
	}
	
}
