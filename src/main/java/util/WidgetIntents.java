/*
 * Wraps the chooser launch in a PendingIntent for the widget's RemoteViews.
 */
package util;

import app.theme.the.tiger.sportup.LocationChooserDialog;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class WidgetIntents {
	/**
	 * Opens the location chooser; the widget runs it from the home screen, outside any task.
	 */
	public static PendingIntent createClickIntent(Context context) {
		Intent intent = new Intent(context, LocationChooserDialog.class)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every call reuse one PendingIntent,
		// updating it rather than adding another.
		return PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
}
