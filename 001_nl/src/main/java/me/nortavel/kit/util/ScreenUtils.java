/*
 * Reports the default display's width and height in pixels, with a separate path for older API
 * levels.
 */
package me.nortavel.kit.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {

	/**
	 * The lint check is suppressed because the newer getSize call runs only behind the SDK check
	 * below.
	 */
	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context) {
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayWidth;
		// The check is true from API 13 onward, where Display.getSize is used. Earlier versions
		// read the width directly.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point displaySize = new Point();
			display.getSize(displaySize);
			displayWidth = displaySize.x;
		} else {
			@SuppressWarnings("deprecation")
			int width = display.getWidth();
			displayWidth = width;
		}
		return displayWidth;
	}

	@SuppressLint("NewApi")
	public static int getScreenHeight(Context context) {
		@SuppressWarnings("deprecation")
		Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int displayHeight;
		// Follows the same version split as the width.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
			Point displaySize = new Point();
			display.getSize(displaySize);
			displayHeight = displaySize.y;
		} else {
			@SuppressWarnings("deprecation")
			int height = display.getHeight();
			displayHeight = height;
		}
		return displayHeight;
	}
}
