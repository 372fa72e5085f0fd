/*
 * Renders a home-screen widget as one bitmap and pushes it to every instance of this provider. The
 * bitmap shows the battery percentage over a background image, plus one of ten battery bar images.
 * A new level arrives through updateBattery, which runs buildViews, then updateClock (stores the
 * level), then renderWidget (clears the shared bitmap), then drawBackground, then drawBattery, and
 * finally pushUpdate. The bitmap, its canvas, the level and the click intent are static, so every
 * call shares one drawing surface and relies on that order. onEnabled and onDisabled start and
 * stop WidgetScheduler, and onDisabled also frees the shared bitmap.
 */
package app.theme.the.tiger.sportup;

import util.TimeFormatter;
import util.ScreenUtils;
import util.FontCache;
import util.WidgetIntents;
import util.WidgetScheduler;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.RemoteViews;

public class BatteryWidgetProvider extends AppWidgetProvider {
	/**
	 * The two ternaries use complementary tests on the same screen width, so baseHeight always
	 * equals baseWidth and scaleRatio is always 1. Both are 720 when the screen is wider than 1000
	 * px, and 600 otherwise.
	 */
	private static final float baseWidth = (ScreenUtils.getScreenWidth() > 1000)?720:600;
	private static final float baseHeight = (ScreenUtils.getScreenWidth() <= 1000)?600:720;
	private static final float scaleRatio = baseHeight / baseWidth;
	private static final float scale = baseWidth / 1080;
	/**
	 * The screen width is scaled by baseWidth/1080 and capped at baseWidth. For a 1080 px screen,
	 * scale is 720/1080 ≈ 0.667 and contentWidth = min(720, 720) = 720. For an 800 px screen,
	 * scale is 600/1080 ≈ 0.556 and contentWidth = min(444, 600) = 444.
	 */
	private static final int contentWidth = Math.min(
			(int) (ScreenUtils.getScreenWidth() * scale), (int) baseWidth);
	private static final int contentHeight = (int) (contentWidth * scaleRatio);

	/**
	 * Margin on every side of the content box, so the cached bitmap measures contentWidth +
	 * 2·padding by contentHeight + 2·padding.
	 */
	private static final int padding = ScreenUtils.dpToPx(8f);

	private static String[] dayNames = { "Sun", "Mon", "Tue", "Wed", "Thu",
			"Fri", "Sat" };
	private static boolean initialized = false;

	/**
	 * Last level passed to updateBattery; drawBattery reads it, so it has to be stored before
	 * rendering starts.
	 */
	public static int batteryLevel;

	/**
	 * The click intent is created once and then reused; the canvas stays bound to cachedBitmap
	 * until recycleBitmaps clears both.
	 */
	private static PendingIntent pendingIntent;
	private static Canvas canvas;
	private static Bitmap cachedBitmap;

	enum LoadState {
		UNKOWN, LOADDING, SUCESSED, FAILED;
	}

