/*
 * Receives the weather client's reply to a typed search and replaces the dialog adapter's rows
 * with the cities found. LocationChooserDialogTest's "zzz" search shows that an empty reply leaves
 * only the automatic row. Both kinds of error show the same no-location toast and leave the rows
 * unchanged.
 */
package util;

import app.theme.the.tiger.sportup.LocationChooserDialog;
import app.theme.the.tiger.sportup.LocationChooserDialog.WeatherLocationAdapter;
import app.theme.weather.R;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.WeatherLibException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.List;

/**
 * Lists the cities a search found; none brings back the automatic row.
 */
public class CitySearchListener implements WeatherClient.CityEventListener {
	private final LocationChooserDialog dialog;

	public CitySearchListener(LocationChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onCityListRetrieved(List<City> cities) {
		WeatherLocationAdapter adapter = LocationChooserDialog.getAdapter(dialog);
		// Clearing first makes each reply replace the previous rows rather than extend them.
		adapter.clear();
		adapter.addAll(cities);
	}

	@Override
	public void onWeatherError(WeatherLibException e) {
		WeatherLocationAdapter.showMessage(dialog, R.string.weather_no_location);
	}

	@Override
	public void onConnectionError(Throwable t) {
		WeatherLocationAdapter.showMessage(dialog, R.string.weather_no_location);
	}
}
