package com.prilelin.ulasim.istanbul.data;

import android.location.Location;

public class LocationUtil {

	 /** Determines whether one Location reading is better than the current Location fix
	  * @param newLocation  The new Location that you want to evaluate
	  * @param currentBestLocation  The current Location fix, to which you want to compare the new one
	  */
	    public static boolean isBetterLocation(Location newLocation, Location currentBestLocation) {
	        if (currentBestLocation == null) {
	            // A new location is always better than no location
	            return true;
	        }

	        // A null new reading loses only when there is a current fix. If both are null, the
	        // result is true.
	        if (newLocation == null)
	        	return false;

	        // Readings within 30 seconds of each other: keep the new one unless it is older
	        if (Math.abs(newLocation.getTime() - currentBestLocation.getTime()) < 30000L) {
	            return !(newLocation.getTime() < currentBestLocation.getTime());
	        }

	        // A reading more than 30 seconds older than the current fix is stale
	        if (newLocation.getTime() < currentBestLocation.getTime()) {
	            return false;
	        }

	        // A newer one is rejected only if its accuracy is worse by more than 25 meters
	        if (Math.abs(newLocation.getAccuracy() - currentBestLocation.getAccuracy()) > 25.0F
	                && !(newLocation.getAccuracy() < currentBestLocation.getAccuracy())) {
	            return false;
	        }
	        return true;
	    }
}
