/*
 * One shared instance holds one Date that every format call reads, so parts formatted between two
 * update calls always agree. update ignores its Context.
 */
package util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats parts of the moment of the last update(), each with its own date pattern.
 */
public class TimeFormatter {
	private static TimeFormatter instance;
	private Date now = new Date();

	public static synchronized TimeFormatter getInstance() {
		if (instance == null) {
			instance = new TimeFormatter();
		}
		return instance;
	}

	public void update(Context context) {
		now = new Date();
	}

	public String formatTime(String hourPattern, String minutePattern) {
		// Each part uses the default locale at call time: hour pattern "HH" and minute pattern
		// "mm" at 9:05 give "09:05".
		return format(hourPattern) + ":" + format(minutePattern);
	}

	public String formatDate(String monthPattern, String dayPattern, String yearPattern) {
		return format(monthPattern) + " " + format(dayPattern) + ", " + format(yearPattern);
	}

	public String formatWeekday(String pattern) {
		return format(pattern);
	}

	private String format(String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(now);
	}
}
