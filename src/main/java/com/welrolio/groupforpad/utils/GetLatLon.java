/*
 * Finds the freshest position the device already has cached across all enabled location providers
 * and returns it as latitude and longitude strings; no new fix is requested, so a device that has
 * never located itself yields null.
 */
package com.welrolio.groupforpad.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GetLatLon {

	/**
	 * The newest last known position of the enabled providers as {lat, lng}, or null when there is
	 * none. The location service is taken from the application, not the calling screen.
	 */
	public static String[] getLocal(Context context) {
		LocationManager locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location location = locationManager.getLastKnownLocation(provider);
				// Fix time decides, not accuracy, so a newer network fix beats an older GPS one; a
				// provider that throws for lack of permission is skipped and the others still
				// count.
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
		if (best == null) {
			return null;
		}
		return new String[] { Double.toString(best.getLatitude()),
				Double.toString(best.getLongitude()) };
	}
}
