/*
 * Keeps the running Application in a static field set in onCreate, so get() returns null until
 * that has run.
 */
package util;

import android.app.Application;

/**
 * The app's Application, named in the manifest; get() hands it to code that has no Context.
 */
public class AppContext extends Application {
	private static AppContext instance;

	public static AppContext get() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
