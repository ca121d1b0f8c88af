/*
 * Animator listener that hides a showcase view when its animation ends. The start, cancel and
 * repeat callbacks do nothing.
 */
package nl.selvoto.travelkit.views;

import android.animation.Animator;
import android.view.View;

class ShowcaseHideListener implements Animator.AnimatorListener {

    final ShowcaseView showcase;

    ShowcaseHideListener(ShowcaseView showcase) {
        this.showcase = showcase;
    }

    @Override public void onAnimationStart(Animator animator) { }
    /**
     * Android's Animator.cancel() also calls onAnimationEnd, so a cancelled hide still ends with
     * the view set to GONE.
     */
    @Override public void onAnimationEnd(Animator animator) {
        showcase.setVisibility(View.GONE);
    }
    @Override public void onAnimationCancel(Animator animator) { }
    @Override public void onAnimationRepeat(Animator animator) { }
}
