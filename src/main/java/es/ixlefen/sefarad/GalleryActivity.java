/*
 * Passes the pictures and URLs from the extras to a GalleryPagerAdapter and opens the ViewPager at
 * the index the caller sent. MainActivity's onCreate runs first and supplies the typeface and
 * connectivity check used here.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import es.ixlefen.sefarad.adapter.GalleryPagerAdapter;
import es.ixlefen.sefarad.db.Imagen;

import java.util.ArrayList;

/**
 * The pictures of a POI full screen with their captions, opened at the picture that the detail
 * screen showed.
 */
public class GalleryActivity extends MainActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);

		Intent intent = getIntent();
		// The extra must be a serialized ArrayList of Imagen; anything else fails this cast.
		ArrayList<Imagen> images = (ArrayList<Imagen>) intent.getSerializableExtra("images");

		GalleryPagerAdapter adapter = new GalleryPagerAdapter(this, images, true);
		adapter.baseURL = intent.getStringExtra("baseURL");
		adapter.baseUserImagesURL = "http://www.heritage-routes.example/apps/sefarad/user_images/";
		adapter.baseUserThumbsURL = "http://www.heritage-routes.example/apps/sefarad/users/";
		adapter.cityId = intent.getStringExtra("cityId");
		adapter.poisId = intent.getStringExtra("poisId");
		// Connectivity is read once here, so the adapter keeps this value for the life of the
		// screen.
		adapter.isNetworkAvailable = isNetworkAvailable();
		adapter.typeface = thin;

		ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(intent.getIntExtra("currentItem", 0));
	}
}
