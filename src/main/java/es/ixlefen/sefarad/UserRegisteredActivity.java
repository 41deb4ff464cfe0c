/*
 * Shows the signed-in user's profile screen. It reads the user record by the id held in
 * MainActivity, fills one text block with name, email, city and a localized registration date, and
 * loads a round thumbnail. A user whose social id is not "0" gets a remote picture: a disk-cached
 * copy is decoded locally with downsampling, and otherwise the shared image loader fetches it when
 * online. Any other user gets a fixed default picture. The enter button and the back key both
 * return to MainActivity with the current section.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import es.ixlefen.sefarad.db.DataBaseHandler;
import es.ixlefen.sefarad.db.User;
import es.ixlefen.sefarad.utilities.ImageHelper;

import java.io.File;

public class UserRegisteredActivity extends MainActivity {
	
	private Button enter;
	private ImageView userThumb;
	private TextView userData;
	private String imageUri;
	
	/**
	 * Scaled to exactly the view size, decoded as RGB_565 (2 bytes per pixel), and drawn with
	 * corner radius 180 so the picture appears round.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.imageScaleType(ImageScaleType.EXACTLY)
	.bitmapConfig(Bitmap.Config.RGB_565)
	.displayer(new RoundedBitmapDisplayer(180))
	.build();
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
           
           super.onCreate(savedInstanceState);
           setContentView(R.layout.user_registered);    
           
           setDrawerMenu(true);
           
           int userId =  MainActivity.retrieveUserId();
           
           // Get user
           DataBaseHandler db = new DataBaseHandler(this);
           User user = db.getUser(userId);
           
           userData = (TextView) findViewById(R.id.userData);
           userThumb = (ImageView) findViewById(R.id.userThumb);
           
           // Html.fromHtml turns each <br/> into a line break, so name with email in parentheses,
           // city and the registration line each sit on their own line.
           userData.setText(Html.fromHtml(user.getName()+"<br/>("+user.getEmail()+")<br/>"+
        		   							  user.getCity()+"<br/>"+
        		   							  parseDate(user.getRegisterDate())));
           
           // Imagenes en caché
           if(!user.getFacebookId().equals("0")){
	            imageUri = "http://graph.facebook.com/"+user.getFacebookId()+"/picture?width=400&height=400";
		        // The lookup yields the file this URI would be cached under, which need not exist
		        // yet; the exists() checks below decide between local decode and download.
		        File cachedImage = imageLoader.getDiscCache().get(imageUri);
		        if(cachedImage.exists()){
		        	Log.i("ImageLoader", imageUri + ": Hay imagen en la caché");
		        	File imageFile = DiscCacheUtil.findInCache(imageUri, imageLoader.getDiscCache());
		        			
		        	// The cached file is decoded downsampled toward 600x600 and given corner
		        	// radius 90 here, bypassing the loader's own display options.
		        	Bitmap bitmap = ImageHelper.getRoundedCornerBitmap(decodeSampledBitmapFromFile(imageFile.getAbsolutePath(),600,600),90);
		        	userThumb.setImageBitmap(bitmap);	
		        }
	        
		        // A download happens only when no cached copy exists and the device is online;
		        // offline with no cache, the view keeps its layout image.
		        if(isNetworkAvailable() && !cachedImage.exists()){
		        	Log.i("ImageLoader", imageUri + ": No cache. Buscamos en el servidor");	
		        	imageLoader.displayImage(imageUri, userThumb, options);
		        }
	        } else {
	        	imageUri = "http://www.heritage-network.example/apps/sefarad/users/1.jpg";	
	        	imageLoader.displayImage(imageUri, userThumb, options);
	        }
           
           // The user object is already in memory, so the database can close before the view
           // wiring continues.
           db.close();	
           
           enter = (Button) findViewById(R.id.enter);
           
           enter.setOnClickListener(new View.OnClickListener() {
 		     
			public void onClick(View v) {
				// The button reuses the back-key path, so both leave the screen the same way.
				onBackPressed();  
			}
 		});
        
	}
	
	@Override
    public void onBackPressed() {
		Intent intent = new Intent(this, MainActivity.class);
		// The current section is handed to MainActivity under the extra "backSection"; finish then
		// drops this screen from the stack.
		intent.putExtra("backSection", retrieveCurrentSection());
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
		super.onBackPressed();
	}
	
	/**
	 * Expects "YYYY-MM-DD hh:mm:ss" style input: splitting on "-" gives year, month and "DD
	 * hh:mm:ss", whose first space-separated part is the day. Spanish yields "DD/MM/YYYY" and any
	 * other language "MM/DD/YYYY". Input with fewer than three dash-separated parts throws.
	 */
	public String parseDate(String date){
	
		String[] datetime = date.split("-");
		String[] day = datetime[2].split(" ");
		String stringDateES = getResources().getString(R.string.registered_since)+
				       " "+day[0]+"/"+datetime[1]+"/"+datetime[0];
		String stringDateEN = getResources().getString(R.string.registered_since)+
			       " "+datetime[1]+"/"+day[0]+"/"+datetime[0];
	
		// locale is inherited from MainActivity.
		if(!locale.getLanguage().equals("es"))
			stringDateES = stringDateEN;
		
		return stringDateES;
	}
	
	// Redimensionar bitmap si supera los requisitos mínimos
	public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight){
		
		// Obtener dimensiones reales del bitmap sin asignar memoria real
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    // With inJustDecodeBounds set, decodeFile only fills outWidth and outHeight and allocates
	    // no pixels.
	    options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		
		// Calcular inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		
		// Decodificar el bitmap con el inSampleSize calculado
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}
	
	/**
	 * Example: a 1600x1200 image with a 600x600 request gives heightRatio round(2.0)=2 and
	 * widthRatio round(2.67)=3. The smaller, 2, is chosen, decoding to 800x600, so both sides stay
	 * at or above the request.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
		
		// Ancho y alto real
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		// An image within both limits keeps sample size 1, so it is decoded at full resolution.
		if(height > reqHeight || width > reqWidth){
			
			// Calcular relación de alto y ancho real y el solicitado
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			
			// Seleccionar el menor de los ratios como inSamplesize
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Log.i("SAMPLE SIZE", "value " + inSampleSize);
		return inSampleSize;
	}
}
