/*
 * Wraps the system LocationManager to check whether a provider is enabled, to copy the latest
 * cached location into two fields, and to offer a dialog that leads to location settings. Callers
 * check getLocation first and call locateFromGPS before reading the coordinates. The coordinates
 * keep their earlier values, 0.0 at first, whenever no location is found.
 */
package services;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The user's location, from the last fix of the GPS or the network provider.
 */
public class GPSTracker {

	Context context;
	LocationManager locationManager;
	double latitude;
	double longitude;

	public GPSTracker(Context context) {
		this.context = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns the LocationManager when a location provider is enabled, else null.
	 */
	public LocationManager getLocation() {
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			return locationManager;
		}
		return null;
	}

	public void locateFromGPS() {
		try {
			// GPS is preferred, and the network provider is used only when GPS has nothing cached.
			// No new reading is requested, so both can be null, and then the fields stay
			// unchanged.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} catch (SecurityException e) {
			// Without the location permission there is no fix.
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void showSettingsAlert() {
		new AlertDialog.Builder(context).setTitle("Location")
				.setMessage("Location is not enabled. Do you want to go to the settings?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leaves the app for the system settings; nothing here checks again when
						// the user returns.
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
