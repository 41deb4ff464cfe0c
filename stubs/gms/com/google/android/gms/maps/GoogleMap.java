/*
 * Stand-in for Google Play services, which no package registry serves: only the members that the
 * app calls, written from its callers. See the README.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map that draws nothing: it keeps its camera, markers and polygons. Loading ends at once,
 * so the loaded callback runs on the next turn of the main looper.
 */
public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private CameraPosition cameraPosition = new CameraPosition(null, 2, 0, 0);
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polygon> polygons = new ArrayList<Polygon>();
	private int mapType = MAP_TYPE_NORMAL;
	private OnMarkerClickListener markerClickListener;

	public void moveCamera(CameraUpdate update) {
		if (update.position != null) {
			cameraPosition = update.position;
		} else {
			// Only recentres the camera; Google Maps also changes the zoom to fit the bounds.
			cameraPosition = new CameraPosition(update.bounds.getCenter(), cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing);
		}
	}

	public void animateCamera(CameraUpdate update) {
		// Moves at once; Google Maps animates the change over time.
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onMapLoaded();
			}
		});
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		// Kept but never called here, unlike Google Maps, which calls it on a marker tap.
		markerClickListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polygon addPolygon(PolygonOptions options) {
		Polygon polygon = new Polygon(options);
		polygons.add(polygon);
		return polygon;
	}

	public List<Polygon> getPolygons() {
		return polygons;
	}
}
