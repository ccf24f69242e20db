/*
 * Decodes drawable resources into bitmaps sized or cropped for the current display, with helpers
 * for ImageViews and a circular crop. Every decode reads resources through ApplicationHooks'
 * context and display sizes through its window manager. The two background setters crop once and
 * keep the result in static fields, so only the first call's resource and dimensions count, and
 * later calls reuse the cached bitmap. The shared static options set the purgeable flag for the
 * background and ImageView helpers, while the sampled decode builds its own options.
 */
package com.dordario.motiontennis;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.widget.ImageView;

public class BitmapUtils {
	/**
	 * Shared by setBackGroundImage, setMainMenuBackGroundImage and setImageToImageView; configured
	 * once in the static block below.
	 */
	static BitmapFactory.Options options = new BitmapFactory.Options();
	static Bitmap backGroundBitmap = null;
	static Bitmap mainMenuBackGroundBitmap = null;
	/**
	 * Width of the cached main-menu bitmap; it stays 0 until setMainMenuBackGroundImage first
	 * decodes.
	 */
	static int imageWidth=0;
	/**
	 * Holds only the most recent bitmap from setImageToImageView; each call replaces it.
	 */
	static Bitmap commanBitmap;
	static {
		options.inPurgeable = true;
	}
	public static Bitmap decodeSampledBitmapFromResource(int resourceId,
			int scaleFactor) {
		// These local options shadow the static ones, so this decode does not use the purgeable
		// flag. The first decode only fills outWidth and outHeight for calculateInSampleSize, and
		// the second decodes pixels at the chosen sample size.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		Resources res = ApplicationHooks.getContext().getResources();
		BitmapFactory.decodeResource(res, resourceId, options);
		// The target size is the display divided by scaleFactor, e.g. a 1920x1080 display with
		// factor 2 asks for 960x540; a factor of 0 throws ArithmeticException.
		int reqWidth = ApplicationHooks.getWindowManager()
				.getDefaultDisplay().getWidth()/ scaleFactor;
		int reqHeight = ApplicationHooks.getWindowManager()
				.getDefaultDisplay().getHeight()/ scaleFactor;

		options.inSampleSize = BitmapUtils.calculateInSampleSize(options,
				reqWidth, reqHeight);

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resourceId, options);
	}
	public static Bitmap getPlayerImage(int imageResource){
		Bitmap bitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), imageResource);
		// This local shadows the static imageWidth, which stays untouched.
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int desiredWidth = imageWidth;
		// Keeps the full width and the top part of the image, at most display height / 1.5 tall: a
		// 1080-pixel display allows 720 rows, and a shorter image is kept whole.
		int imageViewHeight = (int) (ApplicationHooks.getWindowManager().getDefaultDisplay().getHeight()  / ((float)1.5));
		int desiredHeight = Math.min(imageViewHeight, imageHeight);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, desiredWidth, desiredHeight);
		return bitmap;
	}
	public static Bitmap getPlayerImageForDoubles(int imageResource){
		Bitmap bitmap = BitmapFactory.decodeResource(ApplicationHooks.getContext().getResources(), imageResource);
		int imageWidth = bitmap.getWidth();
		int imageHeight = bitmap.getHeight();
		int desiredWidth = imageWidth;
		// Same crop as getPlayerImage but divided by 1.2, so a 1080-pixel display allows 900 rows.
		int imageViewHeight = (int) (ApplicationHooks.getWindowManager().getDefaultDisplay().getHeight()  / ((float)1.2));
		int desiredHeight = Math.min(imageViewHeight, imageHeight);

		bitmap = Bitmap.createBitmap(bitmap, 0, 0, desiredWidth, desiredHeight);
		return bitmap;
	}
	public static void setBackGroundImage(ImageView imageView, int rid, int deviceHeight,
			int deviceWidth) {
		// Cached after the first call: later calls ignore rid, deviceHeight and deviceWidth and
		// reuse the first crop.
		if (backGroundBitmap == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					ApplicationHooks.getContext().getResources(), rid, options);
			// Crops a horizontally centred strip with the device aspect ratio at full image
			// height. Example: a 2048x1024 image on a 1920x1080 device gives width 1024*1920/1080
			// = 1820 and x offset (2048-1820)/2 = 114. A narrower image yields a negative offset,
			// clamped to 0, and a width clamped to the image width.
			int desiredWidth = bitmap.getHeight() * deviceWidth / deviceHeight;
			int desiredHeight = bitmap.getHeight();
			int firstPixelOf_X_Axis = (bitmap.getWidth() - desiredWidth) / 2;
			int firstPixelOf_Y_Axis = 0;
			imageView.setWillNotCacheDrawing(true);
			backGroundBitmap = Bitmap.createBitmap(bitmap,
					Math.max(firstPixelOf_X_Axis, 0), firstPixelOf_Y_Axis,
					Math.min(desiredWidth, bitmap.getWidth()), desiredHeight);
		}
		imageView.setImageBitmap(backGroundBitmap);
	}
	
	public static int setMainMenuBackGroundImage(ImageView imageView, int rid, int deviceHeight,
			int deviceWidth) {
		if (mainMenuBackGroundBitmap == null) {
			Bitmap bitmap = BitmapFactory.decodeResource(
					ApplicationHooks.getContext().getResources(), rid, options);
			int desiredWidth = bitmap.getHeight() * deviceWidth / deviceHeight;
			int desiredHeight = bitmap.getHeight();
			int firstPixelOf_X_Axis = (bitmap.getWidth() - desiredWidth) / 2;
			int firstPixelOf_Y_Axis = 0;
			imageView.setWillNotCacheDrawing(true);
			// Stored in the static field so that later cached calls still return the width of the
			// first crop.
			imageWidth =  Math.min(desiredWidth, bitmap.getWidth());
			mainMenuBackGroundBitmap = Bitmap.createBitmap(bitmap,
					Math.max(firstPixelOf_X_Axis, 0), firstPixelOf_Y_Axis,
					imageWidth
					, desiredHeight);
		}
		imageView.setImageBitmap(mainMenuBackGroundBitmap);
		return imageWidth;
	}

	public static void setImageToImageView(ImageView imageView,int rid){
		imageView.setWillNotCacheDrawing(true);
		commanBitmap = BitmapFactory.decodeResource(
				ApplicationHooks.getContext().getResources(), rid, options);
		imageView.setImageBitmap(commanBitmap);	
	}
	
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Picks the smaller of the two rounded ratios so that neither side falls much below the
		// request. Example: 2000x1000 against 640x360 gives width ratio round(3.125)=3 and height
		// ratio round(2.78)=3, so 3; an image that already fits both limits keeps 1.
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / reqHeight);
			final int widthRatio = Math.round((float) width / reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	public static Bitmap getCircularBitmap(Bitmap bm) {	
		final int CIRCLE_BORDER_WIDTH = 4;

		// A null input is returned as it is.
		if (bm != null) {
			// extractThumbnail crops a centred square of the shorter side, e.g. 300x200 becomes
			// 200x200.
			int sice = Math.min(bm.getWidth(), bm.getHeight());
			Bitmap bitmap = ThumbnailUtils.extractThumbnail(bm, sice, sice);

			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(output);

			final int color = Color.RED;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(rect);

			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);

			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// The filled oval marks the circle on a transparent canvas; its colour never shows,
			// because SRC_IN below keeps bitmap pixels only where the oval has alpha.
			canvas.drawOval(rectF, paint);

			paint.setColor(Color.BLUE);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(CIRCLE_BORDER_WIDTH);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);
			bm = output;
		}
		return bm;
	}
}
