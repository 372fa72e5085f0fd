/*
 * Runs LocationChooserDialog against a local WeatherServer that reads stubs/cities.csv, with the
 * JVM's HTTP proxy properties steering the weather client's requests to it. Typing goes through
 * the text watcher and the main-looper handler. Replies arrive asynchronously, so tests wait for
 * their effects on list rows, toasts, the saved setting and the dialog's result.
 */
package app.theme.the.tiger.sportup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.theme.weather.R;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.WeatherServer;
import util.LocationHelper;
import util.WeatherClientFactory;

@RunWith(RobolectricTestRunner.class)
public class LocationChooserDialogTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private WeatherServer server;
	private ActivityController<LocationChooserDialog> controller;
	private ListView cityList;

	@Before
	public void startDialog() throws Exception {
		// Port 0 lets the system pick a free port, which is read back with getPort.
		server = new WeatherServer(0, "stubs/cities.csv");
		// These properties send plain HTTP requests for any host to the local server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// Each test is a new process, with a weather client of its own.
		ReflectionHelpers.setStaticField(WeatherClientFactory.class, "instance", null);
		// Reading last known positions through LocationManager needs these permissions.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.ACCESS_FINE_LOCATION);
		controller = Robolectric.buildActivity(LocationChooserDialog.class).setup();
		cityList = controller.get().findViewById(R.id.city_list);
	}

	@After
	public void stopServer() {
		server.stop();
		// These are cleared so that later tests in the same JVM do not send requests to a stopped
		// server.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The weather client answers on the main looper, from its own threads. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// This tries at most 200 rounds of 25 ms, about five seconds, and each round runs whatever
		// the client posted to the main looper.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no answer in time", condition.getAsBoolean());
	}

	private void type(String query) {
		((EditText) controller.get().findViewById(R.id.location_query)).setText(query);
		// One second of looper time passes the watcher's 500 ms pause, so the query reaches the
		// search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private String row(int position) {
		View view = cityList.getAdapter().getView(position, null, cityList);
		// Joins the row's two lines with "|", giving "Paris|FR" for name and country.
		return ((TextView) view.findViewById(android.R.id.text1)).getText() + "|"
				+ ((TextView) view.findViewById(android.R.id.text2)).getText();
	}

	private void assertAutomaticRowOnly() {
		assertEquals(1, cityList.getAdapter().getCount());
		assertEquals(app.getString(R.string.pref_weather_location_automatic) + "|"
				+ app.getString(R.string.pref_weather_location_automatic_description), row(0));
	}

	private boolean canceledSent() {
		// Only broadcasts with action "canceled" aimed at this app's package count.
		return shadowOf(app).getBroadcastIntents().stream().anyMatch(intent -> "canceled"
				.equals(intent.getAction()) && app.getPackageName().equals(intent.getPackage()));
	}

	@Test
	public void typingListsMatchingCitiesWithCountry() throws Exception {
		type("par");
		// Rows follow the server's order, which keeps the city file's order: Paris FR, Paris US
		// and Parma IT all hold "par".
		waitFor(() -> cityList.getAdapter().getCount() == 3);
		assertEquals("Paris|FR", row(0));
		assertEquals("Paris|US", row(1));
		assertEquals("Parma|IT", row(2));
	}

	@Test
	public void emptyQueryOrNoMatchBringsBackAutomaticRow() throws Exception {
		type("par");
		waitFor(() -> cityList.getAdapter().getCount() == 3);
		// An empty query clears the list without a request, so the automatic row is back right
		// after the pause.
		type("");
		assertAutomaticRowOnly();
		type("par");
		waitFor(() -> cityList.getAdapter().getCount() == 3);
		type("zzz");
		// No city matches, so the empty reply brings the count back to one, the automatic row.
		waitFor(() -> cityList.getAdapter().getCount() == 1);
		assertAutomaticRowOnly();
	}

	@Test
	public void failedSearchShowsMessage() throws Exception {
		// With the server down the connection fails, and the client reports a connection error.
		server.stop();
		type("par");
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(app.getString(R.string.weather_no_location), ShadowToast.getTextOfLatestToast());
		assertAutomaticRowOnly();
	}

	@Test
	public void pickingCitySavesItAndCloses() throws Exception {
		type("london");
		waitFor(() -> row(0).equals("London|GB"));
		shadowOf(cityList).performItemClick(0);
		assertEquals("London,2643743", LocationHelper.getSavedLocation(app.getContentResolver()));
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertTrue(controller.get().isFinishing());
		controller.pause();
		assertFalse(canceledSent());
	}

	@Test
	public void leavingWithoutChoiceSendsCanceled() {
		controller.pause();
		assertTrue(canceledSent());
	}

	@Test
	public void automaticRowWithoutPositionShowsNoLocation() {
		shadowOf(cityList).performItemClick(0);
		// There are two toasts: the locating message, then the no-location message, since no
		// provider has a last known position.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.weather_no_location), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void automaticRowSavesAndListsNearestCities() throws Exception {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.86);
		here.setLongitude(2.34);
		// A current time on the GPS provider makes this the one last known position, so the search
		// uses it.
		here.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

		shadowOf(cityList).performItemClick(0);
		Toast locating = ShadowToast.getLatestToast();
		assertEquals(app.getString(R.string.locating), ShadowToast.getTextOfLatestToast());
		waitFor(() -> LocationHelper.getSavedLocation(app.getContentResolver()) != null);
		// The server sorts by distance, so Paris comes first and is saved with its id, and
		// Brussels is next.
		assertEquals("Paris,2988507", LocationHelper.getSavedLocation(app.getContentResolver()));
		assertEquals("Paris|FR", row(0));
		assertEquals("Brussels|BE", row(1));
		// The listener cancels the locating toast once the reply arrives.
		assertTrue(shadowOf(locating).isCancelled());
	}
}
