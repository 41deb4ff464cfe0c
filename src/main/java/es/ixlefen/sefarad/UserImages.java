/*
 * Fragment that shows the signed-in user's images from the local database in a grid. onCreateView
 * loads the images for the stored user id and binds any it finds to a UserImageAdapter, using the
 * low-resolution file suffix and the current network state. Tapping a cell packs that image's
 * fields into a string array and opens UserImageEditActivity with it. With no images it shows the
 * activity's no-results text instead.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import es.ixlefen.sefarad.adapter.UserImageAdapter;
import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.UserImage;

import java.util.ArrayList;

public class UserImages extends Fragment {
	
	public int userId;
	private DataBaseHandler db;
	
	private ArrayList<UserImage> imageArray;
	private UserImageAdapter imageAdapter;
	private GridView userImagesGrid;
	
	private boolean pauseOnScroll = true;
	private boolean pauseOnFling = true;
	
	protected PauseOnScrollListener listener;
	
	public UserImages(){
		this.imageArray = new ArrayList<UserImage>();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.user_images, container, false);
		
		db = new DataBaseHandler(getActivity());
		
		userId = MainActivity.retrieveUserId();
		
		// The grid and its listeners are set up only when this query returns at least one image.
		ArrayList<UserImage> userImages = db.getAllImagesFromUser(userId);
		// Copy the user's images into the adapter array
		for (UserImage image : userImages) {
			imageArray.add(image);
		}
		
		/*** Check array */
		if (imageArray.size() > 0) {
	    	userImagesGrid = (GridView) view.findViewById(R.id.gridview);
	    	imageAdapter = new UserImageAdapter(getActivity(), R.layout.grid_item_user_image,
	    			imageArray, "_lowres", "http://www.heritage-network.example/apps/sefarad/user_images/",
	    			((MainActivity) getActivity()).isNetworkAvailable());
	    	userImagesGrid.setAdapter(imageAdapter);
	    	userImagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	    			
	    			/*** Set arguments array to update comment */
	    			String[] arguments = {"updateUserImageCaption",
							imageArray.get(position).getName(), //file
							imageArray.get(position).getCaption(), //caption
							imageArray.get(position).getCityId(), //city_id
							imageArray.get(position).getPoiId(), //pois_id
							String.valueOf(imageArray.get(position).getUserId()), //user_id
							imageArray.get(position).getFilename(), //filename
							imageArray.get(position).getTimestamp(), //timestamp
							"http://www.heritage-network.example/rasgo/functions/consulta.php", //url
							String.valueOf(imageArray.get(position).getID()), //image id
							imageArray.get(position).getFacebookId() //facebook id
	    					};
	    			Intent newActivity = new Intent(getActivity(), UserImageEditActivity.class);
	    			newActivity.putExtra("arguments", arguments);
	    			startActivity(newActivity);
	    			
	    		}
	    	});
	    	// Pauses image loading while the grid scrolls and while it flings, since both flags
	    	// are true.
	    	listener = new PauseOnScrollListener(ImageLoader.getInstance(), pauseOnScroll, pauseOnFling);
	    	userImagesGrid.setOnScrollListener(listener);
		} else {
			setNoResultsMessage(true);
		}
		
		return view;
	}
	
	/**
	 * Looks up the no-results view in the hosting activity's layout. If found, it is shown in the
	 * thin typeface for true and hidden for false; if not found, nothing happens.
	 */
	private void setNoResultsMessage(boolean no_results) {
		TextView no_view = (TextView) getActivity().findViewById(R.id.no_results);
		if (no_view != null && no_results) {
			no_view.setTypeface(MainActivity.thin);
		    no_view.setVisibility(View.VISIBLE);
		} else if (no_view != null)
			no_view.setVisibility(View.GONE);
	}

}
