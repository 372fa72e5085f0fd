/*
 * start and stop build equal PendingIntents, with the same service Intent and request code 0; this
 * is how stop finds and cancels the alarm that start set.
 */
package util;

import app.theme.the.tiger.sportup.WidgetUpdateService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * The widget's periodic refresh: an inexact repeating alarm that starts WidgetUpdateService.
 */
public class WidgetScheduler {
	private static final long INTERVAL = AlarmManager.INTERVAL_HALF_HOUR;

	public static void start(Context context) {
		// ELAPSED_REALTIME does not wake the device, and the first run comes one interval, half an
		// hour, after start. Each run starts WidgetUpdateService, whose onStartCommand redraws the
		// battery.
		alarmManager(context).setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + INTERVAL, INTERVAL, refreshIntent(context));
	}

	public static void stop(Context context) {
		alarmManager(context).cancel(refreshIntent(context));
	}

	private static AlarmManager alarmManager(Context context) {
		return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private static PendingIntent refreshIntent(Context context) {
		return PendingIntent.getService(context, 0,
				new Intent(context, WidgetUpdateService.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
