/*
 * Shows one of the user's own uploaded images at full size and lets the user change its caption or
 * delete it. onCreate reads the image fields from the intent's argument array and builds the
 * full-resolution file name from them. It loads the picture from the image loader's disk cache, or
 * from the server when online and not cached. The custom done button and the keyboard's done
 * action both run doUpdate, which saves the caption locally and passes the whole array to
 * SetUserImageDataTask for syncing. The delete menu item opens a confirmation dialog before
 * doDelete removes the row and moves to another screen.
 */
package es.ixlefen.sefarad;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.social.SetUserImageDataTask;

import java.io.File;

/**
 * Edits the caption of one of the user's own images, or deletes it. Expects an "arguments" string
 * array laid out as UserImages builds it: index 2 caption, 3 city id, 4 poi id, 5 user id, 7
 * timestamp, 9 image id. An optional "enclave" extra, with its "cityName", decides where delete
 * returns.
 */
public class UserImageEditActivity extends MainActivity {
	
	private ImageView imageDetail;
	private TextView text;
	private EditText caption;
	
	private String timestamp;
	private String cityId, userId, poiId, cityName;
	private DataBaseHandler db;
	
	private String[] arguments;
	/**
	 * Full-resolution file name built in onCreate as cityId_poiId_userId_timestamp_fullres.jpg;
	 * for city 4, poi 12, user 7 and timestamp 99 it is 4_12_7_99_fullres.jpg.
	 */
	private String tmp_thumb;
	
	/**
	 * Set to true the first time the caption field gains focus; doUpdate shows the confirmation
	 * toast only when it is true, so pressing done without touching the field saves without a
	 * toast.
	 */
	private boolean updated = false;
	
	/**
	 * Point data from the "enclave" extra; it is null when the screen is opened from the user's
	 * image grid, and that makes doDelete return to the user area instead of the point detail.
	 */
	protected Enclave enclaveInfo;
	
	@Override
	public void onCreate(Bundle savedInstanceState){	
		
		/*** Call original then our subclass */
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_image_edit);

		imageDetail = (ImageView) findViewById(R.id.imageView);
		caption = (EditText) findViewById(R.id.caption);
		text = (TextView) findViewById(R.id.hint);
		
		/*** Get image parameters received from object */
		Intent intent = getIntent();
		enclaveInfo = (Enclave) intent.getSerializableExtra("enclave");
		arguments = intent.getStringArrayExtra("arguments");
		
		cityName = intent.getStringExtra("cityName");
		// The indexes follow the layout the image grid builds, so a missing "arguments" extra or a
		// shorter array fails here.
		cityId = arguments[3];
		poiId = arguments[4];
		
		userId = arguments[5];
		timestamp = arguments[7];
		
		tmp_thumb = cityId + "_" + poiId + "_" + userId + "_" + timestamp + "_fullres" + ".jpg";
		
		/*** Set custom title bar */
		getActionBar().setTitle(R.string.your_image);
		
		/*** Set done button */
		setDoneBar(true);
		
		/*** Remove drawer menu */
		setDrawerMenu(true);
		// Collapses the navigation drawer to zero width and drops the drawer toggle, so this
		// screen has no usable side menu.
		ListView drawerList = (ListView) findViewById(R.id.drawer_list);
	    DrawerLayout.LayoutParams params = (DrawerLayout.LayoutParams) drawerList.getLayoutParams();
	    params.width = 0;
	    drawerList.setLayoutParams(params);
	    mDrawerToggle = null;
		
		/*** Load image */
		String imageUri = "http://www.heritage-network.example/apps/sefarad/user_images/" + cityId + "/" + poiId + "/" + tmp_thumb;
		// The disk cache maps the URL to a File whether or not the image was downloaded; exists()
		// below tells whether it is really stored.
		File cachedImage = imageLoader.getDiscCache().get(imageUri);
		// Si el archivo está en la caché, haya red o no
		if ((!isNetworkAvailable() && cachedImage.exists()) || (isNetworkAvailable() && cachedImage.exists())) {
			Log.i("ImageLoader", tmp_thumb + ": Hay imagen en la caché");
			// Decodes the cached file's path straight into a bitmap through MainActivity's helper
			// instead of going through the loader's display call.
			Bitmap bitmap = MainActivity.setImageFromCache(this, true, DiscCacheUtil.findInCache(imageUri,
					imageLoader.getDiscCache()).getAbsolutePath());
			imageDetail.setImageBitmap(bitmap);
		}
		// Si hay red pero no tenemos el archivo en la caché, lo buscamos en el servidor
		if (isNetworkAvailable() && !cachedImage.exists()) {
			Log.i("ImageLoader", tmp_thumb + ": No cache. Buscamos en el servidor");
			imageLoader.displayImage(imageUri, imageDetail);
		}
	     
