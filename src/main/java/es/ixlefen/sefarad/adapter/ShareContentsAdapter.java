/*
 * Lets the user share an image and text with a few social apps through a custom chooser dialog.
 * share() asks the package manager for activities that accept ACTION_SEND with an image type. It
 * keeps only those whose package name contains one of five substrings and, if any remain, builds a
 * Dialog whose GridView is fed by the inner ShareIntentAdapter, with this class as the click
 * listener. share() must run first, since it sets the inflater, the filtered list, the adapter and
 * the dialog. onItemClick then sends a targeted intent whose extras depend on the chosen package,
 * attaching the image file from the ImageLoader disc cache when it is there.
 */
package es.ixlefen.sefarad.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import es.ixlefen.sefarad.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class ShareContentsAdapter implements AdapterView.OnItemClickListener {
	private List<ResolveInfo> shareApplications;
	private ShareIntentAdapter mAdapter;
	private Activity mContext;
	private LayoutInflater mInflater;
	public Dialog dialog;
	private GridView mGrid;
	/**
	 * Only share() sets this to false, when no app survives the query or the filter; in that case
	 * no dialog is built and getDialog() stays null.
	 */
	public boolean areShareAppsInDevice = true;
	protected String baseURL;
    protected String subject;
    protected String image;
    private CharSequence htmlbody;
    private File imageFile;
    ImageLoader imageLoader = ImageLoader.getInstance();

    public ShareContentsAdapter(Activity context, String baseUrl, String textSubject, String imageUrl, CharSequence htmlbody){
    	mContext = context;
    	baseURL = baseUrl;
    	subject = textSubject;
    	// The full image URL is the base plus the relative part, e.g. "base/" and "7.jpg" give
    	// "base/7.jpg"; it serves as the disc cache key and as the text sent to some apps.
    	image = baseUrl + imageUrl;
    	this.htmlbody = htmlbody;
    }
    
    @SuppressLint("NewApi")
	public void share() {	    
    	// ShareIntentAdapter.getView inflates its cells with this inflater, so the grid cannot
    	// render before share() runs.
    	mInflater = LayoutInflater.from(mContext);    		

    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("image/*");
					
		shareApplications = mContext.getPackageManager().queryIntentActivities(sendIntent, 0);	    
		if (shareApplications.size() > 0) {

			// The explicit iterator lets entries be removed during traversal; an entry stays if
			// its package name contains any of the five substrings.
			for (Iterator<ResolveInfo> ite = shareApplications.iterator(); ite.hasNext();){
				ResolveInfo value = ite.next();
				if (!value.activityInfo.packageName.contains("facebook") && !value.activityInfo.packageName.contains("twitter")  
					&& !value.activityInfo.packageName.contains("instagram") && !value.activityInfo.packageName.contains("pinterest")  
					&& !value.activityInfo.packageName.contains("foursquare"))
			        ite.remove();
			}
			
        	// The filter can empty a non-empty list, so the size is checked again.
        	if(shareApplications.size() > 0){
        		mAdapter = new ShareIntentAdapter();	
        		View chooserView = mInflater.inflate(R.layout.share_dialog_chooser, null);
        		mGrid = (GridView) chooserView.findViewById(R.id.resolver_grid);
        		mGrid.setAdapter(mAdapter);
        		mGrid.setOnItemClickListener(this);
        		// The dialog gets no title and is not shown here; the caller shows it through
        		// getDialog().
        		setDialog(new Dialog(mContext));
        		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        		getDialog().setContentView(chooserView);
        		getDialog().dismiss();
            }else{
            	areShareAppsInDevice = false; // Sin aplicaciones para compartir no hago nada
            }				
		}else{
			areShareAppsInDevice = false; // Sin aplicaciones para compartir no hago nada
		}
	}
	
	/**
	 * Adapter class for previous Dialog to select share applications options. 
	 *
	 */
	public class ShareIntentAdapter extends BaseAdapter {
		public int getCount() {
			// The list is only set inside share(), so before that the grid reports zero cells.
			return shareApplications != null ? shareApplications.size() : 0;
		}
				
		public ResolveInfo getItem(int position) {
				return shareApplications.get(position);
		}
				
		public long getItemId(int position) {
				return position;
		}
				
		/**
		 * Reuses the recycled cell when given one and rebinds it to the entry at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				view = mInflater.inflate(R.layout.share_dialog_griditem, parent, false);
			} else {
				view = convertView;
			}
					
			bindView(view, shareApplications.get(position));
			return view;
		}
			
		private final void bindView(View view, ResolveInfo shareItem) {
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			ImageView icon = (ImageView) view.findViewById(android.R.id.icon);
			// The label comes from the application info, so it names the app rather than the
			// single activity.
			text.setText(shareItem.activityInfo.applicationInfo.loadLabel(mContext.getPackageManager()).toString());
					
			// The checks are independent, so the last match wins: a package containing both
			// "facebook" and "pages" gets the pages icon, and one matching none keeps the layout's
			// icon.
			if(shareItem.activityInfo.packageName.contains("instagram")) icon.setImageResource(R.drawable.ic_share_instagram);
			if(shareItem.activityInfo.packageName.contains("pinterest")) icon.setImageResource(R.drawable.ic_share_pinterest);
			if(shareItem.activityInfo.packageName.contains("foursquared")) icon.setImageResource(R.drawable.ic_share_foursquare);
			if(shareItem.activityInfo.packageName.contains("twitter"))icon.setImageResource(R.drawable.ic_share_twitter);
			if(shareItem.activityInfo.packageName.contains("facebook"))icon.setImageResource(R.drawable.ic_share_facebook);
			if(shareItem.activityInfo.packageName.contains("pages"))icon.setImageResource(R.drawable.ic_share_pages);			
			}
		}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
		ResolveInfo info = mAdapter.getItem(position);
		Intent intent = new Intent(Intent.ACTION_SEND);
		
		// Naming both class and package targets the chosen activity directly, with no system
		// chooser.
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		intent.putExtra(Intent.EXTRA_TITLE, subject);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.setType("image/*");
		intent.setPackage(info.activityInfo.packageName);
			
		// If the image exists in the disc cache we take its file to share it
		File file = imageLoader.getDiscCache().get(image);
		// imageFile is set only when the image is in the disc cache, here or on an earlier tap.
		// Without it the stream branches below send no picture.
		if (file.exists()) {
		    // The field keeps its value across taps, so a file found on an earlier tap is still
		    // attached later.
		    imageFile = DiscCacheUtil.findInCache(image, imageLoader.getDiscCache());
		}
		
		// Facebook and Pinterest get the image URL as text, Instagram only the file, Twitter the
		// file plus subject and tag text, and any other package the file plus the body.
		if(info.activityInfo.packageName.contains("facebook")){
		    intent.putExtra(Intent.EXTRA_TEXT, image);
		}else if(info.activityInfo.packageName.contains("twitter")){
			if (imageFile != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			// Text is the subject, the hashtag string, one space, then the link string resource.
			intent.putExtra(Intent.EXTRA_TEXT, subject + mContext.getResources().getString(R.string.hashtag) + " "
					+ mContext.getResources().getString(R.string.bitly_redjuderias));
		}else if(info.activityInfo.packageName.contains("pinterest")){
			intent.putExtra(Intent.EXTRA_TITLE, subject);
			intent.putExtra(Intent.EXTRA_TEXT, image);		
		}else if(info.activityInfo.packageName.contains("instagram")){
			if (imageFile != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));

		} else {
			if (imageFile != null) intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
			// The body is turned into a plain String before it is sent.
			intent.putExtra(Intent.EXTRA_TEXT, htmlbody.toString());

		}

		mContext.startActivity(intent);
		getDialog().dismiss();
	}

	/**
	 * Null until share() has found at least one app.
	 */
	public Dialog getDialog() {
			return dialog;
	}
		
	public void setDialog(Dialog dialog) {
			this.dialog = dialog;
	}
}
