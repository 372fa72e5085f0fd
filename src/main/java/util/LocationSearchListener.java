/*
 * Answers the position search started by the automatic row. It is given the locating toast to
 * cancel and the adapter to fill, and it saves a location only when at least one city came back;
 * empty replies and both kinds of error go through noLocation.
 */
package util;

import app.theme.the.tiger.sportup.LocationChooserDialog.WeatherLocationAdapter;
import app.theme.weather.R;

import android.content.Context;
import android.widget.Toast;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Answers the automatic row's search: the nearest city found becomes the weather location and
 * the found cities are listed. Every answer ends the "locating" toast.
 */
public class LocationSearchListener implements WeatherClient.CityEventListener {
	private final WeatherLocationAdapter adapter;
	private final Toast locatingToast;
	private final Context context;

	public LocationSearchListener(WeatherLocationAdapter adapter, Toast locatingToast,
			Context context) {
		this.adapter = adapter;
		this.locatingToast = locatingToast;
		this.context = context;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		// This is checked before clearing, so an empty reply keeps the current rows and saves
		// nothing.
		if (cities.isEmpty()) {
			noLocation();
			return;
		}
		locatingToast.cancel();
		adapter.clear();
		// The saved key is read back from the adapter, so the cities must be added first. In
		// LocationChooserDialogTest, the position 48.86, 2.34 makes Paris first, saved as
		// "Paris,2988507".
		adapter.addAll(cities);
		// The service lists the nearest city first.
		LocationHelper.saveLocation(context.getContentResolver(), adapter.getCityKey(0));
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		noLocation();
	}

	@Override
	public void onConnectionError(Throwable t) {
		noLocation();
	}

	private void noLocation() {
		locatingToast.cancel();
		WeatherLocationAdapter.showMessage(context, R.string.weather_no_location);
	}
}
