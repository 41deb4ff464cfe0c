/*
 * Shows one of several scrollable collections: cities, a city's points of interest and
 * establishments, those near the stored position, or the user's saved interactions grouped by
 * city. Nothing loads until the DBAdapter service binds; onServiceConnected reads the current
 * section into contentType, and loadContent sends it to a loader. Each loader rebuilds itemsCiudad
 * or itemsEnclave and then hands the list to an adapter setter, which attaches it to the grid or
 * the list view. Local broadcasts switch between nearby and city mode or change category filters,
 * and the grid or list choice is kept in shared preferences.
 */
package es.ixlefen.sefarad;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import es.ixlefen.sefarad.adapter.ListAdapterUserInteractions;
import es.ixlefen.sefarad.adapter.ListGridAdapterDestinations;
import es.ixlefen.sefarad.adapter.ListGridAdapterPois;
import es.ixlefen.sefarad.db.Ciudad;
import es.ixlefen.sefarad.db.DBAdapter;
import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.db.SectionItem;
import es.ixlefen.sefarad.db.UserInteraction;
import es.ixlefen.sefarad.social.GetSocialDataTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the social counts for each saved point through onGetDataPostExecuteConcluded, once per
 * background request started in getSocialData.
 */
public class DestinationsPois extends Fragment implements GetSocialDataTask.GetSocialDataTaskListener {
	/**
	 * Set only by the service connection callbacks and cleared on unbind; every content load waits
	 * for it to be true, because the loaders read dbAdapter.
	 */
	protected Boolean mBound = false;
	protected DBAdapter dbAdapter;
	protected ListGridAdapterDestinations listGridAdapterDestinations;
	protected ListGridAdapterPois listGridAdapterPois;
	protected ListAdapterUserInteractions listAdapterUserInteractions;
	
	/**
	 * Holds the cities shown when contentType is 4; item clicks index into it by position, so it
	 * must match the adapter's order.
	 */
	protected ArrayList<Ciudad> itemsCiudad;
	/**
	 * Holds the points, establishments and, in the user area, city header rows; click positions
	 * and social count updates both read from it.
	 */
	protected ArrayList<Enclave> itemsEnclave;
	protected HashMap<Integer, String> gEnclaves;
	
	protected Configuration config;
	
    protected SharedPreferences preferences;
	protected SharedPreferences.Editor editor;

    private PauseOnScrollListener listener;
    private boolean pauseOnScroll = true;
    private boolean pauseOnFling = true;

	protected String cityId;
	protected String cityName;
	
	/**
	 * Selects what loadContent builds: 1 to 3 are interaction types, 4 is cities, 6 and 8 are city
	 * points, 7 is nearby points; any other value loads nothing.
	 */
	protected int contentType;
	
    private GridView gridView;
    private ListView listView;
    private View view;
    
    protected ImageLoader imageLoader;
	protected Boolean isNetworkAvailable;
	
	public int section;
    
    /**
     * True shows the list view and false the grid; read from preferences in onCreateView with
     * false as default, so a first run starts on the grid.
     */
    private boolean listDisplay;
    
    private int grid_item = R.layout.grid_item;
    private int list_item = R.layout.list_item;
    protected int view_item;

	/**
	 * Becomes true once a slide-down ends and false after a slide-up, so a repeated nearby
	 * broadcast does not shift the view twice.
	 */
	private boolean isSlideDownAnimationSet = false; 
	/**
	 * These two track which of the two views already carries the slide-down offset, so that
	 * switching display mode while nearby is active shifts the other view once.
	 */
	protected boolean isListViewAnimated = false; 
	protected boolean isGridViewAnimated = false; 
	
