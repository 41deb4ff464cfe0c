/*
 * Shows local image paths as square cells in a grid, 3 per row in portrait and 5 in landscape,
 * each loaded through ImageLoader from the file path. The caller can set itemSelected to mark one
 * picture: when it is non-null, each bound cell shows or hides its highlight overlay. The context
 * must be an Activity, since getView casts it to reach the window manager and the inflater.
 */
package es.ixlefen.sefarad.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import es.ixlefen.sefarad.R;

import java.util.ArrayList;

public class UserCameraRollAdapter extends ArrayAdapter<String> {

	Context context; 
	private int layoutResourceId; 
	private ArrayList<String> data = new ArrayList<String>();
    /**
     * It is compared with == against the path stored as the image tag, so the caller must assign
     * the same String instance taken from the data list; while it is null, highlight visibility is
     * left as it was.
     */
    public Object itemSelected = null;
    
    /**
     * resetViewBeforeLoading clears a recycled cell's old picture while the new one loads, and
     * EXACTLY scales to the cell size.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new FadeInBitmapDisplayer(10))
	.imageScaleType(ImageScaleType.EXACTLY) 
	.cacheInMemory(true) // Load to memory
	.cacheOnDisc(true) // Cache to disc
	.considerExifParams(true) // Respect EXIF orientation
	.resetViewBeforeLoading() //Reset previous images in view
	.build();

    ImageLoader imageLoader = ImageLoader.getInstance();
     
	
	public UserCameraRollAdapter(Context context, int layoutResourceId, ArrayList<String> data) { 
	super(context, layoutResourceId, data); 
	this.layoutResourceId = layoutResourceId; 
	this.context = context;
	this.data = data; 
	}
		 
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {  
		View row = convertView;   
		ImageHolder holder = null;
		Boolean portraitOrientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; //Check orientation
		int columns;
		
		if (portraitOrientation)
			columns = 3; //Number of pictures in portrait
		else
			columns = 5; //Number of pictures in landscape
		
		//Get screen params on orientation change 
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);	
		// Cell side is width divided by columns, e.g. 1080 px in portrait gives 360 px and 1920 px
		// in landscape gives 384 px.
		int width = dm.widthPixels;
		
		if(row == null) {   
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();  
			row = inflater.inflate(layoutResourceId, parent, false);   
			holder = new ImageHolder(); 
			
			// Set effect for select image
	    	holder.highlight = (TextView) row.findViewById(R.id.highlight);
	    	// Sizes are applied only when a cell is inflated; a recycled cell keeps the size it
	    	// was created with.
	    	holder.highlight.getLayoutParams().width = width/columns;
	    	holder.highlight.getLayoutParams().height = width/columns;
	    	
			holder.image = (ImageView) row.findViewById(R.id.picture);  
			holder.image.getLayoutParams().width = width/columns;
			holder.image.getLayoutParams().height = width/columns;
			
			row.setTag(holder);  

		}  else { 
			holder = (ImageHolder) row.getTag();  
			}  

		imageLoader.displayImage("file:///"+data.get(position), holder.image, options);
		// The tag is reset on every bind, so the selection check compares against this position's
		// path, not the recycled one's.
		holder.image.setTag(data.get(position));
      
	    // Some image have been selected/unselected
	    if(itemSelected != null){
	    	// The image have been selected
	    	if(holder.image.getTag() == itemSelected)
	    		holder.highlight.setVisibility(View.VISIBLE);
	    	else
	    		holder.highlight.setVisibility(View.GONE);
	    }

		return row; 
	} 
		 
	static class ImageHolder {   
		public ImageView image;  
		public TextView highlight;
	}
}
