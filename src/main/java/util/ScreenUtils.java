/*
 * Both methods read display metrics from Resources.getSystem() rather than from an app Context.
 */
package util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen metrics without a Context, so they can be read at class load.
 */
public class ScreenUtils {
	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}

	public static int dpToPx(float dp) {
		// The result is truncated: 2.5 dp at density 1.5 gives 3.75, returned as 3.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				Resources.getSystem().getDisplayMetrics());
	}
}
