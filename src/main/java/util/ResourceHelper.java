/*
 * Finds this app's resources by type and name through Resources.getIdentifier, resolved in the
 * app's own package.
 */
package util;

import android.content.Context;

public class ResourceHelper {
	/**
	 * The id of this app's resource of the given type and name, or 0 when there is none.
	 */
	public static int getIdentifier(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
