/*
 * Converts density-independent pixels to whole physical pixels for the given resources.
 */
package me.nortavel.kit.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimensionUtils {

	public static int dpToPx(int dp, Resources resources) {
		if (dp == 0) {
			return 0;
		} else {
			// Scales by the display density and rounds; for example, 8 dp at density 1.5 gives
			// 12.0 and so 12 px.
			return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
		}
	}

}
