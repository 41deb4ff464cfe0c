/*
 * Hosts the user area: a header with the stored user's name, city, registration date and rounded
 * avatar, a title bar naming the chosen section, and a fragment for that section. The section
 * comes from the "userSection" extra (default 1). It is written to MainActivity's static user-area
 * fields and stored with storeCurrentSection. Section 3 shows UserImages, and any other value
 * shows DestinationsPois. Back clears the active flag and stores the "backSection" extra (default
 * 4) instead.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.User;

public class UserInteractionsActivity extends MainActivity {
	
	private TextView title, subtitle, title_bar;
	private ImageView thumb;

	private DataBaseHandler db;
	private int userId;
	
	protected int userSection, backSection;
	protected String imageUri;
	
	/**
	 * Avatar display options: exact scaling, RGB_565 bitmaps (two bytes per pixel instead of four
	 * for ARGB_8888) and a rounded displayer with corner radius 180.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(180)).build();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_interactions);
		
		/*** Set views */
		title = (TextView) findViewById(R.id.title);
		subtitle = (TextView) findViewById(R.id.subtitle);
		thumb = (ImageView) findViewById(R.id.thumb_user);
		title_bar = (TextView) findViewById(R.id.title_bar);

		imageLoader = ImageLoader.getInstance();
		
		/*** Retrieve args */
        Intent intent = getIntent();
        userSection = intent.getIntExtra("userSection", 1);
        backSection = intent.getIntExtra("backSection", 4);
        
        /*** Set user area */
        MainActivity.isUserAreaActive = true;
        MainActivity.userAreaSection = userSection;
        storeCurrentSection(MainActivity.userAreaSection);
		
		/*** Displays the custom menu icon in the upper-left */
		setDrawerMenu(true);
		ListView drawerList = (ListView) findViewById(R.id.drawer_list);
	    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerList.getLayoutParams();
	    params.width = 0;
	    drawerList.setLayoutParams(params);
	    mDrawerToggle = null;
	    
	    /*** Create db controller */
	    db = new DataBaseHandler(this);
	    
	    /*** Retrieve user info */
	    userId = MainActivity.retrieveUserId();
	    // getUser may return null; the header then stays empty, but the title bar and fragment are
	    // still set up.
	    User data = db.getUser(userId);
	    
	    /*** Check if exists */
	    if (data != null){
	    	/*** Set name */
	    	title.setText(data.getName());
	    	/*** Set subtitle data */
	    	subtitle.setText(Html.fromHtml("<b>" + data.getCity() + "</b>. " +
	    			parseDate(data.getRegisterDate())));
	    	/*** Display thumb. Check if is a Facebook user or not */
	    	if (!data.getFacebookId().equals("0"))
	    		imageUri = "http://graph.facebook.com/" + data.getFacebookId() + "/picture?width=200&height=200";
	    	else
	    		imageUri = "http://www.heritage-network.example/apps/sefarad/users/1.jpg";
	    	
			imageLoader.displayImage(imageUri, thumb, options);
	    }
	    
	    /*** Set subtitle */
	    int[] result = setTitleBar();
	    // setTitleBar returns a string resource and a drawable resource; for section 3 these are
	    // the photos text and the camera icon, and the same text also becomes the action bar
	    // subtitle.
	    title_bar.setText(result[0]);
	    title_bar.setCompoundDrawablesWithIntrinsicBounds(result[1], 0, 0, 0);
	    actionBar.setSubtitle(result[0]);
	    
	    /*** Set fragment */
	    setFragment();
	}

	private void setFragment() {
		
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		android.support.v4.app.Fragment fragmentContent = setSection();
		// replace removes whatever fragment the container already holds before adding the new one.
		fragmentTransaction.replace(R.id.fragment_container, fragmentContent);
		fragmentTransaction.commit();
	}
	
	private android.support.v4.app.Fragment setSection() {

		android.support.v4.app.Fragment fragment;

		switch (userSection) {
			case 3:
				fragment = new UserImages();
				break;
			default:
				fragment = new DestinationsPois();
				break;
		}

		return fragment;

	}
	
	/***
	 * Set titlebar title
	 */
	private int[] setTitleBar() {
		// Sections other than 1, 2 and 3 keep text 0 and the home logo icon.
		int text = 0;
		int icon = R.drawable.logo_red_home;
		switch (userSection) {
			case 1:
				text = R.string.my_favorites;
				icon = R.drawable.ic_heart_white;
				break;
			case 2:
				text = R.string.my_checkins;
				icon = R.drawable.ic_check_in_white;
				break;
			case 3:
				text = R.string.my_photos;
				icon = R.drawable.ic_camera_white;
				break;
		}
		return new int[] { text, icon };
	}
	
	/**
	 * Expects input shaped like "Y-M-D time". Splitting on "-" gives year, month and "D time", and
	 * splitting the last part on a space isolates the day. When the locale language is "es" the
	 * result is the registered-since text followed by D/M/Y, and in any other language M/D/Y. A
	 * string without "-" comes back unchanged and without the prefix.
	 */
	public String parseDate(String dateOrig) {
		String dateTarget = dateOrig;
		if (dateOrig.contains("-")){
			String[] dateResult = dateOrig.split("-");
			String[] tmpResult = dateResult[2].split(" ");
			// ESP: dd/mm/yyyy
			dateTarget = getResources().getString(R.string.registered_since) +
					" " + tmpResult[0] + "/" + dateResult[1] + "/" +
					dateResult[0];
			// EN: mm/dd/yyyy
			String dateTargetEN = getResources().getString(R.string.registered_since) +
					" " + dateResult[1] + "/" + tmpResult[0] + "/" +
					dateResult[0];
			/*** set date format according to language displayed */ 
			if (!locale.getLanguage().equals("es"))
				dateTarget = dateTargetEN;  		
		}
		return dateTarget;
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
    public void onBackPressed() {
    	// Clears the user-area flag and stores backSection as the current section before closing.
    	isUserAreaActive = false;
    	storeCurrentSection(backSection);
        finish();
        super.onBackPressed();
    }

}