	    /*** Set description */
	    String text_hint = getResources().getString(R.string.modify_image_description);
	     
	    // An empty caption switches the hint from the modify wording to the add wording.
	    if (arguments[2].equals("")) //arguments[2] caption
	    	text_hint = getResources().getString(R.string.add_image_description);
	    
        text.setText(text_hint);
	    
	    caption.setSingleLine(false);
	    caption.setText(arguments[2]);
	    // Returning false leaves the editor's default handling of the done action in place after
	    // doUpdate has run.
	    caption.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        if(actionId==EditorInfo.IME_ACTION_DONE){
		           doUpdate();
		        }
		        return false;
			}
		});
	    // The hint shows only while the field is unfocused, and the first focus marks the caption
	    // as edited even if the text never changes.
	    caption.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
		        	updated = true;
		        	text.setVisibility(View.GONE);
		        } else
		        	text.setVisibility(View.VISIBLE);
			}
		});

	}
	
	/*
	 * Method to set custom done&cancel bar.
	 */
	protected void setDoneBar(Boolean on) {
		// With on true, the action bar content is replaced by a done/cancel view whose cancel
		// button is hidden, so done (running doUpdate) is the only action there. With false, title
		// and home are restored, and invalidateOptionsMenu makes onCreateOptionsMenu run again for
		// the new bar.
		ActionBar actionbar = getActionBar();
		if (on) {
			LayoutInflater inflator = (LayoutInflater) getActionBar().getThemedContext()
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View customNav = inflator.inflate(R.layout.actionbar_custom_view_done_cancel, null);
			customNav.findViewById(R.id.actionbar_cancel).setVisibility(View.INVISIBLE);
			customNav.findViewById(R.id.actionbar_done).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
	
					// Push done
					doUpdate();
	
				}
			});
			// The mask limits the change to the custom, home and title flags: custom is turned on,
			// and home and title are turned off.
			actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
			actionbar.setCustomView(customNav, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
		} else {
			actionbar.setDisplayShowCustomEnabled(false);
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setDisplayShowHomeEnabled(true);
		}
		invalidateOptionsMenu();
	}
	
	/***
	 * Realiza el borrado de la imagen cuando se pulsa el botón
	 */
	private void doDelete() {

		// Deletes the local row by the image id at index 9, then opens the point detail with its
		// city and point ids when point data exists, otherwise the user area.
		Log.d("Image: ", "Deleting....." + arguments[9]);
		db = new DataBaseHandler(this);
		db.deleteImage(arguments[9]);
		
		Intent intent;
		if (enclaveInfo != null) {
			intent = new Intent(this,
				PoisDetailActivity.class);
			intent.putExtra("cityId", cityId);
			intent.putExtra("cityName", cityName);
			intent.putExtra("poisId", poiId);
			intent.putExtra("poisInfo", enclaveInfo);
			intent.putExtra("showCityMenu", true);
		} else {
			intent = new Intent(this,
					UserInteractionsActivity.class);
			// Marks the user area as active with section 3 in the static fields shared through
			// MainActivity before starting it.
			isUserAreaActive = true;
			userAreaSection = 3;
		}
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		// Closing this screen keeps Back on the destination from returning to the deleted image.
		finish();

	}
	
	/**
	 * Saves the caption locally by numeric image id, so Integer.parseInt throws if index 9 is not
	 * a number. It then starts the sync task with the full array and closes the screen.
	 */
	private void doUpdate() {
		
		String comment = caption.getText().toString();
		db = new DataBaseHandler(this);
		db.updateCaption(comment, Integer.parseInt(arguments[9]));
		arguments[2] = comment; //update comment in array for sync
		// Start the sync task
		SetUserImageDataTask task = new SetUserImageDataTask(this);
		task.execute(arguments);
		if (updated) {
			Toast toast = Toast.makeText(this, R.string.publish_validation_message, Toast.LENGTH_LONG);
			// Turns the toast text green by finding the platform message TextView inside the
			// default toast view.
			TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
			v.setTextColor(getResources().getColor(R.color.green));
			toast.show();
		}
		Intent intent = new Intent(this, PoisDetailActivity.class);
		intent.putExtra("cityId", cityId);
		intent.putExtra("cityName", cityName);
		intent.putExtra("poisId", poiId);
		intent.putExtra("poisInfo", enclaveInfo);
		intent.putExtra("showCityMenu", true);
		finish();
	}
	
	/**
	 * Close only dismisses the dialog; confirm runs doDelete.
	 */
	private void showConfirmDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.confirm).setMessage(R.string.confirm_delete_file)
				.setNegativeButton(R.string.bt_close, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
				doDelete();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.user_image_edit_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Respond to the action bar's Up/Home button
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			// The delete item only asks for confirmation, and the deletion itself happens in the
			// dialog's confirm handler.
			case R.id.delete:
				showConfirmDialog();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}

}
