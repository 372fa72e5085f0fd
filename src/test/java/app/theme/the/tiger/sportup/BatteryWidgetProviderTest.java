/*
 * Drives BatteryWidgetProvider and WidgetUpdateService under Robolectric as a home screen would. A
 * sticky battery broadcast sets the level, placing a widget starts the service, and the test runs
 * that service. The bitmap in the widget's ImageView is then read back through its shadow's
 * description of what was drawn on it.
 */
package app.theme.the.tiger.sportup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.RemoteViews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import util.FontCache;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BatteryWidgetProviderTest.ShadowWidgetHost.class)
public class BatteryWidgetProviderTest {
	/** The home screen's part: an update for the provider reaches each of its placed widgets. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetHost extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// The provider updates by ComponentName; passing on its placed ids makes each widget
			// receive the update, so getViewFor shows it.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** Each test is a new process: the widget's click intent is made again. */
	@Before
	public void newProcess() {
		ReflectionHelpers.setStaticField(BatteryWidgetProvider.class, "initialized", false);
	}

	private void setBattery(int level, int scale) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, scale));
		// Idling the main looper delivers the broadcast to the service's receiver once one is
		// registered. Before placeWidget, it only leaves the sticky intent for onStartCommand to
		// read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Places the widget; the host then runs the service that onUpdate started. */
	private int placeWidget() {
		int widgetId = widgets.createWidget(BatteryWidgetProvider.class, R.layout.widget_main_3);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(WidgetUpdateService.class.getName(), started.getComponent().getClassName());
		// startService only records the Intent here, so the test builds the service itself: create
		// registers the battery receiver, and startCommand draws the current level.
		Robolectric.buildService(WidgetUpdateService.class, started).create().startCommand(0, 1);
		return widgetId;
	}

	private ImageView widgetImage(int widgetId) {
		return widgets.getViewFor(widgetId).findViewById(R.id.widget_3);
	}

	private static Bitmap bitmap(ImageView image) {
		return ((BitmapDrawable) image.getDrawable()).getBitmap();
	}

	private static String drawn(ImageView image) {
		// The description lists, one per line, what was drawn into the bitmap, with resource names
		// such as drawable/widget_bg_3.
		return shadowOf(bitmap(image)).getDescription();
	}

	@Test
	public void placedWidgetShowsBatteryLevel() {
		// 114 of 200 is 57%, and the expected icon is the next ten up, baterry_60.
		setBattery(114, 200);
		String drawn = drawn(widgetImage(placeWidget()));
		assertTrue(drawn, drawn.contains("drawable/widget_bg_3"));
		assertTrue(drawn, drawn.contains("drawable/baterry_60"));

		// The last text drawn on the provider's static canvas is the percentage; its font, colour
		// and size come from the _3 resources.
		Canvas canvas = ReflectionHelpers.getStaticField(BatteryWidgetProvider.class, "canvas");
		ShadowCanvas.TextHistoryEvent text = shadowOf(canvas)
				.getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1);
		assertEquals("57%", text.text);
		assertEquals(FontCache.getTypeface(app, app.getString(R.string.battery_font_type_3)),
				text.paint.getTypeface());
		assertEquals(app.getResources().getColor(R.color.battery_color_3), text.paint.getColor());
		assertEquals(app.getResources().getDimension(R.dimen.battery_size_3),
				text.paint.getTextSize(), 0f);
	}

	@Test
	public void runningServiceRedrawsEachLevelWithOneIcon() {
		ImageView image = widgetImage(placeWidget());
		// Each pair is a level and its expected icon: 0 gets the lowest icon, 10 stays 10, 11 goes
		// up to 20, and 100 stays 100.
		int[][] levelIcon = { { 0, 10 }, { 10, 10 }, { 11, 20 }, { 100, 100 } };
		for (int[] pair : levelIcon) {
			setBattery(pair[0], 100);
			String[] drawn = drawn(image).split("\n");
			// Always three lines means each redraw replaces the previous drawing instead of adding
			// to it. The space after the number keeps baterry_10 from matching baterry_100.
			assertEquals(3, drawn.length);
			assertTrue(drawn[2], drawn[2].contains("drawable/baterry_" + pair[1] + " "));
		}
		// 101% has no icon, so the drawing names none.
		setBattery(101, 100);
		assertFalse(drawn(image), drawn(image).contains("baterry_"));
	}

	@Test
	public void firstWidgetStartsRefreshAndLastRemovedStopsIt() {
		BatteryWidgetProvider provider = new BatteryWidgetProvider();
		// ENABLED comes with the first placed widget; the test expects it to schedule a repeating
		// alarm that starts WidgetUpdateService.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(WidgetUpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(alarm.getIntervalMs() > 0);

		setBattery(40, 100);
		Bitmap shown = bitmap(widgetImage(placeWidget()));
		// DISABLED follows the removal of the last widget; afterwards no alarm remains and the
		// bitmap the widget showed is recycled.
		provider.onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
		assertNull(alarms.getNextScheduledAlarm());
		assertTrue(shown.isRecycled());
	}

	@Test
	public void tappingWidgetOpensLocationChooserAfterEveryUpdate() {
		// Views are rebuilt from each RemoteViews rather than patched, so the tap only works if
		// every update sets it again.
		widgets.setAlwaysRecreateViewsDuringUpdate(true);
		setBattery(80, 100);
		int widgetId = placeWidget();
		// The still-running service redraws on this change, which replaces the widget's views once
		// more.
		setBattery(81, 100);

		widgetImage(widgetId).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(LocationChooserDialog.class.getName(), opened.getComponent().getClassName());
	}
}
