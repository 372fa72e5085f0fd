/*
 * Reads the battery state in two ways that both end in updateBattery. In onStartCommand, a
 * registerReceiver call with a null receiver gets the current value. batteryReceiver, registered
 * in onCreate and unregistered in onDestroy, gets each later change. START_STICKY lets the system
 * recreate the service after killing it and call onStartCommand again, so each start redraws.
 */
package app.theme.the.tiger.sportup;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

/**
 * Keeps the battery widget current: on every start it reads the sticky battery broadcast, and
 * while it runs it redraws the widget on every battery change.
 */
public class WidgetUpdateService extends Service {
	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast that registering delivers is the one onStartCommand has drawn.
			if (!isInitialStickyBroadcast()) {
				updateBattery(intent);
			}
		}
	};

	public static void startUpdate(Context context) {
		context.startService(new Intent(context, WidgetUpdateService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null receiver registers nothing and only returns the sticky intent, or null before any
		// was sent, which updateBattery skips.
		updateBattery(registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void updateBattery(Intent battery) {
		if (battery != null) {
			int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
			// This is integer math: level 114 of scale 200 gives 11400 / 200 = 57, drawn as 57%.
			BatteryWidgetProvider.updateBattery(this, level * 100 / scale);
		}
	}
}
