/*
 * Activity shown as a dialog for picking a weather city. The query field gets a QueryTextWatcher
 * and the list a CityClickListener, and both are given this activity. The static accessors let
 * such helpers reach the adapter, the handler, the chosen flag and searchCity. The result stays
 * RESULT_CANCELED unless changed elsewhere, and leaving without a choice broadcasts a canceled
 * intent. While the adapter holds no cities, it shows a single automatic-location row.
 */
package app.theme.the.tiger.sportup;

import util.AppContext;
import util.CityClickListener;
import util.CitySearchListener;
import util.LocationHelper;
import util.LocationSearchListener;
import util.QueryTextWatcher;
import util.SearchHandler;
import util.WeatherClientFactory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.theme.weather.R;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.exception.LocationProviderNotFoundException;
import com.survivingwithandroid.weather.lib.model.City;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class LocationChooserDialog extends Activity {
	private WeatherLocationAdapter adapter;
	private ListView cityList;
	private EditText locationQuery;
	private boolean chosen = false;

	public static WeatherLocationAdapter getAdapter(LocationChooserDialog dialog) {
		return dialog.adapter;
	}

	public static void search(LocationChooserDialog dialog, String query) {
		dialog.searchCity(query);
	}

	/**
	 * Returns the value it stores, so a caller can set and test the flag in one expression.
	 */
	public static boolean setChosen(LocationChooserDialog dialog, boolean chosen) {
		dialog.chosen = chosen;
		return chosen;
	}

	public static Handler getHandler(LocationChooserDialog dialog) {
		return dialog.handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Full width, height fits the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The window shrinks above the keyboard, so the list stays reachable.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// It stays the result unless something sets another one later.
		setResult(RESULT_CANCELED);
		setContentView(R.layout.dialog_weather_location_chooser);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving without a choice notifies receivers in this package with a "canceled" broadcast;
		// any failure to send it is ignored.
		if (!chosen)
			try {
				sendBroadcast(new Intent("canceled").setPackage(getPackageName()));
			} catch (Exception e) {
			}
	}

	private void initViews() {
		// The adapter starts empty, so only the automatic-location row shows until cities are
		// added.
		this.adapter = new WeatherLocationAdapter(this, new ArrayList());
		this.cityList = findViewById(R.id.city_list);
		this.cityList.setAdapter(adapter);
		this.cityList.setOnItemClickListener(new CityClickListener(this));
		this.locationQuery = findViewById(R.id.location_query);
		this.locationQuery.addTextChangedListener(new QueryTextWatcher(this));
	}

	private void searchCity(String query) {
		WeatherClient client = WeatherClientFactory.getInstance(AppContext.get()).getClient();
		// With no weather client, nothing is searched and the list stays as it was.
		if (client != null) {
			client.searchCity(query, new CitySearchListener(this));
		}
	}

	/**
	 * Built with this activity during construction, before onCreate runs.
	 */
	private Handler handler = new SearchHandler(this);

	public static class WeatherLocationAdapter extends ArrayAdapter {
		private List cities;
		private Context context;

		public static void showMessage(Context context, int msg) {
			showToast(context, msg);
		}

		@Override
		public Object getItem(int index) {
			return getCity(index);
		}

		public WeatherLocationAdapter(Context context,
				List cities) {
			super(context, R.layout.list_item_weather_location_result,
					cities);
			this.cities = cities;
			this.context = context;
		}

		@Override
		public int getCount() {
			// Never reports zero rows: an empty list still yields one row, the automatic-location
			// entry.
			return Math.max(1, this.cities.size());
		}

		public City getCity(int index) {
			// Returns null only for the placeholder, index 0 with no cities. Any other index must
			// lie within the list, or get throws.
			return (index != 0) || (this.cities.size() != 0) ? (City) this.cities
					.get(index) : null;
		}

		@Override
		public long getItemId(int index) {
			// The placeholder gets id -1. A real city's item id is the hash of its getId() value,
			// so cities with equal ids share an item id.
			if ((index == 0) && (this.cities.size() == 0))
				return -1;
			City city = (City) this.cities.get(index);
			return city.getId().hashCode();
		}

		public String getCityKey(int index) {
			String cityName = "";
			if ((index != 0) || (this.cities.size() != 0)) {
				City city = (City) this.cities.get(index);
				// The key is name, comma, id: a city named Oslo with id 42 gives "Oslo,42".
				cityName = city.getName() + "," + city.getId();
			} else {
				// The automatic entry starts locating and yields an empty key
				locateCurrent(this.context);
			}
			return cityName;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			View view = convertView;
			// A row is inflated only when no recycled view is passed in.
			if (view == null)
				view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(
								R.layout.list_item_weather_location_result,
								parent, false);
			// The placeholder row shows the automatic-location title and description instead of a
			// city.
			if ((position == 0) && (cities.size() == 0)) {
				TextView title = view
						.findViewById(android.R.id.text1);
				title.setText(R.string.pref_weather_location_automatic);
				TextView desc = view
						.findViewById(android.R.id.text2);
				desc.setText(R.string.pref_weather_location_automatic_description);
			} else {
				City city = (City) this.cities.get(position);
				TextView name = view
						.findViewById(android.R.id.text1);
				name.setText(city.getName());
				TextView countryText = view
						.findViewById(android.R.id.text2);
				countryText.setText(city.getCountry());
			}
			return view;
		}

		private String locateCurrent(Context context) {
			String cityName = "";
			// The same long toast is later handed to LocationSearchListener together with this
			// adapter.
			Toast toast = Toast.makeText(this.context,
					context.getString(R.string.locating), Toast.LENGTH_LONG);
			toast.show();
			String locateLatLon = LocationHelper.getLatLon(context);
			// With no coordinates, no client lookup is made and the method returns the empty
			// string.
			if (locateLatLon == null) {
				showMessage(context, R.string.weather_no_location);
			} else {
				WeatherClient client = WeatherClientFactory.getInstance(context)
						.getClient();
				if (client != null) {
					try {
						// A missing location provider or a SecurityException is caught here and
						// shows the no-location message instead.
						client.searchCityByLocation(WeatherClient.createDefaultCriteria(),
								new LocationSearchListener(this, toast, context));
					} catch (LocationProviderNotFoundException
							| SecurityException e) {
						showMessage(context, R.string.weather_no_location);
					}
				}
				// Whatever LocationHelper has saved is read right after the lookup starts, whether
				// or not a client was available.
				cityName = LocationHelper.getSavedLocation(context
						.getContentResolver());
			}
			return cityName;
		}

		private static void showToast(Context context, int msg) {
			Toast.makeText(context,
					context.getString(msg), Toast.LENGTH_SHORT).show();
		}
	}
}