	//Parametros de localizacion
	protected double currentLat;
	protected double currentLon;
	        
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);

    	// One receiver is registered for four actions and tells them apart by action in onReceive;
    	// onDestroy unregisters it once for all four.
    	IntentFilter filter_ui_update = new IntentFilter("es.ixlefen.sefarad.UI_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter_ui_update);
        
        IntentFilter filter_close = new IntentFilter("es.ixlefen.sefarad.CLOSE_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter_close);

        IntentFilter filter_filter_update = new IntentFilter("es.ixlefen.sefarad.FILTER_UPDATE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter_filter_update);

        IntentFilter filter_remove = new IntentFilter("es.ixlefen.sefarad.FILTER_REMOVE");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter_remove);
    }
    
	@Override
    public View onCreateView(LayoutInflater inflater,  ViewGroup container, Bundle savedInstanceState){
        
		// The layout depends on whether the user area is active; only the non-user-area layout
		// gets the grid and list toggles wired below.
		setHasOptionsMenu(true);

		//Inflate view
		view = inflater.inflate(MainActivity.isUserAreaActive ? R.layout.pois_interactions : R.layout.cities_pois, container, false);
    
		gridView = (GridView) view.findViewById(R.id.gridview);
		listView = (ListView) view.findViewById(R.id.listview);
		
		//Get current configuration
	    config = getResources().getConfiguration();
	    
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		listDisplay = preferences.getBoolean("listDisplay", false);

		// In the user area the list view is driven only by setUserInteractionsAdapter, so the grid
		// and list visibility switch is skipped here.
		if(!MainActivity.isUserAreaActive){
			setLayoutView();
			//Grid button
			if(config.orientation != Configuration.ORIENTATION_LANDSCAPE){
				Button bt_grid = (Button) view.findViewById(R.id.bt_grid);
				bt_grid.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
				        //Set listDisplay false and refresh layout view
				        listDisplay = false;
						// The adapter is rebuilt for the new mode before setLayoutView swaps
						// visibility, so the view that becomes visible already holds current
						// items.
						if(contentType == 4){
							setDestinationsAdapter(listDisplay);
						}else{
							setPoisAdapter(listDisplay);
						}
				        
				        // In nearby mode the grid must carry the same top offset as the list; it
				        // slides down only the first time, as isGridViewAnimated records.
				        if(MainActivity.isNearbyActive && !isGridViewAnimated){
				        	setSlideDownAnimation();
				        }
				        
				        //Save list display state in preferences
				        setLayoutDisplayOnPreferences(listDisplay);
				        
				        //Show/Hide gridView/listView
						setLayoutView();
					}
				});
				//List button
				Button bt_list = (Button) view.findViewById(R.id.bt_list);
				bt_list.setOnClickListener(new Button.OnClickListener(){
					@Override
					public void onClick(View v) {
				        //Set listDisplay true and refresh layout view
				        listDisplay = true;
						if(contentType == 4){
							setDestinationsAdapter(listDisplay);
						}else{
							setPoisAdapter(listDisplay);
						}

				        // Same rule as the grid toggle, applied to the list view with its own
				        // flag.
				        if(MainActivity.isNearbyActive && !isListViewAnimated){
				        	setSlideDownAnimation();
				        }

				        //Save list display state in preferences
				        setLayoutDisplayOnPreferences(listDisplay);

				        //Show/Hide gridView/listView
						setLayoutView();
					}
				});
			}
		}
    	return view;
    }
	
	/**
	 * Builds a new destinations adapter from itemsCiudad each call and gives it the shared
	 * typeface and current network state. In portrait the mode picks the grid or the list view and
	 * item layout; in landscape the grid is forced visible and the list hidden whatever
	 * listDisplay says. Call it only after itemsCiudad is filled, as loadCiudades does.
	 */
	private void setDestinationsAdapter(boolean listDisplay){
    	listGridAdapterDestinations = new ListGridAdapterDestinations(getActivity(), itemsCiudad);
    	listGridAdapterDestinations.baseURL = "http://www.heritage-network.example/apps/sefarad/images/destinations/";
    	listGridAdapterDestinations.thin = MainActivity.thin;
    	listGridAdapterDestinations.isNetworkAvailable = ((MainActivity) getActivity()).isNetworkAvailable();
    	listGridAdapterDestinations.listDisplay = listDisplay;
    	listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		if(config.orientation != Configuration.ORIENTATION_LANDSCAPE){
			//Set listDisplay adapter
			if(!listDisplay){
				//Set grid view adapter
				listGridAdapterDestinations.view_item = grid_item;
				gridView.setAdapter(listGridAdapterDestinations);
	            gridView.setOnItemClickListener(itemClickListener);
			}else{
				//Set list view adapter
				listGridAdapterDestinations.view_item = list_item;
				listView.setAdapter(listGridAdapterDestinations);
		        listView.setOnItemClickListener(itemClickListener);
			}
		}else{
			listGridAdapterDestinations.view_item = grid_item;
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			
			gridView.setAdapter(listGridAdapterDestinations);
            gridView.setOnItemClickListener(itemClickListener);
		}
    }

	/**
	 * Shows the no-results text when itemsEnclave is empty and otherwise restores the normal view,
	 * then builds a new POI adapter and attaches it like setDestinationsAdapter. It also attaches
	 * a PauseOnScrollListener, which holds image loading while the view scrolls or flings, because
	 * both flags are true.
	 */
	private void setPoisAdapter(boolean listDisplay){

    	if(itemsEnclave.size()>0){
    		setNoResultsMessage(false);
    	}else{
    		setNoResultsMessage(true);
    	}
    	listGridAdapterPois = new ListGridAdapterPois(getActivity(), itemsEnclave);
    	listGridAdapterPois.baseURL = "http://www.heritage-network.example/google/google_maps_imgs/";
    	listGridAdapterPois.baseThumbsURL = "/thumbs/";
    	listGridAdapterPois.thin = MainActivity.thin;
    	listGridAdapterPois.isNetworkAvailable = ((MainActivity) getActivity()).isNetworkAvailable();
    	listGridAdapterPois.listDisplay = listDisplay;
    	listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
		if(config.orientation != Configuration.ORIENTATION_LANDSCAPE){
			//Set listDisplay adapter
			if(!listDisplay){
				//Set grid view adapter
				listGridAdapterPois.view_item = grid_item;
				gridView.setAdapter(listGridAdapterPois);
	            gridView.setOnItemClickListener(itemClickListener);
	            gridView.setOnScrollListener(listener);
			}else{
				//Set list view adapter
				listGridAdapterPois.view_item = list_item;
				listView.setAdapter(listGridAdapterPois);
		        listView.setOnItemClickListener(itemClickListener);
		        listView.setOnScrollListener(listener);
			}
		}else{
			listGridAdapterPois.view_item = grid_item;
			gridView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			
			gridView.setAdapter(listGridAdapterPois);
            gridView.setOnItemClickListener(itemClickListener);
            gridView.setOnScrollListener(listener);
		}
    }
    
	/**
	 * Used only in the user area: the interactions adapter always goes on the list view, with a
	 * long-click handler for deleting entries. After attaching, it starts fetching social counts,
	 * whose results update items already in the adapter. An empty list shows only the no-results
	 * text.
	 */
	private void setUserInteractionsAdapter(){
    	if(itemsEnclave.size()>0){
	    	listAdapterUserInteractions = new ListAdapterUserInteractions(getActivity(), itemsEnclave);
	    	listAdapterUserInteractions.baseURL = "http://www.heritage-network.example/google/google_maps_imgs/";
	    	listAdapterUserInteractions.baseThumbsURL = "/thumbs/";
	    	listAdapterUserInteractions.gatewayURL = "http://www.heritage-network.example/rasgo/functions/consulta.php";
	    	listAdapterUserInteractions.thin = MainActivity.thin;
	    	listAdapterUserInteractions.isNetworkAvailable = ((MainActivity) getActivity()).isNetworkAvailable();
	    	// The adapter gets the interaction type as well, since contentType here is 1, 2 or 3.
	    	listAdapterUserInteractions.contentType = contentType;
	    	listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	
			//Set listDisplay adapter
	        listView.setAdapter(listAdapterUserInteractions);
	        listView.setOnItemClickListener(itemClickListener);
	        listView.setOnItemLongClickListener(itemLongClickListener);

	        getSocialData();
    	}else{
    	//No results
    		setNoResultsMessage(true);
    	}
	}

	/**
	 * Starts one request per item on the thread pool executor, so they run in parallel and finish
	 * in any order. Each request carries an action name, the item id, its city id, a literal zero
	 * and the gateway address. Nothing starts without network, and the counts then stay as loaded.
	 */
	private void getSocialData(){
		if(((MainActivity) getActivity()).isNetworkAvailable()){
			for(Enclave enclave : itemsEnclave){
				//AsyncTask - Get total favorites, checkins and photos for current poi
				String social_data_params[] = new String[]{"getPoiData",String.valueOf(enclave.get_id()),enclave.get_cityId(),"0","http://www.heritage-network.example/rasgo/functions/consulta.php"};
	    		GetSocialDataTask getTask = new GetSocialDataTask();
	    		getTask.setListener(new GetSocialDataTask.GetSocialDataTaskListener(){
					@Override
					public void onGetDataPostExecuteConcluded(String[] result) {
						//Do nothing
					}
				});
	    		// The fragment is registered last, so the results it receives reach setSocialData.
	    		getTask.setListener(this);
	    		getTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, social_data_params);
			}
	    }
	}

	/**
	 * Expects at least eight fields: indexes 6 and 7 identify the point and city, 0 is favorites,
	 * 1 check-ins and 5 photos. For example, a result whose 6 is "12" and 7 is "3" updates only
	 * the non-header item with id 12 in city "3". One refresh follows each result, after the
	 * counts are written into itemsEnclave.
	 */
	private void setSocialData(String[] result){
		String poisId = result[6];
		String cityId = result[7];
		//Search and set the corresponding poi quantities (favorites, checkins and photos)
		for(Enclave enclave : itemsEnclave){
			if(!enclave.isSection() && enclave.get_cityId().equals(cityId) && String.valueOf(enclave.get_id()).equals(poisId)){
				enclave.set_total_favorites(result[0]);
				enclave.set_total_checkins(result[1]);
				enclave.set_total_photos(result[5]);
			}
		}
		//Force adapter refresh
		listAdapterUserInteractions.notifyDataSetChanged();
	}
	
	@Override
	//Get social values from AsyncTask
	public void onGetDataPostExecuteConcluded(String[] result) {
    	// Runs once per finished request from getSocialData and forwards that request's fields.
    	setSocialData(result);		
	}    

    /**
     * commit writes at once, so the choice is in place for the next onCreateView of any fragment
     * that reads the same key.
     */
    private void setLayoutDisplayOnPreferences(Boolean listDisplay){
    	editor = preferences.edit();
    	editor.putBoolean("listDisplay", listDisplay);
    	editor.commit();
    }
    
    /**
     * The text is looked up in the activity layout and may be absent. The list view is hidden
     * while the message shows; otherwise the list or the grid shows, as the chosen mode says.
     */
    private void setNoResultsMessage(boolean on){
		// Looked up on the activity, not on this fragment's view, so a null result just skips the
		// text and still fixes visibility.
		TextView no_results = (TextView)(getActivity().findViewById(R.id.no_results));
		if(no_results != null && on){
			no_results.setTypeface(MainActivity.thin);
			no_results.setVisibility(View.VISIBLE);
	        listView.setVisibility(View.GONE);
		}else{
			if(no_results != null){
				no_results.setVisibility(View.GONE);
			}
	        setLayoutView();
		}
	}
        
    /**
     * Shows exactly one of the two views according to listDisplay; it does not touch the
     * no-results text.
     */
    private void setLayoutView(){
    	if(listDisplay){
			gridView.setVisibility(View.GONE);
	        listView.setVisibility(View.VISIBLE);
		}else{
			listView.setVisibility(View.GONE);
			gridView.setVisibility(View.VISIBLE);
		}
    }
    
	private void loadContent(int type){
		// Skips loading when the fragment is detached, because every loader uses getActivity and
		// the resources.
		if(isAdded()){
			switch(type){
				case 1:		//User interactions
					loadInteractions(1);
					break;
				// Types 1 to 3 each pass their own number on as the interaction type read from the
				// database.
				case 2:		//User interactions
					loadInteractions(2);
					break;
				case 3:		//User interactions
					loadInteractions(3);
					break;
				case 4:		//Cities
					loadCiudades();
					break;
				case 6:		//Cities Pois
					loadEnclaves();
					break;
				case 7:		//Nearby Pois
					loadAllEnclaves();
					break;
				case 8:		//Cities Pois
					loadEnclaves();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Copies each city from the service with a freshly computed distance string, so the distances
	 * follow the current position on every reload.
	 */
	public void loadCiudades(){

		ArrayList<Ciudad> ciudades = dbAdapter.getCiudades();
				
		itemsCiudad = new ArrayList<Ciudad>();
		getResources().getString(R.string.not_applicable);
		for(Ciudad ciudad : ciudades){
			String distance = ((MainActivity) getActivity()).updateDistance(ciudad.get_lat(), ciudad.get_lon());
			
			//Add items to adapter
			itemsCiudad.add(new Ciudad(ciudad.get_cityId(), ciudad.get_name(), ciudad.get_lat(), ciudad.get_lon(),
					ciudad.get_id(), distance));
		}
		
		//Set cities adapter
		setDestinationsAdapter(listDisplay);
	}
	
    /**
     * Lists the current city's points followed by its establishments, keeping only items whose
     * category is a key in checked_categories. The key's value is never checked: filter broadcasts
     * add or remove keys, so presence alone means active. Each item gets the city name from
     * MainActivity and a distance from updateDistance.
     */
    public void loadEnclaves(){

    	cityId = MainActivity.cityId;
    	cityName = MainActivity.cityName;

		//Get pois
		ArrayList<Enclave> pois = dbAdapter.getEnclavesFromCityId(cityId);
		
		//Get establecimientos
		ArrayList<Enclave> establecimientos = dbAdapter.getEstablecimientosFromCityId(cityId);
		
		//Merge pois and establecimientos arrays in a single one
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		enclaves.addAll(pois);
		enclaves.addAll(establecimientos);
    	
        itemsEnclave = new ArrayList<Enclave>();
		getResources().getString(R.string.not_applicable);
        for(Enclave enclave : enclaves){
        	
        	//Check if enclave category is active
        	if(MainActivity.checked_categories.containsKey(enclave.get_category())){
        		
    			//Get the distance between current position and enclave
        		String distance = ((MainActivity) getActivity()).updateDistance(enclave.get_lat(), enclave.get_lon());
        			
    			//Add enclave to adapter
        		itemsEnclave.add(new Enclave(enclave.get_id(), enclave.get_cityId(), cityName, enclave.get_name(), enclave.get_category(),
    					enclave.get_status(), distance, enclave.get_image(), enclave.get_info(), enclave.get_lat(), enclave.get_lon(), enclave.get_image_name()));
	    	}
        }
        
        //Set pois adapter
        setPoisAdapter(listDisplay);
    }
    
    /**
     * Measures every point and establishment in the database from the stored position, which falls
     * back to 0 latitude and 0 longitude if none is saved. Items of active categories closer than
     * USER_RADIUS are kept, labelled with whole meters. Example: 850.6 meters is cast to 850 and
     * formatted into the distance string.
     */
    public void loadAllEnclaves(){

		//Get pois
		ArrayList<Enclave> pois = dbAdapter.getAllEnclaves();
		
		//Get establecimientos
		ArrayList<Enclave> establecimientos = dbAdapter.getAllEstablecimientos();
		
		//Merge pois and establecimientos arrays in a single one
		ArrayList<Enclave> all_enclaves = new ArrayList<Enclave>();
		all_enclaves.addAll(pois);
		all_enclaves.addAll(establecimientos);
    	
    	Ciudad currentCity = null;
    	boolean resultsOk = false;
    	
        //Create current location
        itemsEnclave = new ArrayList<Enclave>();
    	Location currentLocation = new Location("CURRENT_LOCATION");
	    currentLocation.setLatitude(preferences.getFloat("currentLat" , 0));
	    currentLocation.setLongitude(preferences.getFloat("currentLon" , 0));

        for(Enclave enclave : all_enclaves){

        	//Check if enclave category is active
        	if(MainActivity.checked_categories.containsKey(enclave.get_category())){
				
				//Create current POI location
	    		Location poiLocation = new Location("POI_LOCATION");
	    		poiLocation.setLatitude(enclave.get_lat());
	    		poiLocation.setLongitude(enclave.get_lon());
	    			    		
	    		//Get the distance between current poi location and current location
	    		float meters = currentLocation.distanceTo(poiLocation);

    			//Add only nearby pois (supplied by MainActivity.USER_RADIUS value)
	    		if(meters < MainActivity.USER_RADIUS){
        			String distance = String.format(getActivity().getResources().getString(R.string.distance_meters), String.valueOf((int) meters));
	    			
	    			// The first nearby item fixes the city, so the first match found decides
	    			// MainActivity's city.
	    			if(currentCity == null){
	    				currentCity = dbAdapter.getCiudad(enclave.get_cityId());
	    			}
	    			
        			//Add poi to adapter
	        		itemsEnclave.add(new Enclave(enclave.get_id(), enclave.get_cityId(), enclave.get_name(), enclave.get_category(),
		    				enclave.get_status(), distance, enclave.get_image(), enclave.get_info(), enclave.get_lat(), enclave.get_lon(), enclave.get_image_name()));
	    			
	    		}
	    	}
        }

        // currentCity is set whenever at least one item was added, so reading it here is safe.
        // With no results the adapter stays as it was and only the nearby layout changes.
        if(itemsEnclave.size() > 0){
        	MainActivity.cityName = currentCity.get_name();
        	MainActivity.cityId = currentCity.get_cityId();
        	
	        //Set pois adapter
	        resultsOk = true;
	        
	        setPoisAdapter(listDisplay);
        }
        //Change icon depending on results
    	((MainActivity) getActivity()).setNearbyLayout(resultsOk);

    }
    
    /**
     * Same merge and filter as loadEnclaves, but the distance label depends on mode: in nearby
     * mode, items inside USER_RADIUS show whole meters from the stored position. Every other item,
     * nearby or not, uses updateDistance. All active-category items are listed in both cases; only
     * the label differs.
     */
    private void loadEnclaves(String category){
    	
    	cityId = MainActivity.cityId;
    	cityName = MainActivity.cityName;
		
		//Get pois
		ArrayList<Enclave> pois = dbAdapter.getEnclavesFromCityId(cityId);
		
		//Get establecimientos
		ArrayList<Enclave> establecimientos = dbAdapter.getEstablecimientosFromCityId(cityId);
		
		//Merge pois and establecimientos arrays in a single one
		ArrayList<Enclave> enclaves = new ArrayList<Enclave>();
		enclaves.addAll(pois);
		enclaves.addAll(establecimientos);
    	
    	//Create current location
        itemsEnclave = new ArrayList<Enclave>();
    	Location currentLocation = new Location("CURRENT_LOCATION");
	    currentLocation.setLatitude(preferences.getFloat("currentLat" , 0));
	    currentLocation.setLongitude(preferences.getFloat("currentLon" , 0));

        for(Enclave enclave : enclaves){
        	
        	//Check if enclave category is active
        	if(MainActivity.checked_categories.containsKey(enclave.get_category())){

        		//Create current POI location
        		Location poiLocation = new Location("POI_LOCATION");
        		poiLocation.setLatitude(enclave.get_lat());
        		poiLocation.setLongitude(enclave.get_lon());
        			    		
        		//Get the distance between current poi location and current location
        		float meters = currentLocation.distanceTo(poiLocation);
        		
	    		if(MainActivity.isNearbyActive && meters < MainActivity.USER_RADIUS){
        			String distance = String.format(getActivity().getResources().getString(R.string.distance_meters), String.valueOf((int) meters));
        			
        			//Add poi to adapter
	        		itemsEnclave.add(new Enclave(enclave.get_id(), enclave.get_cityId(), cityName, enclave.get_name(), enclave.get_category(),
		    				enclave.get_status(), distance, enclave.get_image(), enclave.get_info(), enclave.get_lat(), enclave.get_lon(), enclave.get_image_name()));
	    		}else{
	    			String distance = ((MainActivity) getActivity()).updateDistance(enclave.get_lat(), enclave.get_lon());
	    			
	    			//Add enclave to adapter
	        		itemsEnclave.add(new Enclave(enclave.get_id(), enclave.get_cityId(), cityName, enclave.get_name(), enclave.get_category(),
	    					enclave.get_status(), distance, enclave.get_image(), enclave.get_info(), enclave.get_lat(), enclave.get_lon(), enclave.get_image_name()));
	    		}
	    	}
        }
        
        //Set pois adapter
        setPoisAdapter(listDisplay);
    }

    /**
     * Fetches the user's interactions of one type and resolves each to its point or establishment.
     * A city header is inserted whenever the city id changes from the previous row. Example:
     * cities A, A, B give header A, two items, header B, one item. Since only neighbours are
     * compared, A, B, A gives three headers.
     */
    public void loadInteractions(int type){
		//Load user interactions from db
		DataBaseHandler db = new DataBaseHandler(getActivity());
		ArrayList<UserInteraction> userInteractions = db.getUserInteraction(MainActivity.retrieveUserId(), type);

        itemsEnclave = new ArrayList<Enclave>();
        String oldHeader = "";
		getResources().getString(R.string.not_applicable);
        
        if(userInteractions.size()>0){
	        for(UserInteraction userInt : userInteractions){
	        	Enclave enclave;
	        	//Poi < 100, otherwise establecimiento
	        	if(Integer.parseInt(userInt.getPoiId()) < 100){
	        		enclave = dbAdapter.getEnclaveFromId(userInt.getPoiId(), userInt.getCityId());
	        	}else{
	        		enclave = dbAdapter.getEstablecimientoFromId(userInt.getPoiId(), userInt.getCityId());
	        	}
				String distance = ((MainActivity) getActivity()).updateDistance(enclave.get_lat(), enclave.get_lon());
		        
		        //Set city name as section (header) in ListView
		        String newHeader = enclave.get_cityId();
		    	if((newHeader != null) && (!newHeader.equals(oldHeader))){
		    		itemsEnclave.add(new SectionItem(userInt.getCityName()));
		    		oldHeader = newHeader;
		    	}
	
				//Add items to adapter
				itemsEnclave.add(new Enclave(enclave.get_id(), enclave.get_cityId(), userInt.getCityName(), enclave.get_name(), enclave.get_category(),
						enclave.get_status(), distance, enclave.get_image(), enclave.get_info(), enclave.get_lat(), enclave.get_lon(), enclave.get_image_name()));
	        }
        }
		//Set items adapter for pois user area
		setUserInteractionsAdapter();
    }
    
    /**
     * The position indexes itemsCiudad for cities and itemsEnclave otherwise, so the lists must
     * match the adapter order. In the user area, header rows take positions too.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
    		// Cities open CityActivity with coordinates as strings and a flag to show the city
    		// menu; other items open the detail view in MainActivity.
    		if(contentType == 4){
	    		Intent intent = new Intent(getActivity(), CityActivity.class);
	    		intent.putExtra("cityId", itemsCiudad.get(position)._cityId);
	    		intent.putExtra("cityName", itemsCiudad.get(position)._name);
	    		intent.putExtra("latitude", Float.toString(itemsCiudad.get(position)._lat));
	    		intent.putExtra("longitude", Float.toString(itemsCiudad.get(position)._lon));
	    		intent.putExtra("showCityMenu", true);
	    	    startActivity(intent);
		    	getActivity().overridePendingTransition(R.anim.push_left_in , R.anim.close_scale);
    		}else{
    			String item_id = String.valueOf(itemsEnclave.get(position).get_id());
				((MainActivity) getActivity()).openPoisDetail(itemsEnclave.get(position), item_id, itemsEnclave.get(position).get_cityName());
    		}
	    }
	};
	
	/**
	 * Reads the row's picture tag, which must split on underscores into at least three parts.
	 * Example: "2_17_45" gives type 2, city "17" and point "45", and all three are passed to the
	 * delete confirmation.
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
	    public boolean onItemLongClick(final AdapterView<?> parent, final View v, int position, long id) {
	    	//Picture tag holds type, cityId and poisId separated by "_"
	    	ImageView image = (ImageView) v.findViewById(R.id.picture);
	    	String[] params = image.getTag().toString().split("_");
	    	
	    	final int type = Integer.parseInt(params[0]);
	    	final String cityId = params[1];
	    	final String poisId = params[2];

	    	showDeleteDialog(type, cityId, poisId);
	    	  
	    	// Returning true consumes the long press, so no item click follows it.
	    	return true;
	    }
	};
	
	/**
	 * Deletes only after the positive button: the row is removed for that type, city and point,
	 * the handler is closed, and the current content type reloads so the list drops the entry. The
	 * negative button only cancels.
	 */
	private void showDeleteDialog(final int intType, final String cityId, final String poisId){
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
    	alertDialogBuilder
    		.setTitle(R.string.confirm)
    		.setMessage(R.string.confirm_delete_register)
    		.setNegativeButton(R.string.bt_close, new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog, int id) {
  				dialog.cancel();
  	          }
  	        })
    		.setPositiveButton(R.string.bt_confirm,new DialogInterface.OnClickListener() {
  			public void onClick(DialogInterface dialog,int id) {
  				
  	    		DataBaseHandler db = new DataBaseHandler(getActivity());
  	    		db.deleteUserInteractionByType(intType, cityId, poisId);
  	            db.close();
  				
				loadContent(contentType);
  		    }
    	  });
	      
		AlertDialog alertDialog = alertDialogBuilder.create();
    	alertDialog.show();
	}

	/**
	 * Moves the visible view down by 12 percent of its own height over 400 ms. When the animation
	 * ends, the animation is cleared and the view's layout is rebuilt with a 116 pixel top margin
	 * and 116 pixels less height, so the offset stays without animation fill. The flag for the
	 * view that moved records it.
	 */
	private void setSlideDownAnimation() {
		AbsListView view;
		
		if(listDisplay){
			view = listView;
		}else{
			view = gridView;
		}

        Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.12f);

        slide.setDuration(400);
        view.startAnimation(slide);
        // Copied to a final local so the listener acts on the view that actually moved, even if
        // listDisplay changes mid-animation.
        final AbsListView animatedView = view;
        slide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedView.clearAnimation();
            	RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(animatedView.getWidth(), animatedView.getHeight() - 116);
                lp.setMargins(0, 116, 0, 0);
            	animatedView.setLayoutParams(lp);
                isSlideDownAnimationSet = true;
                
                if(listDisplay){
                	isListViewAnimated = true;
                }else{
                	isGridViewAnimated = true;
                }
            }
        });	
	}

	/**
	 * Gives both views zero margins and 116 pixels more height than their current size, then
	 * clears all three animation flags, so the next nearby broadcast or toggle slides down again.
	 */
	private void setSlideUpAnimation() {
    	RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(listView.getWidth(), listView.getHeight() + 116);
    	RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(gridView.getWidth(), gridView.getHeight() + 116);
        lp1.setMargins(0, 0, 0, 0);
        lp2.setMargins(0, 0, 0, 0);
    	listView.setLayoutParams(lp1);
    	gridView.setLayoutParams(lp2);

    	isListViewAnimated = false;
    	isGridViewAnimated = false;
        isSlideDownAnimationSet = false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.nearby_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		return super.onOptionsItemSelected(menuItem);
	}
	
	@Override
	public void onStart() {
	    super.onStart();
	    // Bind to LocalService
	    Intent intent = new Intent(getActivity(), DBAdapter.class);
	    // A bind request starts here and again in onResume; content loads in onServiceConnected
	    // once the service answers.
	    getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	protected BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	    	// Binding is asynchronous, so when it was not bound mBound is still false at the next
	    	// check and this broadcast does nothing more. The content then loads through
	    	// onServiceConnected instead.
	    	if (!mBound) {
	        	// Bind to Service
	    		Intent serviceIntent = new Intent(getActivity(), DBAdapter.class);
	    		getActivity().bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE);
	        }
        	if(mBound){
				//Show nearby pois
				if ("es.ixlefen.sefarad.UI_UPDATE".equals(intent.getAction())) {
					contentType = 7;

			        //Set section animation
			        if(!isSlideDownAnimationSet){
			        	setSlideDownAnimation();
			        }

			        loadContent(contentType);
				}
				
				//Close nearby layout and show city pois or destinations
				if ("es.ixlefen.sefarad.CLOSE_UPDATE".equals(intent.getAction())) {

			        setSlideUpAnimation();

			        // On closing nearby mode, a selected city shows its points as type 6; with no
			        // city the destinations list loads as type 4.
			        if(MainActivity.cityId != null){
						contentType = 6;
						cityId = MainActivity.cityId;
			        }else{
						contentType = 4;
			        }
					loadContent(contentType);
				}
				
				//Refresh Pois and establecimientos list when user update filters 
				if ("es.ixlefen.sefarad.FILTER_UPDATE".equals(intent.getAction())) {
					String category = intent.getStringExtra("category");
					cityId = intent.getStringExtra("cityId");
					
					// Adds the category key so the reload below includes that category's items.
					MainActivity.checked_categories.put(category, true);

					//Reload pois and establecimientos items with current category
					loadEnclaves(category);
				}
				
				//Refresh Pois and establecimientos list when user update filters 
				if ("es.ixlefen.sefarad.FILTER_REMOVE".equals(intent.getAction())) {
					String category = intent.getStringExtra("category");
					
					// Removes the key, so the reload drops items of that category.
					MainActivity.checked_categories.remove(category);

					//Reload pois and establecimientos items with current category
					loadEnclaves(category);
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
	    	    
		//Restart service, bind and load contents
	    Intent intent = new Intent(getActivity(), DBAdapter.class);
	    getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        // When the service is already bound, filters are reread from preferences and the content
        // is rebuilt at once. Otherwise the bind requested just above loads everything in
        // onServiceConnected.
        if(mBound){
        	//Reload checked_categories from SharedPreferences
        	MainActivity.retrieveFiltersActiveInPreferences();

			loadContent(contentType);
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	// Connection to the DBAdapter service; loads contents once bound
	public ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName arg0, IBinder binder) {
			// The binder must be DBAdapter's local binder, since the service lives in the same
			// process; another binder type fails this cast.
			DBAdapter.LocalBinder b = (DBAdapter.LocalBinder) binder;
			dbAdapter = b.getService();
			mBound = true;
			
			//Get contentType from mainActivity
			contentType = MainActivity.retrieveCurrentSection();
			
        	//Reload checked_categories from SharedPreferences
        	MainActivity.retrieveFiltersActiveInPreferences();
			
			//Set current section
			MainActivity.storeCurrentSection(contentType);
			
			loadContent(contentType);
		}
		
		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			mBound = false;
		}
	};

    @Override
    public void onDestroy() {
    	super.onDestroy();

	    // Removes the single receiver from all four actions registered in onCreate.
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
	        
        if (mBound) {
        	// Unbind Service
        	getActivity().unbindService(mConnection);
        	mBound = false;
        }
    }

    @Override
    public void onStop() {
    	super.onStop();

        // Unbinds when the fragment stops; onStart and onResume bind again, and the content
        // reloads on reconnection.
        if (mBound) {
        	// Unbind Service
        	getActivity().unbindService(mConnection);
        	mBound = false;
        }
    }

}
