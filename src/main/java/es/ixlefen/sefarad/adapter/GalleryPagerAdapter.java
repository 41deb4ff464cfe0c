/*
 * Supplies ViewPager pages for a list of Imagen items, each inflated from gallery_item with an
 * image, a spinner, a title and an uploader thumbnail. instantiateItem chooses the image URL from
 * the item's name. Names containing "_thumb_" map under baseURL. Names that contain cityId but not
 * "premise_" map to full-resolution user photos, with the uploader's thumbnail also loaded. Names
 * containing "premise_" map to a fixed establishments folder. The public URL, id and typeface
 * fields are read while pages are built, so callers must set them first. A failed load records its
 * reason in success and shows a toast.
 */
package es.ixlefen.sefarad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import es.ixlefen.sefarad.R;
import es.ixlefen.sefarad.db.Imagen;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter{
	
	/**
	 * cityId is read both as part of the thumb split delimiter and as the marker of user images;
	 * poisId appears only in user image paths.
	 */
	public String cityId, poisId;
	private ArrayList<Imagen> images;
	/**
	 * Holds "OK" until some page's load fails.
	 */
	public String success = "OK";
	private Activity activity;
	public boolean showImageDescriptions;
	public Typeface typeface;
	/**
	 * Reassigned on every instantiateItem, so these refer only to the most recently built page;
	 * the load listener uses its own final spinner.
	 */
	private ImageView imageView;
	private TextView title;
	private ImageView userThumb;
	public String baseURL, baseUserImagesURL, baseUserThumbsURL;
	public boolean isNetworkAvailable;
	/**
	 * Full images fade in over 1000 ms and are disk-cached; resetViewBeforeLoading clears the view
	 * before each load so a page does not briefly show an earlier picture.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisc()
	.displayer(new FadeInBitmapDisplayer(1000))
	.resetViewBeforeLoading()
	.build();
	
	DisplayImageOptions thumb_options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.cacheOnDisc()
	.resetViewBeforeLoading()
	.displayer(new RoundedBitmapDisplayer(180))
	.build();
	
	private ImageLoader imageLoader = ImageLoader.getInstance();
	
	public GalleryPagerAdapter(Activity activity, ArrayList<Imagen> images, boolean showImagenDescriptions){	
		this.activity = activity;
		this.images = images;
		this.showImageDescriptions = showImagenDescriptions;
	}
	
	@Override
	public int getCount() { 
		return this.images.size();
	}
	
	public void setSuccess(String message){
		this.success = message;
	}
	
	public String getSuccess(){
		return this.success;
	}
	
	@Override
    public boolean isViewFromObject(View view, Object obj) { 
        // instantiateItem returns the page View itself as the key, so an identity comparison
        // suffices.
        return view == obj;
    }
	
	@SuppressLint("InflateParams")
	@Override
	public Object instantiateItem(ViewGroup container, int position){
		
		// Stays empty when the name matches none of the three patterns below.
		String imageUri = "";
        
		View v = ((LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.gallery_item, null);
		final ProgressBar spinner = (ProgressBar) v.findViewById(R.id.loading);
		imageView = (ImageView) v.findViewById(R.id.image);
		userThumb = (ImageView) v.findViewById(R.id.thumb_user);
		title = (TextView) v.findViewById(R.id.title);
		
		// Acceso a imágenes de ciudad
		if(images.get(position).get_name().contains("_thumb_")){
			// Example: for cityId "12" and name "12_thumb_view", splitting on "12_thumb_" leaves
			// "view", giving baseURL + "view.jpg". split takes a regex, so cityId is read as a
			// pattern.
			String splitName = images.get(position).get_name().split(cityId+"_thumb_")[1].trim();
			imageUri = baseURL + splitName + ".jpg";
		} 
		
		// Acceso a imágenes de usuarios
		else if(!images.get(position).get_name().contains("premise_") && images.get(position).get_name().contains(cityId)){
			String splitName = images.get(position).get_name() + "_fullres";
			// Path shape: baseUserImagesURL + cityId/poisId/<name>_fullres.jpg.
			imageUri = baseUserImagesURL + cityId + "/" + poisId + "/"+splitName+".jpg"; 
			
			// Miniatura del usuario
			String userThumbUri;
			// A social id of "0" marks no linked account and uses the generic 0.jpg; any other id
			// requests an 80x80 remote profile picture.
			if(images.get(position).get_facebookId().equals("0")){
				userThumbUri =  baseUserThumbsURL + "0.jpg";	
			} else {
				userThumbUri = "http://graph.facebook.com/" + images.get(position).get_facebookId() + "/picture?width=80&height=80";
			}
			imageLoader.displayImage(userThumbUri, userThumb, thumb_options);
		
		}
		// Acceso a imágenes de establecimientos
		if(images.get(position).get_name().contains("premise_")){
			String splitName = images.get(position).get_name().split("premise_")[1].trim();
			imageUri = "http://www.heritage-network.example/rasgo/images/stories/establecimientos/" + splitName + ".jpg";
		}
		
		// With descriptions off, both title and uploader thumb are hidden, though the thumb may
		// already have been requested above.
		if(showImageDescriptions){
			title.setText(Html.fromHtml(images.get(position).get_title()));
			title.setTypeface(typeface);
		} else {
			title.setVisibility(View.GONE);	
			userThumb.setVisibility(View.GONE);
		}
		
		// Downloading and displaying
		imageLoader.displayImage(imageUri, imageView, options, new SimpleImageLoadingListener() {
			private String message;
			
			@Override
		    public void onLoadingStarted(String imageUri, View view) {
		    spinner.setVisibility(View.VISIBLE);
		   }
		       
			@Override
		    public void onLoadingFailed(String imageUri, View view,
		            FailReason failReason) {
		        // This local shadows the listener's message field; setMessage copies it across.
		        String message = null;
		        FailReason.FailType reason = failReason.getType();
		        switch(reason){
		        	
			        case IO_ERROR:
			            message = "Input/Output error"; 
			            break;
			        case DECODING_ERROR:
			            message = "Image can't be decoded";
			            break;
			        case NETWORK_DENIED:
			            message ="Downloads are denied";
			            break;
			        case OUT_OF_MEMORY:
			            message = "Out Of Memory error";
			            break;
			        case UNKNOWN:
			            message = "Unknown error";
			            break;
			        // Any fail type not listed yields "OK", which also suppresses the toast below.
			        default:
			        	message = "OK";
		        }
		     
		        // setSuccess stores the text in success, so getSuccess reports the reason of the last
		        // failed page.
		        setMessage(message);
		        spinner.setVisibility(View.GONE);
		        setSuccess(message);
		        
		        if(!message.equals("OK")){
				    // The toast shows the generic not-connected string whatever the reason, and
				    // its message TextView from the default toast layout is recoloured green.
				    Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.probably_not_connected), Toast.LENGTH_LONG);
				    TextView v = (TextView) toast.getView().findViewById(android.R.id.message);
				    v.setTextColor(activity.getResources().getColor(R.color.green));
			        toast.show();	
				}
		    }
		
			@Override
		    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		        spinner.setVisibility(View.GONE);
		        if(imageUri == null)
		        	onLoadingFailed(imageUri, view, null);
		    }
		    
			public void setMessage(String message){
		    	this.message = message;
		    }
		    
		});
	        
	    // Inserted at index 0, and the returned View is the key later passed to isViewFromObject
	    // and destroyItem.
	    container.addView(v, 0);
	        
	    return v;
	}
	
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    	    	
    	View view = (View)object;
        // Removing the page's view from the container is what takes it off screen.
        container.removeView(view);
        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        BitmapDrawable bd = (BitmapDrawable) imageView.getDrawable();
        if (bd != null) {
        	bd.getBitmap();
        }
    	Log.d("DESTROY", "destroying view at position " + position);
    }
		
	@Override
	public void finishUpdate(View container) {}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}
	@Override
	public Parcelable saveState() {
		// Returning null means the adapter saves nothing, and restoreState ignores whatever it is
		// given.
		return null;
	}
	@Override
	public void startUpdate(View container) {}

}
