/*
 * Renders a view into a new bitmap of the given size.
 */
package me.nortavel.kit.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewBitmaps {

	public static Bitmap captureViewBitmap(View view, int width, int height) {
		// ARGB_8888 uses 4 bytes per pixel, so the bitmap's size is width * height * 4 bytes.
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		// Lays the view out at exactly this size first, so that it draws into the whole bitmap.
		view.layout(0, 0, width, height);
		view.draw(canvas);
		return bmp;
	}
	
}
