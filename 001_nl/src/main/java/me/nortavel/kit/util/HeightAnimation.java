/*
 * Animates a view's layout height from one value to another by rewriting its LayoutParams on every
 * animation frame.
 */
package me.nortavel.kit.util;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

final class HeightAnimation extends Animation {

	final View view;
	final int fromHeight;
	final int toHeight;

	HeightAnimation(View view, int beginHeight, int endHeight) {
		this.view = view;
		this.fromHeight = beginHeight;
		this.toHeight = endHeight;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			Transformation t) {
		super.applyTransformation(interpolatedTime, t);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

		// Linear interpolation from the start height to the end height
		layoutParams.height = (int) (this.fromHeight - (((float) this.fromHeight - this.toHeight) * interpolatedTime));
		// Setting the params again is what makes the new height take effect in layout on each
		// frame.
		view.setLayoutParams(layoutParams);
	}
}
