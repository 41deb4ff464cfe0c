package es.ixlefen.sefarad.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import es.ixlefen.sefarad.MainActivity;
import es.ixlefen.sefarad.R;
import es.ixlefen.sefarad.db.Ciudad;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Adapter that displays destinations either as a list or as a grid,
 * depending on the listDisplay flag.
 *
 */
public class ListGridAdapterDestinations extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Ciudad> items;
    private ImageLoader imageLoader;
    public Typeface thin;
    public String baseURL;
    public int view_item;
    public boolean isNetworkAvailable;
    public boolean listDisplay;
    
    /**
     * Disc caching lets later getView calls find the file through getDiscCache(). RGB_565 uses 2
     * bytes per pixel instead of 4, so a 400x300 picture takes 240,000 bytes, not 480,000.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .build();
        
        /**
         * Instances are stored as the row's tag and read back when the row is recycled.
         */
        static class DestinationsViewHolder {
        	ImageView image;
        	TextView name;
        	TextView distance;
        	TextView status;
        }
       
        public ListGridAdapterDestinations(Context context, ArrayList<Ciudad> destinations) {
            this.context = context;
			this.items = destinations;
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
            // The entity's _id serves as the row id.
            return items.get(i)._id;
        }
 
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final Ciudad item = (Ciudad) getItem(position);
            DestinationsViewHolder holder;
            
            if (v == null) {
                // view_item must be set before the first row is drawn. Its layout must contain the
                // picture, text and distance views.
                v = inflater.inflate(view_item, parent, false);
                holder = new DestinationsViewHolder();
                v.setTag(holder);
            } else{
                holder = (DestinationsViewHolder) v.getTag();
            }
            // The views are looked up again on every call, so the holder always points at the
            // current row's children.
            holder.image = (ImageView) v.findViewById(R.id.picture);
			holder.name = (TextView) v.findViewById(R.id.text);
			holder.distance = (TextView) v.findViewById(R.id.distance);
                       
            // With listDisplay true and _cityId 12, the URI is baseURL + "list/12.jpg", so baseURL
            // must end with a separator.
            String s = (!listDisplay) ? "grid/" : "list/";
            final String imageUri = baseURL + s + item._cityId + ".jpg";
            File imageFile;
            Bitmap bm;
			// This returns the cache location whether or not the file is there. Only exists()
			// decides which branch runs.
			File file = imageLoader.getDiscCache().get(imageUri);
            // If the image file exists in the disc cache, with or without
            // network available, we set image from cache (faster)
            if ((!isNetworkAvailable && file.exists()) ||
            	(isNetworkAvailable && file.exists())) {
            	Log.i("ImageLoader", item._cityId + ": Hay imagen en la caché");
            	imageFile = DiscCacheUtil.findInCache(imageUri, imageLoader.getDiscCache());
            	bm = MainActivity.setImageFromCache(context, listDisplay, imageFile.getAbsolutePath());
            	// A download still pending for the city this recycled row showed before must not
            	// overwrite the picture.
            	imageLoader.cancelDisplayTask(holder.image);
            	holder.image.setImageBitmap(bm);
            } 
            // If is network available and there is no image in cache, we load 
            // normally with ImageLoader from the internet
            if(isNetworkAvailable && !file.exists()){
            	Log.i("ImageLoader", item._cityId + ": No cache. Buscamos en el servidor");
            	imageLoader.displayImage(imageUri, holder.image, options);
            } else if(!file.exists()){
            	// Offline with nothing cached: no picture, rather than the one that the recycled row
            	// showed before.
            	holder.image.setImageDrawable(null);
            }
            
            // Check if current screen is portrait or landscape
            Boolean portraitOrientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            // Only list mode in portrait switches to the thin typeface. Other modes keep the
            // layout's own typeface.
            if (listDisplay && portraitOrientation) {
            	holder.name.setTypeface(thin);
            }
            // _name may carry HTML markup, which fromHtml turns into styled text.
            holder.name.setText(Html.fromHtml(item._name));
            holder.distance.setText(item._distance);
            return v;
        }
    }
