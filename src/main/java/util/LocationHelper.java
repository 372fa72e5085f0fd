/*
 * Stores the chosen weather location as one string under "weather_location" in Settings.System,
 * and getSavedLocation returns null until something is saved. It also finds the device's current
 * position for the automatic choice.
 */
package util;

import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * The weather location ("Name,id") saved in Settings.System, and the device's last known position.
 */
public class LocationHelper {
	private static final String WEATHER_LOCATION = "weather_location";

	public static String getSavedLocation(ContentResolver resolver) {
		return Settings.System.getString(resolver, WEATHER_LOCATION);
	}

	public static boolean saveLocation(ContentResolver resolver, String cityKey) {
		return Settings.System.putString(resolver, WEATHER_LOCATION, cityKey);
	}

	/**
	 * "lat,lon" of the newest last known position of any enabled provider, or null.
	 */
	public static String getLatLon(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location newest = null;
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			// Keeps the position with the latest time and skips providers with none. On a tie, the
			// earlier provider's position stays, because the comparison is strict.
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		// Doubles are joined as text: a position at 48.86, 2.34 gives "48.86,2.34".
		return newest == null ? null : newest.getLatitude() + "," + newest.getLongitude();
	}
}
