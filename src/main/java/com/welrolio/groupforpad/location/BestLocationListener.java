/*
 * Keeps one best Location among fixes from all providers. register seeds it with each provider's
 * last known fix and then subscribes; every callback runs isBetter, and a winning fix is stored
 * and pushed to Observers. mLastLocation is guarded by the instance lock.
 */
package com.welrolio.groupforpad.location;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Observable;

/**
 * Listens to every location provider and keeps the best fix seen; observers are told of each
 * fix that becomes the best one.
 */
public class BestLocationListener extends Observable implements LocationListener {

	/** A fix older than this is beaten by any newer fix, however inaccurate. */
	private static final long STALE_MILLIS = 2 * 60 * 1000;

	private Location mLastLocation;

	@Override
	public void onLocationChanged(Location location) {
		if (isBetter(location)) {
			synchronized (this) {
				mLastLocation = location;
			}
			// setChanged is required before notifyObservers, or Observable sends nothing. The
			// notify runs outside the lock, on the thread that delivered the fix.
			setChanged();
			notifyObservers(location);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public synchronized Location getLastKnownLocation() {
		return mLastLocation;
	}

	public synchronized void clearLastKnownLocation() {
		mLastLocation = null;
	}

	/**
	 * Takes the providers' last known fixes first, then asks every enabled provider for updates
	 * (one each when singleUpdate).
	 */
	public void register(LocationManager locationManager, boolean singleUpdate) {
		for (String provider : locationManager.getProviders(true)) {
			try {
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
				}
				if (singleUpdate) {
					locationManager.requestSingleUpdate(provider, this, null);
				} else {
					// Zero minimum time and distance request every update the provider gives.
					locationManager.requestLocationUpdates(provider, 0, 0, this);
				}
			} catch (SecurityException e) {
				// no permission for this provider
			}
		}
	}

	public void unregister(LocationManager locationManager) {
		locationManager.removeUpdates(this);
	}

	/**
	 * A fix is better when there is none yet, when the kept one is stale, or when it is at least
	 * as accurate and not older.
	 */
	private synchronized boolean isBetter(Location location) {
		if (mLastLocation == null) {
			return true;
		}
		// The result is positive when the new fix is newer. For example, a fix 3 minutes after the
		// kept one gives 180000 ms, above 120000, so it wins regardless of accuracy.
		long age = location.getTime() - mLastLocation.getTime();
		if (age > STALE_MILLIS) {
			return true;
		}
		// An older fix never replaces a kept one.
		if (age < 0) {
			return false;
		}
		// A lower accuracy value means a tighter fix, so 20 m beats 50 m. A fix with accuracy
		// beats one without, and a fix lacking accuracy wins only over a kept fix that also lacks
		// it.
		return !location.hasAccuracy() ? !mLastLocation.hasAccuracy()
				: !mLastLocation.hasAccuracy() || location.getAccuracy() <= mLastLocation.getAccuracy();
	}
}
