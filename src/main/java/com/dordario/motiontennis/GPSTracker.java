package com.dordario.motiontennis;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Finds the player's country from the device's last known location. It asks for no location
 * updates, so it only knows a place some other app or the system has fixed before.
 */
public class GPSTracker {

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final LocationManager locationManager;
	private final boolean canGetLocation;

	/**
	 * A location can be had when a location permission is granted and the GPS or network provider
	 * is on.
	 */
	public GPSTracker(Activity activity) {
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		boolean permitted = activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| activity.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
		boolean providerOn = false;
		for (String provider : PROVIDERS) {
			providerOn |= locationManager.isProviderEnabled(provider);
		}
		canGetLocation = permitted && providerOn;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	/**
	 * @return the ISO country code of the last known location, e.g. "DE", or null when there is
	 *         no known location or the Geocoder can't name its country
	 */
	public String getCountryCode(Activity activity) {
		Location location = null;
		for (String provider : PROVIDERS) {
			if (location == null && locationManager.isProviderEnabled(provider)) {
				location = locationManager.getLastKnownLocation(provider);
			}
		}
		if (location == null) {
			return null;
		}
		try {
			List<Address> addresses = new Geocoder(activity, Locale.getDefault())
					.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getCountryCode();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
