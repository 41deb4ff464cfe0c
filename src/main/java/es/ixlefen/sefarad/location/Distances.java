/*
 * Turns two coordinates into a localized label: a spherical law-of-cosines angle becomes miles,
 * then optionally kilometres or meters, then either a "you are here" text or a formatted distance.
 */
package es.ixlefen.sefarad.location;

import android.content.Context;
import android.content.res.Resources;

import es.ixlefen.sefarad.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Distances {

	public String calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit, Boolean showPois, Context c) 
	{
		String distanceText = "";
		// A zero first latitude or longitude means no fix, so the empty string is returned.
		if (lat1 != 0 && lon1 != 0)
		{
			double theta = lon1 - lon2;
            double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
            dist = Math.acos(dist);
            dist = rad2deg(dist);
            // 60 nautical miles per degree times 1.1515 gives statute miles; one degree is 69.09
            // miles, or 111.19 km after the Km branch.
            dist = dist * 60 * 1.1515;
            double meters = 0;
            Boolean km = true;
            DecimalFormat twoDForm = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            Resources res = c.getResources();
            if ("Km".equals(unit)) {
                    dist = dist * 1.609344;
                    // The English locale keeps a dot separator so Double.valueOf parses the
                    // result; 0.3456 km becomes 0.35, then 350 meters.
                    dist = Double.valueOf(twoDForm.format(dist));
                    if (dist < 1) {
                    	dist = dist * 1000;
                    	dist = Double.valueOf(twoDForm.format(dist));
                    	meters = dist;
                    	km = false;
                    }
            } else if ("N".equals(unit)) {
                    // Nautical miles; "Mi" keeps the statute miles above.
                    dist = dist * 0.8684;
            }
            
            if (km == false)
            {
            	String meterDist = String.valueOf((int) meters);
            	// && binds before ||, so under 10 meters always shows you_are_here, and since this
            	// branch runs only below 1000 meters, so does every distance when showPois is
            	// false.
            	if (showPois == false && dist < 5000 || dist < 10) {
            		distanceText = res.getString(R.string.you_are_here);
            	} else {
            		distanceText = String.format(res.getString(R.string.distance_meters), meterDist);
                }
            } else {
        		String kmDist = Double.toString(dist);
            	if (showPois == false && dist < 5) {
            		distanceText = res.getString(R.string.you_are_here);
            	} else {
            		distanceText = String.format(res.getString(R.string.distance_kilometers), kmDist);
            	}
            }
            
		}
        
		return distanceText;
	}
	
	private double deg2rad(double deg) {
		return (deg * Math.PI / 180.0);
	}
	
	private double rad2deg(double rad) {
		return (rad * 180.0 / Math.PI);
	}
}
