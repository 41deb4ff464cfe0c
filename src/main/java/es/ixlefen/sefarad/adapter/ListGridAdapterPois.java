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
import es.ixlefen.sefarad.db.Enclave;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * Adapter that displays points of interest either as a list or as a grid,
 * depending on the listDisplay flag.
 *
 */
public class ListGridAdapterPois extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Enclave> items;
    private ImageLoader imageLoader;
    public Typeface thin;
    public boolean isNetworkAvailable;
    public boolean listDisplay;
    public String baseURL;
    public String baseThumbsURL;
    public int view_item;
    
    /**
     * Disc caching lets the file check below find images fetched earlier. RGB_565 halves bitmap
     * memory compared with ARGB_8888.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
    .cacheOnDisc(true)
    .bitmapConfig(Bitmap.Config.RGB_565)
    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
    .build();
    
        static class PoisViewHolder {
        	ImageView image;
        	TextView name;
        	TextView distance;
        	TextView status;
        }
       
        public ListGridAdapterPois(Context context, ArrayList<Enclave> pois) {
            this.context = context;
			this.items = pois;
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
            return items.get(i)._id;
        }
 
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final Enclave item = (Enclave) getItem(position);
            PoisViewHolder holder;
            
            if (v == null) {
                v = inflater.inflate(view_item, parent, false);
                holder = new PoisViewHolder();
                v.setTag(holder);
            } else{
                holder = (PoisViewHolder) v.getTag();
            }
            holder.image = (ImageView) v.findViewById(R.id.picture);
			holder.name = (TextView) v.findViewById(R.id.text);
			holder.distance = (TextView) v.findViewById(R.id.distance);
			// Unlike the destinations layout, this layout also needs a status view.
			holder.status = (TextView) v.findViewById(R.id.status);
           
			String tmp_thumb = "";
          	String imageUri = "";
          	// Two-character categories take their picture from a fixed remote folder. All other
          	// categories are built from baseURL and baseThumbsURL.
          	if(item._category.length() == 2){
          		if(!item._image.equals("")){
          			// _image must contain "premise_", or index 1 is out of range. For "premise_123
          			// " the thumb name is "123".
          			tmp_thumb = item._image.split("premise_")[1].trim();
                    imageUri = "http://www.heritage-network.example/rasgo/images/stories/establecimientos/" + tmp_thumb + ".jpg";
          		}    	 
          	} else {
              	// _image must contain cityId + "_thumb_". This text is a regular expression. An
              	// empty _image gives no picture. For city "7" and "7_thumb_plaza", the URI is
              	// baseURL + "7" + baseThumbsURL + "plaza.jpg".
              	if(!item._image.equals("")){
              		tmp_thumb = item._image.split(item._cityId + "_thumb_")[1].trim();
              		imageUri = baseURL + item._cityId + baseThumbsURL + tmp_thumb + ".jpg";
              	}
          	}
          	
			File imageFile;
            Bitmap bm;
			File file = imageLoader.getDiscCache().get(imageUri);
            // If imageFile exists we set image from cache (faster)
            if (file.exists()) {
            	Log.i("ImageLoader", tmp_thumb + ": Hay imagen en la caché");
            	imageFile = DiscCacheUtil.findInCache(imageUri, imageLoader.getDiscCache());
            	bm = MainActivity.setImageFromCache(context, listDisplay, imageFile.getAbsolutePath());
            	// A download still pending for the item this recycled row showed before must not
            	// overwrite the picture.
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
            
            // Check if current screen is portrait or landscape for typeface
            Boolean portraitOrientation = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            if (listDisplay && portraitOrientation) {
            	holder.name.setTypeface(thin);
            }
            
            holder.name.setText(Html.fromHtml(item._name));
            holder.distance.setText(item._distance);
            holder.status.setText(item._status);
            return v;
        }
    }
