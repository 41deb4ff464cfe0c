/*
 * Copies the city id and name from the extras into MainActivity's shared static fields after
 * super.onCreate has loaded the preferences. It then builds the list screen, whose fragment and
 * drawer read those statics, so they must be set before setContentScreen.
 */
package es.ixlefen.sefarad;

import android.content.Intent;
import android.os.Bundle;

/**
 * One city's POIs and establishments: the city given by the extras becomes the current one and
 * the list shows with the category menu in the drawer.
 */
public class CityActivity extends MainActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		cityId = intent.getStringExtra("cityId");
		cityName = intent.getStringExtra("cityName");
		isUserAreaActive = false;
		storeCurrentSection(6);

		setContentScreen();
		actionBar.setTitle(cityName);
	}
}
