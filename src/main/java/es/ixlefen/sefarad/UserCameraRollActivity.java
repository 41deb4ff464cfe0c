/*
 * Lets the user choose a photo from the device's DCIM folders, or take one with the camera, for
 * the point of interest passed in through the intent, and uploads it only if it was taken close
 * enough. onCreate lists the JPEG files in each DCIM subfolder in a grid. Tapping a cell marks it
 * and swaps the action bar for a done/cancel bar, while a camera capture comes back through
 * onActivityResult. Both paths set selectedImageAbsolutePath. checkImageLocation then compares the
 * photo's position with the enclave's, and on success or user consent manageImage writes a full
 * and a low resolution JPEG to the cache directory and starts UploadTask. Only when both files
 * upload does the task store a local database row, pass the arguments array to
 * UserImageEditActivity and close this screen.
 */
package es.ixlefen.sefarad;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import es.ixlefen.sefarad.adapter.UserCameraRollAdapter;
import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.db.User;
import es.ixlefen.sefarad.db.UserImage;
import es.ixlefen.sefarad.location.ExifGeoLocation;
import es.ixlefen.sefarad.utilities.DialogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UserCameraRollActivity  extends MainActivity {

	/**
	 * Path of the photo to process. A grid tap or a camera result sets it, and checkImageLocation,
	 * manageImage and createBitmapFromSource read it. Because it is static, every instance of this
	 * activity shares it.
	 */
	private static String selectedImageAbsolutePath;
    protected int userId;
    /**
     * True while a grid cell is marked. It drives the done bar and hides the add photo menu item.
     */
    protected boolean selected = false;
    protected Enclave enclaveInfo; 
    private GridView userImagesGrid;
    private UserCameraRollAdapter imageAdapter;
    private DataBaseHandler db;
    /**
     * Built once in onCreate, so photos taken later with the camera are not added to the grid.
     */
    private ArrayList<String> images;
    private ArrayList<String> directories;
    private ProgressDialog progressDialog;
    protected String cityId;
    protected String cityName;
    /**
     * Position used for the distance check. Each gallery pick replaces it with that photo's EXIF
     * position, which may be null.
     */
    protected Location currentLocation;
    /**
     * Request codes passed to checkImageLocation, which uses them to choose between the EXIF
     * position and the stored device position.
     */
    private static final int GALLERY_PICKER = 1;
    private static final int CAMERA_REQUEST = 2;
    protected String filename;
    protected String timestamp;
    protected String poisId;
    protected String poisName;
    protected float poisLat;
    protected float poisLon;
    
    private static final long POINT_RADIUS = 1000; // in Meters
    // The arguments passed on to UserImageEditActivity
    protected final String[] arguments = new String[11]; 
    
    // Result code of the last returned activity
	// (By default return without taking shot)
	private int backFromCamera = RESULT_CANCELED;
	protected PauseOnScrollListener listener;
	private boolean pauseOnScroll = true;
	private boolean pauseOnFling = true;
    
	 /**
	  * Reads the enclave, user and city from the intent, fixes the upload filename and the default
	  * arguments, and fills the grid from DCIM. The intent must carry an Enclave under "enclave",
	  * because its fields are read at once; a missing userId becomes 0.
	  */
	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.camera_roll);
	        
	        // Set up the title bar.
	        final ActionBar actionBar = getActionBar();
			actionBar.setTitle(getResources().getString(R.string.app_name));
			// Hide the Drawer List
			setDrawerMenu(true);
			ListView drawerMenu = (ListView) findViewById(R.id.drawer_list);
			DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerMenu.getLayoutParams();
			// A zero width keeps the drawer list from showing on this screen.
			params.width = 0;
			drawerMenu.setLayoutParams(params);
			
			// Disable the Drawer Toggle 
			mDrawerToggle = null;
			
		    // Get the enclave data 
		    Intent intent = getIntent();
		    enclaveInfo = (Enclave) intent.getSerializableExtra("enclave");
			poisId = String.valueOf(enclaveInfo.get_id());
			poisName = enclaveInfo.get_name();
			poisLat = enclaveInfo.get_lat();
			poisLon = enclaveInfo.get_lon();		
			userId = intent.getIntExtra("userId", 0);
			cityId = intent.getStringExtra("cityId");
			cityName = intent.getStringExtra("cityName");
	        				
			// Set filename to record in the DB and 
			// use to name the files uploaded to the server
			timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", locale).format(new Date());
			// Example: cityId 5, poisId 12 and userId 3 give 5_12_3_ followed by the timestamp.
			// manageImage later appends _fullres.jpg or _lowres.jpg to this name.
			filename = cityId + "_" + poisId + "_" + userId + "_" + timestamp;

			// Set up the default arguments to record in the DB
			arguments[0] = "updateUserImageCaption";
			// Slot 1 is the title stored with the image: the city name, a colon and the POI name.
			arguments[1] = cityName + ": " + poisName;
			arguments[2] = ""; // caption will be set up in UserImageEditActivity
			arguments[3] = cityId;
			arguments[4] = poisId;
			arguments[5] = String.valueOf(userId);
			arguments[6] = filename;
			arguments[7] = timestamp;
			arguments[8] = "http://www.heritage-network.example/rasgo/functions/consulta.php";
			// Slot 9 holds the city name only until saveInDataBase overwrites it with the new
			// image id. That method also sets slots 0 and 10, so the activity that receives the
			// array sees the updated values.
			arguments[9] = cityName;
			
			// Image from gallery
			String MEDIA_PATH = android.os.Environment
					.getExternalStoragePublicDirectory(
							Environment.DIRECTORY_DCIM).getAbsolutePath();
			
			// Only the direct subfolders of DCIM are scanned, so photos lying in DCIM itself are
			// not listed.
			directories = getAllDirectoriesFromSDCard(MEDIA_PATH);
			images = getAllImagesFromDirectory(directories);
	 
			userImagesGrid = (GridView) findViewById(R.id.gridview);
			imageAdapter = new UserCameraRollAdapter(this, R.layout.grid_item_camera_roll, images);
			listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
			userImagesGrid.setAdapter(imageAdapter);
		    // Tapping a marked cell unmarks it, and tapping any other cell marks it. setDoneBar
		    // then hides the highlight of every other visible cell, so at most one stays marked.
		    userImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		        	ImageView image = (ImageView) v.findViewById(R.id.picture);
		        	TextView highlight = (TextView) v.findViewById(R.id.highlight);
		        	
		        	if(highlight.getVisibility() == View.VISIBLE) {
		        		highlight.setVisibility(View.GONE);
		        		imageAdapter.itemSelected = null;
		        		selected = false; 
		        	}else {
		        		highlight.setVisibility(View.VISIBLE);
		        		// The image tag holds the file path, which the adapter keeps as its
		        		// selected item.
		        		imageAdapter.itemSelected = image.getTag();
		        		selected = true;
		        	}
		        	
		        	setDoneBar(selected, position);
		        	
		        	// Get the filename to create the new image
		        	selectedImageAbsolutePath = image.getTag().toString();
		        }
		    });

			 
	 }
	 
	 /**
	  * Hides the highlight of every visible cell except the one at the given adapter position.
	  * Example: with first visible position 10 and six children, position 12 maps to child 2, so
	  * children 0, 1, 3, 4 and 5 lose their highlight. A position outside the visible range, such
	  * as 10000, matches no child index, so every highlight is hidden.
	  */
	 private void removeHightlight(int position){

			int inViewPosition = getViewByPosition(position, userImagesGrid);
			for(int i=0; i < userImagesGrid.getChildCount(); i++){
				if(inViewPosition != i){
					userImagesGrid.getChildAt(i).findViewById(R.id.highlight).setVisibility(View.GONE);
				}
			}
	 }
	 
	 /**
	  * Switches the action bar between the done/cancel view, shown while a cell is marked, and the
	  * normal home icon and title. It then clears the other highlights and rebuilds the options
	  * menu so onCreateOptionsMenu can hide or show the add photo item.
	  */
	 @SuppressLint("InflateParams")
	 protected void setDoneBar(Boolean on, final int position) {
		final ActionBar actionBar = getActionBar();
			
		if(on) {
			View customActionBarView = ((LayoutInflater) getActionBar()
                    .getThemedContext().getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.actionbar_custom_view_done_cancel, null);
            // Show the custom action bar view and hide the normal Home icon
            // and title.
            customActionBarView.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// The done button treats the marked cell as a gallery photo, so its position
                	// comes from the file's EXIF data.
                	if(checkImageLocation(GALLERY_PICKER)) {
                		manageImage();
                	}
                }
            });
            customActionBarView.findViewById(R.id.actionbar_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	selected = false;
                	setDoneBar(selected, 10000); // Any sufficiently great number to get all possible selections
                	}
            });
            // The mask covers custom, home and title, but only custom is set, so this one call
            // also turns home and title off.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                    ActionBar.DISPLAY_SHOW_CUSTOM
                            | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
            actionBar.setCustomView(customActionBarView, new ActionBar.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			actionBar.setDisplayShowCustomEnabled(false);
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
		}
		
		removeHightlight(position);
		invalidateOptionsMenu();
	 }
	 
	/**
	 * Stores the result code for onConnected, then looks up the file path of the returned content
	 * URI in the MediaStore DATA column. It passes the request code on, so a CAMERA_REQUEST result
	 * is measured from the device position rather than from EXIF.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Stored before any check so that onConnected also learns of a cancelled capture.
		backFromCamera = resultCode;
		
		// A capture with no output target may hand back no URI, and a URI that no provider
		// answers gives no cursor: then there is no picture to add.
		if (resultCode == RESULT_OK && data != null && data.getData() != null) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = getApplicationContext().getContentResolver().query(
					selectedImage, filePathColumn, null, null, null);
			if (cursor == null)
				return;
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			selectedImageAbsolutePath = cursor.getString(columnIndex);
			cursor.close();
			
			if(checkImageLocation(requestCode))
				manageImage();
		}
	}
	
	/**
	 * Shows a dialog when the device has no camera. Otherwise it starts the capture only if some
	 * activity can handle it, and does nothing when none can. No output file is given, so the
	 * picture comes back only through the result intent.
	 */
	private void callCamera() {   
		Intent intent;
		Context context = getApplicationContext();

		// Get the package manager
	    PackageManager pm = context.getPackageManager();
	    // Check if camera is available
	    if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) == false) {
            DialogHelper.showDialog(
                    "no_title",
                    R.string.no_camera, this);
	    } else {
	    	intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (intent.resolveActivity(pm) != null) {
			    startActivityForResult(intent, CAMERA_REQUEST);
			}
	    }
	}
	
	/**
	 *  Method taking the original image selected by the user and:
	 * 	a) Save the image in full size as jpeg in the cache directory
	 * 	b) Resize the image to low resolution for the thumb and save it as jpeg
	 * 	c) Call async task to upload both images in background
	 * */
	protected void manageImage() {
		// Full resolution file
		String filenameFullRes = filename + "_fullres"+".jpg";
		// Low resolution file
		String filenameLowRes = filename + "_lowres"+".jpg";

		// Both files go to the app's cache directory under names built from filename, so a second
		// upload from the same screen reuses those names.
		File internalDirectory = getApplicationContext().getCacheDir();
		try {
			// Both bitmaps come from a decode sampled down toward 512 by 512 and turned upright.
			// The "full resolution" file is therefore not at the camera's pixel size.
			Bitmap bitmapToCache = createBitmapFromSource(selectedImageAbsolutePath);

			//Write the full size file
            File file = new File(internalDirectory, filenameFullRes);
			FileOutputStream fout = new FileOutputStream(file);
			bitmapToCache.compress(Bitmap.CompressFormat.JPEG, 80, fout);
			fout.close();
		
			// Create the low resolution bitmap for the list/grid view and
			// save it
			Bitmap lowResBitmap = createBitmapFromSource(selectedImageAbsolutePath);
			file = new File(internalDirectory, filenameLowRes);
			fout = new FileOutputStream(file);
			// 200 is a height in density-independent pixels; scaleDownBitmap converts it to real
			// pixels.
			lowResBitmap = scaleDownBitmap(lowResBitmap, 200, getApplicationContext());
			
			
			// The thumbnail is written at quality 50, against 80 for the larger file.
			lowResBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fout);
			fout.close();
			
			// Save both images in the server 
			addPhotoToServer(
					new File(internalDirectory, filenameFullRes),
					new File(internalDirectory, filenameLowRes));
			
			// The upload task reads the written files, not these bitmaps, so recycling them once
			// the task has started does not touch the upload.
			bitmapToCache.recycle();
			lowResBitmap.recycle();

		} catch (Exception e) {
			// Any failure while decoding or writing is only logged. Nothing is uploaded and the
			// selection stays as it was.
			e.printStackTrace();
		}
	}
	
	/**
	 * Method that checks if the selected image was taken close to the point
	 * of interest. For gallery images we get the location from EXIF data 
	 * */
	private boolean checkImageLocation(int requestCode) {

		// Starts true, so the photo passes unless one of the checks below sets it false.
		boolean result = true;
	
		// Get the POI location 
		Location poiLocation = new Location("POI_LOCATION");
		// The enclave position comes from poisLat and poisLon, which onCreate read from the
		// Enclave.
		poiLocation.setLatitude(poisLat);
		poiLocation.setLongitude(poisLon);
		
		// Get the photo location 
		try {
			// If the source is the gallery use the EXIF data, 
			// otherwise keep the current location 
			if (requestCode == GALLERY_PICKER) {
				ExifInterface exif = new ExifInterface(selectedImageAbsolutePath);
				// When this yields null, the branch below shows the dialog that still lets the
				// user upload.
				currentLocation = new ExifGeoLocation(exif).getLocation();
			} else {
				// Otherwise get location from the saved preferences 
				if (currentLocation == null) {
					currentLocation = new Location("CURRENT_LOCATION");
					// The stored coordinates default to 0 when the keys are absent.
					currentLocation.setLatitude(preferences.getFloat("currentLat",0));
					currentLocation.setLongitude(preferences.getFloat("currentLon",0));
				}
			}

			// Get distance between user location and current enclave
			if (currentLocation != null) {
				float meters = currentLocation.distanceTo(poiLocation);
				String totalDistance; 
				// Example: 2500 metres becomes Math.round(2.5) = 3, shown as 3 km, while 750.5
				// metres is shown as 750.5 metros. Exactly 1000 metres reads 1 km yet still
				// passes, because only a distance above POINT_RADIUS fails.
				if(meters >= 1000) 
					totalDistance = String.valueOf(Math.round(meters / 1000)) + " km";
				else
					totalDistance = meters + " metros";
				// If the photo was taken more than POINT_RADIUS away from the
				// enclave, warn the user and do not upload it

				if (meters > POINT_RADIUS) {
					String message; 
					if(requestCode == GALLERY_PICKER)
						message = getResources().getString(R.string.distance_longer_than_max_radius_gallery);
					else 
						message = getResources().getString(R.string.distance_longer_than_max_radius_camera);
					// This dialog has only a close button, so a photo that is too far away can't
					// be uploaded from here.
					showDialog(false, getResources().getString(R.string.update_file),
							String.format(message, poisName, cityName, totalDistance));
					result = false;
				}
			} else { // Otherwise warn the user about no location info
				// With no position at all, the dialog also offers accept, which calls manageImage
				// directly and skips the distance rule.
				showDialog(true, getResources().getString(R.string.update_file),
						String.format(getResources().getString(R.string.no_geolocation_data_available_in_image), poisName, cityName));
				result = false;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Builds an alert whose close button unmarks the cell and restores the normal action bar. When
	 * accept is true, it adds a second button that goes ahead with the upload.
	 */
	private void showDialog(boolean accept, String title, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				this);

		// set title
		alertDialogBuilder.setTitle(title);

		// set dialog message
		alertDialogBuilder
				.setMessage(message)
				.setNegativeButton(R.string.bt_close,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								
								dialog.cancel();
								selected = false;
								setDoneBar(selected, 10000);
							}
						});
		if(accept){
			alertDialogBuilder
				.setPositiveButton(R.string.bt_accept,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						manageImage();
					}
				});
		}

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// show it
		alertDialog.show();
	}
	
	/**
	 * Method that makes and returns a rotated bitmap
	 * according to photo's orientation. (0,90,180 or 270 degrees)
	 * 
	 * @param fileName path of the image to add to the server.
	 */
	private Bitmap createBitmapFromSource(String fileName) throws IOException {

		// The EXIF orientation tag, read with normal as its default, becomes a rotation in
		// degrees. Any value other than the three rotations, including mirrored ones, leaves the
		// rotation at 0.
		int rotation = 0;

		// The source image file.
		File newBitmapFile = new File(fileName);

		// Get the exif of the original file. More tags like Ratio, WhiteBalance,
		// etc., can be retrieved as desired.
		ExifInterface imgParams = new ExifInterface(fileName);
		
		// Check for photo orientation
		int orientation = imgParams.getAttributeInt(
				ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);

		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		}
		
		Matrix matrix = new Matrix();
		matrix.postRotate(rotation);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// Rotate by modifying matrix
		Bitmap bmp = decodeSampleImage(newBitmapFile, 512, 512);
		// Rotating by 90 or 270 degrees swaps width and height, so the returned bitmap stands
		// upright. With rotation 0 the matrix is the identity.
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), matrix, true);
	}
	
	/**
	 * Writes a local row for the uploaded image and completes the arguments for the edit screen.
	 * The new id is the largest stored image id plus one, and the user record for userId supplies
	 * slot 10. The caption is stored empty, slot 0 becomes setUserImageData and slot 9 becomes the
	 * new id.
	 */
	private void saveInDataBase() {
		// Get the last inserted ID to use to the new row insertion
		db = new DataBaseHandler(this);
		int lastImageId = db.getMaxImageID();
		// Increase the id by one
		int id = lastImageId + 1;
		
		// Get user info 
		User user = db.getUser(userId);
		Log.i("CLICK", "userId: " + userId);
		Log.i("CLICK", "fbid: " + user.getFacebookId());
		
		arguments[0] = "setUserImageData";
		arguments[9] = String.valueOf(id);
		arguments[10] = user.getFacebookId();

		// Save it in the local DB
		db.addImage(new UserImage(id,
				arguments[1],
				"",
				arguments[3],
				arguments[4],
				userId,
				arguments[6],
				arguments[7], 
				arguments[10]));

		// The handler is opened and closed within this one call.
		db.close();
		
	}
	
	/**
	 * Add photo in the server.
	 * 
	 */
	protected void addPhotoToServer(File file1, File file2) {
		// When isNetworkAvailable reports no network, the files stay in the cache directory, the
		// cell stays marked and a dialog says nothing was sent.
		boolean connected = isNetworkAvailable();
		// If network is available
		if(connected){
			UploadTask ut = new UploadTask();
			ut.execute(file1,file2);
		}else{
			DialogHelper.showDialog(
	                  "no_title",
	                  R.string.not_connected, this);
		}
		
	}

	
	/**
	 * Method to create a scale down version (height) of a Bitamp object 
	 * */
	public static Bitmap scaleDownBitmap(Bitmap photo, int newHeight, Context context) {

	    // Example: newHeight 200 on a screen with density 2.0 gives h = 400. A 1000 by 750 photo
	    // then gives w = 400 × 1000 / 750 = 533.3, cut to 533, which keeps the aspect ratio.
	    final float densityMultiplier = context.getResources().getDisplayMetrics().density;        

	    int h = (int) (newHeight * densityMultiplier);
	    int w = (int) (h * photo.getWidth()/((double) photo.getHeight()));

	    return Bitmap.createScaledBitmap(photo, w, h, true);
	}
	
	/**
	 * Method to scale down a bitmap by a required height and width 
	 * */
	public static Bitmap decodeSampleImage(File f,int width, int height){
		// Returns null when the file can't be opened or decoded, and only logs the error.
		Bitmap bmp = null;
		try{
			System.gc();
			BitmapFactory.Options bfo = new BitmapFactory.Options();
			// The first pass reads only the image size, without allocating pixels.
			bfo.inJustDecodeBounds = true;
			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in,null,bfo);
			in.close();
			int scale = 1;
			 // Calculate inSampleSize
		     // decode with inSampleSize

			while((bfo.outWidth/scale/2>=width  &&  bfo.outHeight/scale/2>=height)) {
				scale*=2;
		       }
			BitmapFactory.Options bfo2 = new BitmapFactory.Options();
			// A fresh Options object is used for the real decode so that inJustDecodeBounds is
			// off.
			bfo2.inSampleSize = scale;
			in = new FileInputStream(f);
			bmp = BitmapFactory.decodeStream(in, null,bfo2);
			in.close();
		}catch(Exception e){
			Log.d("BITMAP",e.getMessage());
		}
		return bmp;
	}
	
	
	/**
	 * Uploads the given file to the server as multipart form data
	 * and logs the server response. True when the server took it.
	 * */
	private boolean postFile(File file) {
		try {  
		    // A new client is built for each call, and the file is sent as one multipart part
		    // named file.
		    HttpClient httpClient = new DefaultHttpClient();  
		    HttpPost httpPost = new HttpPost("http://www.heritage-network.example/apps/sefarad/UploadToServer.php");  
		  
		    FileBody fileBody = new FileBody(file);  
		    MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);  
		    reqEntity.addPart("file", fileBody);  
		    httpPost.setEntity(reqEntity);  
		  
		    HttpResponse response = httpClient.execute(httpPost);  
		    HttpEntity resEntity = response.getEntity();  
		    if (resEntity != null) {  
		        String responseStr = EntityUtils.toString(resEntity).trim();  
		        Log.v("CLICK", "Response: " +  responseStr);  
		    }  
		    // Only status 200 counts as accepted. Any response body is read and logged before the
		    // status is checked.
		    return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
		} catch (NullPointerException e){
			e.printStackTrace();
		} catch (Exception e) {  
		  e.printStackTrace();  
		}  
		// Any exception, including a failed connection, ends here and returns false.
		return false;
	}  
	  

	/**
	 * Uploads the full and low resolution files in that order. Back on the UI thread, it either
	 * reports the failure or records the image and opens the edit screen.
	 */
	private class UploadTask extends AsyncTask<File, Integer, String> {
		
		@Override
		protected void onPreExecute() {
			 // Locks the screen orientation while the progress dialog shows. Both paths in
			 // onPostExecute unlock it again.
			 setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			progressDialog = ProgressDialog.show(UserCameraRollActivity.this, null,
					getResources().getString(R.string.uploading_image), true);

		}
		
		@Override
	    protected String doInBackground(File... file) {

	    	String responseString = null;

	        // uploading; no response string when either file failed
	        if (postFile(file[0]) && postFile(file[1]))
	        	responseString = "OK";

	        return responseString;
	    }
		
		@Override
	    protected void onProgressUpdate(Integer... progress) {
		}
		
	    @Override
	    protected void onPostExecute(String result) {
	        
	    	// A failed upload is neither stored nor edited: the user stays on the photos
	    	if (result == null) {
	    		if(progressDialog != null) progressDialog.dismiss();
	    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	    		DialogHelper.showDialog("no_title", R.string.not_connected, UserCameraRollActivity.this);
	    		return;
	    	}
	    	// Save it in the local DB
			saveInDataBase();
			
			if(progressDialog != null) progressDialog.dismiss();
	    	
	    	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

			// saveInDataBase has already changed slots 0, 9 and 10, so the edit screen receives
			// those values. finish then removes the grid from the back stack.
			Intent intent = new Intent(UserCameraRollActivity.this, UserImageEditActivity.class);
			
			// Pass all the needed arguments 
			intent.putExtra("arguments", arguments);	        
	        intent.putExtra("enclave", enclaveInfo);
	        intent.putExtra("cityName", cityName);
			startActivity(intent);			
			finish();
	    }

	}
	
	
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
         
         // Runs again after each invalidateOptionsMenu call in setDoneBar, so the add photo item
         // follows the selected flag.
         getMenuInflater().inflate(R.menu.camera_roll_add_photo_menu, menu);
         // Hide the menu while in "selected" mode
         MenuItem addPhotoItem = menu.findItem(R.id.add_photo);
         addPhotoItem.setVisible(!selected);
        
         return super.onCreateOptionsMenu(menu);
	 }
	
	    
    /**
	 * Handles a click on a menu option in the action bar
	 * 
	 * @param menuItem
	 *            The menu item that was clicked
	 * @return The result of the superclass handling
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
        int menuItemId = menuItem.getItemId();

        // In both cases the item is still passed to the superclass afterwards.
        switch (menuItemId) {
	        // Back button
	        case android.R.id.home:
				onBackPressed();
				break;
	        case R.id.add_photo:
	            callCamera();
	            break;
        }
        
		return super.onOptionsItemSelected(menuItem);
	  }
	
	
	 /**
	 * List all the directories in the given path 
	 * */
    private static ArrayList<String> getAllDirectoriesFromSDCard(String path){
		ArrayList<String> absolutePathOfDirectoriesList = new ArrayList<String>();
		File targetPath = new File( path );
		File[] directory = targetPath.listFiles();
		// No list when the folder is missing or cannot be read
		if (directory == null)
			return absolutePathOfDirectoriesList;
		for(File f : directory){

			// Only one level deep: nested subfolders are neither listed nor scanned.
			if(f.isDirectory())
			{
			      absolutePathOfDirectoriesList.add(f.getAbsolutePath());
			}
		}
	    return absolutePathOfDirectoriesList;
    }
	
	/**
	 * List the non-empty jpg images of each directory, 
	 * sorted by date in descending order 
	 * */
    private static ArrayList<String> getAllImagesFromDirectory(ArrayList<String> directoriesList){
    	ArrayList<String> absolutePathOfImagesList = new ArrayList<String>();
    	for(int i = 0; i < directoriesList.size(); i++){
    		
    		System.out.println(directoriesList.get(i));
			File directory = new File(directoriesList.get(i));
			File[] files = directory.listFiles();
			if (files == null)
				continue;
			
			// Sorted newest first within each folder only. The full list is never re-sorted, so it
			// stays grouped by folder in listFiles order.
			Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
			
			for (File file : files){
			    if (file.length() > 0) {
			    	// A substring test, so it is case-sensitive: a name ending in .JPG is left
			    	// out, while any path containing .jpg anywhere is kept.
			    	if(file.getAbsolutePath().contains(".jpg")) {
				    	absolutePathOfImagesList.add(file.getAbsolutePath());
			    	}
			    }
			}
			
    	}
    
    	return absolutePathOfImagesList;
    }
    
    /**
     * Maps an adapter position to a child index of the grid. Visible positions run from the first
     * visible one up to that position plus the child count minus one. A position outside that
     * range is returned unchanged.
     */
    private int getViewByPosition(int pos, GridView gridView) {
        final int firstListItemPosition = gridView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + gridView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return pos;
        } else {
            return pos - firstListItemPosition;
        }
    }
    
    /**
	 * When the location client is connected, turn the periodic updates off
	 * if coming back from the camera with a result, otherwise turn them on.
	 */
	@Override
	public void onConnected(Bundle bundle) {
		// backFromCamera holds the result code of the last onActivityResult. A successful capture
		// stops the periodic location updates, while anything else, including no result yet,
		// starts them.
		if (backFromCamera == RESULT_OK) {
			// Reset the boolean flag and turn off updates
			editor.putBoolean(
					"es.ixlefen.sefarad.location.KEY_UPDATES_REQUESTED", false)
					.commit();
			stopPeriodicUpdates();
		} else {
			// Reset the boolean flag and start update
			editor.putBoolean(
					"es.ixlefen.sefarad.location.KEY_UPDATES_REQUESTED", true)
					.commit();
			startPeriodicUpdates();
		}
		
		// The superclass handler runs only after the updates have been switched.
		super.onConnected(bundle);
	}
	
	/**
	 * Provides a simple way for an Activity to detect when the user presses the
	 * "Back" button on the device.
	 */
	@Override
	public void onBackPressed() {
		// Reset the boolean flag and turn off updates
		editor.putBoolean(
			"es.ixlefen.sefarad.location.KEY_UPDATES_REQUESTED", false)
			.commit();
		// Updates stop before leaving, whatever onConnected last chose.
		stopPeriodicUpdates();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		super.onBackPressed();
        finish();
         
	}
	
	@Override
	public void onStart() {
		/*
		 * Connect the client if services are not connected
		 */
		if (!servicesConnected()) {
			// The client connects only when servicesConnected reports false, both here and in
			// onResume.
			locationClient.connect();
		}
		
		super.onStart();
	}
	
	/**
	 * Connect the location client if services are not connected.
	 */
	@Override
	public void onResume() {
		if (!servicesConnected()) {
			locationClient.connect();
		}

		super.onResume();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Dismiss dialog if to prevent it to leak window if the user exit 
		// the message screen without the dialog dismissed.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the field makes the null check in onPostExecute skip a second dismiss.
			progressDialog = null;
		}
	}

}
