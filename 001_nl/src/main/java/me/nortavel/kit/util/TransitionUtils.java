/*
 * Maps IntentAnimation values to activity transition resources for going forward and back, and
 * starts height animations on views.
 */
package me.nortavel.kit.util;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import me.nortavel.kit.AnimRes;
import me.nortavel.kit.model.IntentAnimation;

public class TransitionUtils {

	public static void applyIntentAnimation(IntentAnimation intentAnimation, Activity activity) {
		// Matching is by identity. An unlisted value, or null, leaves the pending transition as it
		// is.
		if (intentAnimation == IntentAnimation.SLIDE_HORIZONTAL) {
			activity.overridePendingTransition(AnimRes.slide_in_right, AnimRes.slide_out_left);
		} else if (intentAnimation == IntentAnimation.SLIDE_UP) {
			activity.overridePendingTransition(AnimRes.slide_in_top, AnimRes.slide_out_bottom);
		} else if (intentAnimation == IntentAnimation.SLIDE_DOWN) {
			activity.overridePendingTransition(AnimRes.slide_in_bottom, AnimRes.slide_out_top);
		} else if (intentAnimation == IntentAnimation.NONE) {
			// Zero for both resources turns the transition animation off.
			activity.overridePendingTransition(0, 0);
		} else if (intentAnimation == IntentAnimation.FADE_IN) {
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
		}
	}

	/**
	 * Each direction mirrors the forward mapping, so going back undoes the motion used going
	 * forward.
	 */
	public static void applyReverseIntentAnimation(IntentAnimation intentAnimation, Activity activity) {
		if (intentAnimation == IntentAnimation.SLIDE_HORIZONTAL) {
			activity.overridePendingTransition(AnimRes.slide_in_left, AnimRes.slide_out_right);
		} else if (intentAnimation == IntentAnimation.SLIDE_UP) {
			activity.overridePendingTransition(AnimRes.slide_in_bottom, AnimRes.slide_out_top);
		} else if (intentAnimation == IntentAnimation.SLIDE_DOWN) {
			activity.overridePendingTransition(AnimRes.slide_in_top, AnimRes.slide_out_bottom);
		} else if (intentAnimation == IntentAnimation.NONE) {
			activity.overridePendingTransition(0, 0);
		} else if (intentAnimation == IntentAnimation.FADE_IN) {
			// Going back from a fade uses AnimRes.none for both sides instead of the platform
			// fade.
			activity.overridePendingTransition(AnimRes.none, AnimRes.none);
		}
	}

	public static Animation startHeightAnimation(View view,
			long lengthUnbouncedMs, int beginHeight, int endHeight,
			Runnable onEndExtra) {
		final HeightAnimation height = new HeightAnimation(view, beginHeight,
				endHeight);
		final RunnableAnimationListener animationListener = new RunnableAnimationListener(
				onEndExtra);
		// The listener runs onEndExtra, if it is not null, when the animation ends.
		height.setAnimationListener(animationListener);
		height.setDuration(lengthUnbouncedMs);
		// Keeps the final transformation applied after the animation ends.
		height.setFillAfter(true);
		view.setAnimation(height);
		// Starts from the current animation time instead of waiting for the next frame, and the
		// running instance is returned to the caller.
		height.startNow();
		return height;
	}

}
