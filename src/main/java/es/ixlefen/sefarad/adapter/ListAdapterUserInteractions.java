/*
 * Lists Enclave items for the user's area. Section entries become plain headers, and every other
 * entry becomes a row with a picture, an icon, the name, distance and status, nonzero counts of
 * favorites, check-ins and photos, and a background colour chosen by position. The picture URL
 * depends on the item's category length and image name. A disk-cached copy is decoded through
 * MainActivity.setImageFromCache, and otherwise the shared loader downloads it when online.
 * Callers set contentType, the base URL fields and isNetworkAvailable before rows are drawn. Each
 * getView call inflates a new row instead of reusing convertView.
 */
package es.ixlefen.sefarad.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.ixlefen.sefarad.MainActivity;
import es.ixlefen.sefarad.R;
import es.ixlefen.sefarad.db.Enclave;
import es.ixlefen.sefarad.db.SectionItem;

import java.io.File;
import java.util.ArrayList;

public class ListAdapterUserInteractions extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
    private ArrayList<Enclave> items;
    public int contentType;
    public Typeface thin;
    /**
     * Palette indexed by getColor; only indices 1 to 4 are ever chosen.
     */
    int[] color = { R.color.green, R.color.blue, R.color.orange, R.color.deep_green, R.color.grey };
    public String gatewayURL, baseURL, baseThumbsURL;
    public boolean isNetworkAvailable;
    private ImageLoader imageLoader;
    protected TextView people_here, people_favorites, people_photos;
    protected RelativeLayout texts;
    protected int total_checkins, total_favorites, total_photos;
    /**
     * Thumbnails are disk-cached, decoded as RGB_565 and downsampled by an integer factor to fit
     * the view.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .build();
	
	public ListAdapterUserInteractions(Context context, ArrayList<Enclave> items){
		
		this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance();
        inflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row id is the Enclave's _id.
		return items.get(i)._id;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		UserInteractionsViewHolder holder;
        Enclave item = (Enclave)getItem(position);
		
        View rowView = null;
        
        // Header
        if (item.isSection()) {
        	
            // The cast relies on isSection() being true only for SectionItem instances.
            SectionItem si = (SectionItem)item;
            rowView = inflater.inflate(R.layout.list_item_section_header, null);
            holder = new UserInteractionsViewHolder();
            // Header rows get their click listeners removed and long-click turned off.
            rowView.setOnClickListener(null);
		    rowView.setOnLongClickListener(null);
		    rowView.setLongClickable(false);		
            holder.name = (TextView) rowView.findViewById(R.id.list_item_section_text);
            holder.name.setText(si.get_name());
	    } else {
    	
    		holder = new UserInteractionsViewHolder();
	        // Inflating with the parent but attachToRoot false applies the list's layout params
	        // without adding the row yet.
	        rowView = inflater.inflate(R.layout.list_item_user_area, parent, false);
	   
	        holder.image = (ImageView) rowView.findViewById(R.id.picture);
	       	holder.icon = (ImageView) rowView.findViewById(R.id.icon);
	        holder.name = (TextView) rowView.findViewById(R.id.text);
	        holder.status = (TextView) rowView.findViewById(R.id.status);
	        holder.people_here = (TextView) rowView.findViewById(R.id.people_here);
	    	holder.people_favorites = (TextView) rowView.findViewById(R.id.people_favorites);
	    	holder.people_photos = (TextView) rowView.findViewById(R.id.people_photos);
	    	holder.texts = (RelativeLayout) rowView.findViewById(R.id.text_container);
	    	
	    	String tmp_thumb = "";  
		    String imageUri = "";
	    	
	    	// A two-character category marks a user tag row, whose image name must contain
	    	// "premise_": "premise_abc" gives tmp_thumb "abc" and the fixed establishments URL.
	    	if(item._category.length() == 2){
	    		// Tags del usuario
	    		if(!item._image.equals("")){
	    			tmp_thumb = item._image.split("premise_")[1].trim();	
	    			imageUri = "http://www.heritage-network.example/rasgo/images/stories/establecimientos/"+tmp_thumb+".jpg";	
	    		}	
	    	} else if(!item._image.equals("")){
	    		// Example: cityId "7" and image "7_thumb_x" give baseURL + "7" + baseThumbsURL +
	    		// "x.jpg"; the image must contain that delimiter or indexing [1] throws.
	    		tmp_thumb = item._image.split(item._cityId+"_thumb_")[1].trim();
		    	imageUri = baseURL + item._cityId + baseThumbsURL + tmp_thumb + ".jpg";
	    	}
	    	
	    	File cachedImage = imageLoader.getDiscCache().get(imageUri);
	        // Both alternatives require the cached file, so the network flag plays no part: any
	        // cached copy is decoded locally.
	        if((!isNetworkAvailable && cachedImage.exists()) ||
	        (isNetworkAvailable && cachedImage.exists())){
	        	
	        	Log.i("ImageLoader", tmp_thumb + ": Hay imagen en la caché");
	        	File imageFile = DiscCacheUtil.findInCache(imageUri, imageLoader.getDiscCache());
	        	
	        	Bitmap bitmap = MainActivity.setImageFromCache(context, true, imageFile.getAbsolutePath());
	        	holder.image.setImageBitmap(bitmap);	
	        }
	        
	        // Only an uncached image is fetched, and only when online; offline it keeps the
	        // layout's picture.
	        if(isNetworkAvailable && !cachedImage.exists()){
	        	Log.i("ImageLoader", tmp_thumb + ": No cache. Buscamos en el servidor");
	        	imageLoader.displayImage(imageUri, holder.image, options);
	        }
	        
	        int type;
	    	if(contentType == 2){
	    		type = 2;
	    	} else {
	    		type = 1;
	    	}
	    	
	        // Example tag "2_7_15": type, city id and item id joined by underscores.
	        holder.image.setTag(type+"_"+item._cityId+"_"+item._id);
	        
	        if(type == 2){
	        	// Type 2 rows show the check-in icon.
	        	holder.icon.setBackgroundResource(R.drawable.ic_check_in_white);
	        }
	    	
	    	holder.name.setText(Html.fromHtml(item._name));
            holder.status.setText(item._distance+" "+item._status);
            
            // Each count is shown only when present and not "0"; otherwise the counter keeps its
            // layout visibility.
            if(item._total_favorites != null &&
            !item._total_favorites.equals("0")){
            	holder.people_favorites.setText(item._total_favorites);
                holder.people_favorites.setVisibility(View.VISIBLE);
            }
            
            if(item._total_checkins != null &&
            !item._total_checkins.equals("0")){
            	holder.people_here.setText(item._total_checkins);
                holder.people_here.setVisibility(View.VISIBLE);
            }
            
            if(item._total_photos != null &&
            !item._total_photos.equals("0")){
            	holder.people_photos.setText(item._total_photos);
                holder.people_photos.setVisibility(View.VISIBLE);
            }
            
            // The row's background colour comes from getColor, so rows cycle through the palette
            // by position.
            holder.texts.setBackgroundColor(getColor(position));
        }
		
		return rowView;
	}
	
	/**
	 * Picks the largest i from 1 to 4 that divides position. Examples: position 5 gives 1 (blue),
	 * 6 gives 3 (deep_green), 8 and 0 give 4 (grey). Because every position is divisible by 1,
	 * index 0 (green) is never used.
	 */
	public int getColor(int position){
	
		int result = 0;
	
		for (int i = 1; i < color.length; i++) {
			if(position % i == 0)
				result = i;
		}
	
		return context.getResources().getColor(color[result]);
	}
	
		
	/**
	 * Created fresh for each row and never stored as the row's tag.
	 */
	static class UserInteractionsViewHolder {
		ImageView image;
		ImageView icon;
		TextView name;
		TextView status;
		TextView people_here;
		TextView people_favorites;
		TextView people_photos;
		RelativeLayout texts;
    }
}
