/*
 * Creates the wallpaper service and one engine by hand, lets the engine draw, and reads what
 * reached the surface's canvas through its shadow description. It then checks that destroying the
 * engine recycles its background bitmap.
 */
package app.theme.the.tiger.sportup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.service.wallpaper.WallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WallpaperDrawServiceTest {
	@Test
	public void visibleEngineDrawsWallpaperAndDestroyRecyclesIt() {
		WallpaperService service = Robolectric.buildService(WallpaperDrawService.class).create().get();
		WallpaperDrawService.WallpaperEngine engine =
				(WallpaperDrawService.WallpaperEngine) service.onCreateEngine();
		// The engine is driven directly, so onCreate is given the engine's own surface holder.
		engine.onCreate(engine.getSurfaceHolder());
		// The wallpaper host's part: the engine is attached and may draw.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);

		// Becoming visible is what makes the engine draw a frame.
		engine.onVisibilityChanged(true);

		Canvas canvas = engine.getSurfaceHolder().getSurface().lockCanvas(null);
		// Drawn once, at 0,0 (any other place would be named).
		assertEquals("Bitmap for resource:app.theme.the.tiger.sportup:drawable/wallpaper",
				shadowOf(canvas).getDescription());

		engine.onVisibilityChanged(false);
		engine.onDestroy();
		// background is read directly, which the shared package allows.
		assertTrue(engine.background.isRecycled());
	}
}
