/*
 * Builds the weather client lazily behind a synchronized singleton. The singleton keeps only the
 * application context, so the static instance never holds the first caller's activity. Tests reset
 * the instance field by reflection to get a client of their own.
 */
package util;

import android.content.Context;

import com.survivingwithandroid.weather.lib.WeatherClient;
import com.survivingwithandroid.weather.lib.WeatherConfig;
import com.survivingwithandroid.weather.lib.client.okhttp.WeatherDefaultClient;
import com.survivingwithandroid.weather.lib.exception.WeatherProviderInstantiationException;
import com.survivingwithandroid.weather.lib.provider.openweathermap.OpenweathermapProviderType;

/**
 * Holds the app's one WeatherClient: the okhttp client on the OpenWeatherMap provider.
 */
public class WeatherClientFactory {
	private static WeatherClientFactory instance;
	private final Context context;
	private WeatherClient client;

	private WeatherClientFactory(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized WeatherClientFactory getInstance(Context context) {
		if (instance == null) {
			instance = new WeatherClientFactory(context);
		}
		return instance;
	}

	/**
	 * Built on first use; null when the library can't build it.
	 */
	public synchronized WeatherClient getClient() {
		// A failed build leaves client null, so the next call tries again.
		if (client == null) {
			try {
				client = new WeatherClient.ClientBuilder().attach(context)
						.httpClient(WeatherDefaultClient.class)
						.provider(new OpenweathermapProviderType())
						.config(new WeatherConfig()).build();
			} catch (WeatherProviderInstantiationException e) {
				return null;
			}
		}
		return client;
	}
}