	private static LoadState loadState = LoadState.UNKOWN;

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
	}

	@Override
	public void onDisabled(Context context) {
		// Runs when the last instance is removed, freeing the shared bitmap before the scheduler
		// stops.
		recycleBitmaps();
		WidgetScheduler.stop(context);
	}

	@Override
	public void onEnabled(Context context) {
		WidgetScheduler.start(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// No drawing happens here; the update service is asked to run it.
		WidgetUpdateService.startUpdate(context);
	}

	/**
	 * Entry point for a new level: builds the views around a freshly drawn bitmap and sends them
	 * to all instances.
	 */
	public static void updateBattery(Context context, int level) {
		pushUpdate(context, buildViews(context, level));
	}

	private static void recycleBitmaps() {

		if (null != cachedBitmap && !cachedBitmap.isRecycled()) {
			cachedBitmap.recycle();
			cachedBitmap = null;
		}

		// The canvas draws into the bitmap that was just recycled, so it is dropped as well.
		// renderWidget only builds a canvas when this field is null, so a kept canvas would still
		// point at the freed pixels.
		if (null != canvas) {
			canvas = null;
		}
	}

	private static RemoteViews buildViews(Context context, int level) {

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.widget_main_3);

		// Runs before renderWidget because it stores the level that drawBattery prints.
		updateClock(context, level);

		views.setImageViewBitmap(R.id.widget_3, renderWidget(context));

		// The click intent is built on the first call only and reused on later updates.
		if (!initialized) {
			pendingIntent = WidgetIntents.createClickIntent(context);
			initialized = true;
		}
		views.setOnClickPendingIntent(R.id.widget_3, pendingIntent);

		return views;
	}

	private static void updateClock(Context context, int level) {
		TimeFormatter.getInstance().formatTime("hh", "mm");
		batteryLevel = level;
		TimeFormatter.getInstance().formatDate("MMMM", "d", "yyyy");
		TimeFormatter.getInstance().update(context);
		TimeFormatter.getInstance().formatWeekday("EEEE");
	}

	private static Bitmap renderWidget(Context context) {
		// Allocated once and reused on every update; only recycleBitmaps resets it to null.
		if (cachedBitmap == null) {
			cachedBitmap = Bitmap.createBitmap(contentWidth + padding * 2,
					contentHeight + padding * 2, Bitmap.Config.ARGB_8888);
		}
		if (null == canvas) {
			canvas = new Canvas(cachedBitmap);
		}
		// The reused bitmap still holds the previous frame, so it is cleared before redrawing.
		cachedBitmap.eraseColor(Color.TRANSPARENT);
		drawBackground(context);
		return cachedBitmap;
	}

	private static void drawBackground(Context context) {
		
		Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Bitmap bckBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.widget_bg_3);
		Matrix scaleMatrix = new Matrix();
		// The background is enlarged by 1.4 in each direction before it is centered.
		scaleMatrix.postScale(1.4f, 1.4f);
		Bitmap scaledBckBitmap = Bitmap.createBitmap(bckBitmap, 0, 0,
				bckBitmap.getWidth(), bckBitmap.getHeight(), scaleMatrix, true);
		
		int W = scaledBckBitmap.getWidth();
		int H = scaledBckBitmap.getHeight();
		
		// Centers the scaled background in the content box. With contentWidth 720 and W 600, Ox =
		// padding + 60. A background larger than the box gives an offset below padding.
		int Ox = padding + (contentWidth - W)/2;
		int Oy = padding + (contentHeight - H)/2;
		
		canvas.drawBitmap(scaledBckBitmap, Ox, Oy, bitmapPaint);
		// Drawn after the background, so the battery layer lands on top of it.
		drawBattery(context);

	}
	

	/**
	 * Needs the canvas created by renderWidget. It rebuilds the same scaled background only to
	 * measure it, so the text and the bar share the centered box that drawBackground used.
	 */
	public static void drawBattery(Context context) {
		Bitmap bckBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.widget_bg_3);
		Matrix scaleMatrix = new Matrix();
		scaleMatrix.postScale(1.4f, 1.4f);
		Bitmap scaledBckBitmap = Bitmap.createBitmap(bckBitmap, 0, 0,
				bckBitmap.getWidth(), bckBitmap.getHeight(), scaleMatrix, true);
		
		Bitmap bitmapb10 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_10);
		Bitmap bitmapb20 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_20);
		Bitmap bitmapb30 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_30);
		Bitmap bitmapb40 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_40);
		Bitmap bitmapb50 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_50);
		Bitmap bitmapb60 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_60);
		Bitmap bitmapb70 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_70);
		Bitmap bitmapb80 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_80);
		Bitmap bitmapb90 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_90);
		Bitmap bitmapb100 = BitmapFactory.decodeResource(
				context.getResources(),R.drawable.baterry_100);
		Bitmap scaledBitmapb10 = Bitmap.createBitmap(bitmapb10, 0, 0,
				bitmapb10.getWidth(), bitmapb10.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb20 = Bitmap.createBitmap(bitmapb20, 0, 0,
				bitmapb20.getWidth(), bitmapb20.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb30 = Bitmap.createBitmap(bitmapb30, 0, 0,
				bitmapb30.getWidth(), bitmapb30.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb40 = Bitmap.createBitmap(bitmapb40, 0, 0,
				bitmapb40.getWidth(), bitmapb40.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb50 = Bitmap.createBitmap(bitmapb50, 0, 0,
				bitmapb50.getWidth(), bitmapb50.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb60 = Bitmap.createBitmap(bitmapb60, 0, 0,
				bitmapb60.getWidth(), bitmapb60.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb70 = Bitmap.createBitmap(bitmapb70, 0, 0,
				bitmapb70.getWidth(), bitmapb70.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb80 = Bitmap.createBitmap(bitmapb80, 0, 0,
				bitmapb80.getWidth(), bitmapb80.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb90 = Bitmap.createBitmap(bitmapb90, 0, 0,
				bitmapb90.getWidth(), bitmapb90.getHeight(), scaleMatrix, true);
		Bitmap scaledBitmapb100 = Bitmap.createBitmap(bitmapb100, 0, 0,
				bitmapb100.getWidth(), bitmapb100.getHeight(), scaleMatrix, true);
		
		int W = scaledBckBitmap.getWidth();
		int H = scaledBckBitmap.getHeight();
		int Ox = padding + (contentWidth - W)/2;
		int Oy = padding + (contentHeight - H)/2;
		
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect bounds  = new Rect();
		// With center alignment, drawText treats x as the horizontal middle of the text.
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTypeface(FontCache.getTypeface(context,
				context.getResources().getString(R.string.battery_font_type_3)));
		textPaint.setColor(context.getResources().getColor(R.color.battery_color_3));
		textPaint.setTextSize(context.getResources().getDimension(R.dimen.battery_size_3));
		
		String text = batteryLevel+"%";
		textPaint.getTextBounds(text, 0, text.length(), bounds);
		int x_battery = (W - text.length())/2 + Ox;
		// drawText takes the baseline, not the top, so the text height is added back. With H 600
		// and a text height of 40, y_battery = 280 + Oy and the baseline lands at 320 + Oy,
		// centering the text vertically.
		int y_battery = (H - bounds.height())/2 + Oy;
		canvas.drawText(text, x_battery, y_battery + bounds.height(), textPaint);
		
		// The bar image is chosen in bands of ten, each with an inclusive upper bound: 35 falls in
		// (30, 40] and uses baterry_40. The bands don't overlap, so at most one image is drawn.
		// Any level at or below 10, negatives included, uses baterry_10, and a level above 100
		// draws no bar.
		if(batteryLevel <= 10){
			
			int w = scaledBitmapb10.getWidth();
			int h = scaledBitmapb10.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			// Each bar image is centered in the same box and drawn after the text, so it covers
			// the text where they overlap.
			canvas.drawBitmap(scaledBitmapb10, x_battery, y_battery, textPaint);
			
		}
		
		if(batteryLevel > 10 && batteryLevel <= 20){
			
			int w = scaledBitmapb20.getWidth();
			int h = scaledBitmapb20.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb20, x_battery, y_battery, textPaint);
			
		}
		
		if(batteryLevel > 20 && batteryLevel <= 30){
			
			int w = scaledBitmapb30.getWidth();
			int h = scaledBitmapb30.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb30, x_battery, y_battery, textPaint);
			
		}
		
		if(batteryLevel > 30 && batteryLevel <= 40){
			
			int w = scaledBitmapb40.getWidth();
			int h = scaledBitmapb40.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb40, x_battery, y_battery, textPaint);
			
		}
		
		if(batteryLevel > 40 && batteryLevel <= 50){
			
			int w = scaledBitmapb50.getWidth();
			int h = scaledBitmapb50.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb50, x_battery, y_battery, textPaint);
			
		}
		
		if(batteryLevel > 50 && batteryLevel <= 60){
			int w = scaledBitmapb60.getWidth();
			int h = scaledBitmapb60.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb60, x_battery, y_battery, textPaint);
			
		}
		if(batteryLevel > 60 && batteryLevel <= 70){
			
			int w = scaledBitmapb70.getWidth();
			int h = scaledBitmapb70.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb70, x_battery, y_battery, textPaint);
			
		}
		if(batteryLevel > 70 && batteryLevel <= 80){
			int w = scaledBitmapb80.getWidth();
			int h = scaledBitmapb80.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb80, x_battery, y_battery, textPaint);
			
		}
		if(batteryLevel > 80 && batteryLevel <= 90){
			
			int w = scaledBitmapb90.getWidth();
			int h = scaledBitmapb90.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb90, x_battery, y_battery, textPaint);
			
		}
		if(batteryLevel > 90 && batteryLevel <= 100){
			int w = scaledBitmapb100.getWidth();
			int h = scaledBitmapb100.getHeight();
			x_battery = (W - w)/2 + Ox;
			y_battery = (H - h)/2 + Oy;
			canvas.drawBitmap(scaledBitmapb100, x_battery, y_battery, textPaint);
			
		}
	 }


	private static void pushUpdate(Context context, RemoteViews views) {
		// Naming the provider by ComponentName updates every instance at once instead of specific
		// widget IDs.
		ComponentName thisWidget = new ComponentName(context,
				BatteryWidgetProvider.class);
		AppWidgetManager.getInstance(context).updateAppWidget(thisWidget, views);
	}

}
