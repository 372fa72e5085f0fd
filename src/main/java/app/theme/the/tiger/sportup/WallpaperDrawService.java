/*
 * Live wallpaper that paints the drawable named "wallpaper" at the top-left of the surface. Each
 * engine decodes the image on construction and draws a frame whenever it becomes visible. Any
 * pending drawRunnable is removed when the engine is hidden, after each frame and on destroy. The
 * static draw method exposes drawFrame to code outside the engine.
 */
package app.theme.the.tiger.sportup;

import util.DrawRunnable;
import util.ResourceHelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallpaperDrawService extends WallpaperService {
	@Override
	public Engine onCreateEngine() {
		return new WallpaperEngine();
	}

	public class WallpaperEngine extends Engine {

		private Paint paint = new Paint();
		private boolean visible;
		Handler handler = new Handler();
		Bitmap background;

		public WallpaperEngine() {
			// The drawable is looked up by name at run time; if this decode yields null, drawFrame
			// tries again.
			background = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), ResourceHelper.getIdentifier(
					getApplicationContext(), "drawable", "wallpaper"));

		}

		@Override
		public void onCreate(SurfaceHolder holder) {
			super.onCreate(holder);
			paint.setColor(Color.WHITE);
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			handler.removeCallbacks(drawRunnable);
			// Recycled only if the image was decoded and is still live.
			if (null != background && !background.isRecycled()) {
				background.recycle();
			}
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xOffsetStep, float yOffsetStep, int xPixelOffset,
				int yPixelOffset) {
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunnable);
			}
		}

		private final Runnable drawRunnable = new DrawRunnable(this);

		public static void draw(WallpaperEngine wallpaperEngine) {
			wallpaperEngine.drawFrame();
		}

		private void drawFrame() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null, and then nothing is drawn or unlocked.
				c = holder.lockCanvas();
				if (c != null) {

					c.save();
					if (background == null)
						background = BitmapFactory.decodeResource(
								getApplicationContext().getResources(),
								ResourceHelper.getIdentifier(getApplicationContext(),
										"drawable", "wallpaper"));
					if (background != null)
						c.drawBitmap(background, 0, 0, paint);
					c.restore();

				}
			} finally {
				// Unlocking in finally posts the canvas even if drawing throws, so the surface is
				// not left locked.
				if (c != null)
					holder.unlockCanvasAndPost(c);
			}
			// Drops any queued redraw, so the next frame waits until something asks for one.
			handler.removeCallbacks(drawRunnable);
		}
	}
}
