/*
 * Runs one wallpaper frame by calling WallpaperEngine.draw on the engine it was built with, so a
 * frame can be queued as a Runnable.
 */
package util;

import app.theme.the.tiger.sportup.WallpaperDrawService.WallpaperEngine;

/**
 * A queued frame of the live wallpaper.
 */
public class DrawRunnable implements Runnable {
	private final WallpaperEngine engine;

	public DrawRunnable(WallpaperEngine engine) {
		this.engine = engine;
	}

	@Override
	public void run() {
		WallpaperEngine.draw(engine);
	}
}
