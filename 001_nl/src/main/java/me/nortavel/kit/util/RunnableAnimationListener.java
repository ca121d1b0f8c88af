/*
 * Adapts a Runnable to an animation listener that runs it once the animation ends.
 */
package me.nortavel.kit.util;

import android.view.animation.Animation;

final class RunnableAnimationListener implements Animation.AnimationListener {
	final Runnable runnable;

	RunnableAnimationListener (Runnable onEndExtra) {
		runnable = onEndExtra;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A null runnable is allowed and simply does nothing.
		if (runnable != null) {
			runnable.run();
		}
	}
	
	/**
	 * Start and repeat events are ignored.
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {}
	@Override
	public void onAnimationStart(Animation animation) {}
	
}
