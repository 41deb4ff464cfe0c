/*
 * Draws a filled circle of a given radius in meters on a GoogleMap by approximating it with a
 * 30-sided polygon, then moves the camera to frame it.
 */
package es.ixlefen.sefarad.location;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;

public class MapOverlayDrawer {

	private GoogleMap map;
	// earth's radius is at 6371000 meters
	private static int EARTH_RADIUS = 6371000;
	private Polygon polygon  = null;
	
	
	public MapOverlayDrawer(GoogleMap map) {
		this.map = map;
	}
	
	/**
	 * Offsets the center by radius meters at angle radians (0 is east) on a flat approximation,
	 * dividing east-west meters by the latitude circle's radius; at latitude 60 that is 3185500 m,
	 * so 1000 m east adds about 0.018 degrees.
	 */
	private LatLng getPoint(LatLng center, int radius, double angle) {
	    double dx = radius * Math.cos(angle);
	    double dy = radius * Math.sin(angle);
	    double centerY = center.latitude;
	    double centerX = center.longitude;
	    double rx = EARTH_RADIUS * Math.cos(centerY / 180 * Math.PI);
	    double y = centerY + dy / EARTH_RADIUS / Math.PI * 180;
	    double x = centerX + dx / rx / Math.PI * 180;
	    return new LatLng(y, x);
	}
	public Polygon drawCircle(float latitude, float longitude, int radius) {
		// draw circle
		LatLng center = new LatLng(latitude , longitude);
        int points = 30;
	    List<LatLng> circlePoints = new ArrayList<LatLng>();
	    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
	    for ( int i = 0; i < points; i++ ) {
	        LatLng point = getPoint( center, radius, i * 2 * Math.PI / points );
	        circlePoints.add( point );
	        boundsBuilder.include(point);
	    }
	    // Colors are ARGB: the stroke is opaque and the fill reuses the same RGB at alpha 0x1A,
	    // about 10 percent.
	    PolygonOptions options = new PolygonOptions().addAll(circlePoints).strokeWidth(2f).strokeColor(0xFFA5C700).fillColor(0x1AA5C700);
	    options.geodesic(true);
	     
        // Each call adds a new polygon; the field keeps only the latest.
        polygon = map.addPolygon(options);
        LatLngBounds bounds = boundsBuilder.build();
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
        	     
	    return polygon;
	}	
}
