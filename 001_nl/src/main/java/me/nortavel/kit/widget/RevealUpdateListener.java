/*
 * Drives a reveal animation frame by frame. Each update sets the view's offset from the animated
 * fraction and redraws. At the end it starts the next phase, launches the next activity, or just
 * ends a slide.
 */
package me.nortavel.kit.widget;

import android.animation.ValueAnimator;

class RevealUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final RevealView view;

    RevealUpdateListener(RevealView view) {
        this.view = view;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        this.view.updateOffset(animation.getAnimatedFraction());
        // The end actions fire only when the fraction equals exactly 1.0, and hiding takes precedence over
        // launching.
        if (animation.getAnimatedFraction() == 1.0F) {
            if (this.view.hiding) {
                this.view.postStart();
            }
            else {
                if (this.view.launching) {
                    // Posting moves the activity switch to the view's message queue instead of
                    // running it inside the animation callback.
                    this.view.post(new StartActivityThread(this));
                }
            }
            if (view.sliding) {
                view.sliding = false;
            }
        }
        // Invalidation comes after the end handling, so the final frame is also drawn.
        this.view.invalidate();
    }
}
