/*
 * Runs the expander's onExpanded callback when its slide-in animation ends; the other listener
 * callbacks do nothing.
 */
package nl.selvoto.travelkit.transition;

import android.animation.Animator;

class ExpandEndListener implements Animator.AnimatorListener {

    final TripBlockExpander expander;

    ExpandEndListener(TripBlockExpander expander) {
        this.expander = expander;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        expander.onExpanded.run();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
