package es.ixlefen.sefarad.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.ixlefen.sefarad.MainActivity;
import es.ixlefen.sefarad.R;
import es.ixlefen.sefarad.db.UserImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for list user images.
 *
 */
public class UserImageAdapter extends ArrayAdapter<UserImage> {
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	Context context; 
	int layoutResourceId; 
	String baseURL;
	String resolution;
	ArrayList<UserImage> data = new ArrayList<UserImage>();
	int[] color = {R.color.deep_green, R.color.orange, R.color.green, R.color.grey, R.color.blue};
	boolean isNetworkAvailable;
	
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .build();
    
	/**
	 * context must be an Activity, because getView casts it to inflate rows.
	 */
	public UserImageAdapter(Context context, int layoutResourceId, ArrayList<UserImage> data, String resolution, String baseURL, boolean isNetworkAvailable) { 
		super(context, layoutResourceId, data); 
		this.layoutResourceId = layoutResourceId; 
		this.context = context;
		this.data = data; 
		this.baseURL = baseURL;
		this.resolution = resolution;
		this.isNetworkAvailable = isNetworkAvailable;
	}
		 
	@Override 
	public View getView(int position, View convertView, ViewGroup parent) {  
		
		UserImage picture = data.get(position);
		View row = convertView;   
		ImageHolder holder = null;
		Bitmap bm;
		
		if(row == null) {   
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();  
			row = inflater.inflate(layoutResourceId, parent, false);   
			
			holder = new ImageHolder(); 
			
			holder.title = (TextView) row.findViewById(R.id.text);
			holder.image = (ImageView) row.findViewById(R.id.picture);  
			
			row.setTag(holder);  

		}  else { 
			holder = (ImageHolder) row.getTag();  
			}  
		
		// Get image url
		String cityId = picture._cityId;
        String poiId = picture._poiId;
    	String userId =String.valueOf(picture._userId);
    	String timestamp = picture._timestamp;
    	// With city "3", poi "15", user 42, timestamp "99" and resolution "_m", the name is
    	// "3_15_42_99_m.jpg" and the URI is baseURL + "3/15/3_15_42_99_m.jpg".
    	String tmp_thumb = cityId + "_" + poiId + "_" + userId + "_" + timestamp + resolution + ".jpg";
        String imageUri = baseURL + cityId + "/" + poiId + "/" + tmp_thumb;

		// Get image file from disc cache
		File imageFile;
		File file = imageLoader.getDiscCache().get(imageUri);
               
        // If the image file exists in the disc cache, with or without
        // network available, we set image from cache (faster)
        if ((!isNetworkAvailable && file.exists()) ||
        	(isNetworkAvailable && file.exists())) {
        	Log.i("ImageLoader", tmp_thumb + ": Hay imagen en la caché");
        	imageFile = DiscCacheUtil.findInCache(imageUri, imageLoader.getDiscCache());
        	// The false flag asks setImageFromCache for the non-list variant.
        	bm = MainActivity.setImageFromCache(context, false, imageFile.getAbsolutePath());
        	// A download still pending for the picture this recycled row showed before must not
        	// overwrite this one.
        	imageLoader.cancelDisplayTask(holder.image);
        	holder.image.setImageBitmap(bm);
        } 
        
        // If is network available and there is no image in cache, we load 
        // normally with ImageLoader from the internet
        if(isNetworkAvailable && !file.exists()){
        	Log.i("ImageLoader", tmp_thumb + ": No cache. Buscamos en el servidor");
        	imageLoader.displayImage(imageUri, holder.image, options);
        } else if(!file.exists()){
        	// Offline with nothing cached: no picture, rather than the one that the recycled row
        	// showed before.
        	holder.image.setImageDrawable(null);
        }
        
      	holder.title.setText(Html.fromHtml(picture._name + "<br/>" + picture._caption));
      	// The caption background color depends only on the row position.
      	holder.title.setBackgroundColor(getColor(position));
      	
		return row; 
	} 
	
	/**
	 * Picks the largest i in 1..4 that divides position. Position 0 gives 4, 1 gives 1, 6 gives 3
	 * and 12 gives 4, so the index is always 1..4.
	 */
	public int getColor(int position){
		int result = 0;
		for ( int i=1 ; i<color.length ; i++ ) {
	    	if(position%i == 0){
	    		result = i;
	    	}
	    }
		
		return context.getResources().getColor(color[result]);
	}
	
	/**
	 * Null or blank input is returned unchanged. chars must be at least 3, or the insert position
	 * is negative and insert throws.
	 */
	public static String trimString(String in, int chars, boolean fullWords){
		String text = in;
		if (in == null || in.trim().isEmpty()) {
			return text;
		}
		
		if(fullWords == false) {	
			int start = 0;
			StringBuffer buff = new StringBuffer(text);
			// For "Hello world" with chars 8, the cut is at 5 and the result is "Hello...", 8
			// characters in all.
			start = chars - 3;
			// Text that fits in chars stays whole.
			if(buff.length() > chars)
				text = buff.insert(start, "...").substring(0, start + 3);
		}else{
			int start = 0;
			StringBuffer buff = new StringBuffer(text);
			start = chars - 3;
			if(buff.length() > chars){		
				// Look for the first space after the cut position
				int spacePosition = buff.indexOf(" ", start);
				if(spacePosition < 0){
					// No space left: cut at the requested length
					text = buff.insert(start, "...").substring(0, start + 3);
				}else{
					text = buff.insert(spacePosition, "...").substring(0, spacePosition + 3);
				}
			}
		
		}		
		return text;
	}
		 
	static class ImageHolder {   
		public ImageView image;  
		public TextView title;
	}
}
