/*
 * Finishes a collapse: when the expander's slide animation ends, it removes the overlaid trip
 * block from the list's parent FrameLayout and makes the real trip list visible again. The start,
 * cancel and repeat callbacks do nothing.
 */
package nl.selvoto.travelkit.transition;

import android.animation.Animator;
import android.view.View;
import android.widget.FrameLayout;

class CollapseEndListener implements Animator.AnimatorListener {

    final TripBlockExpander expander;

    CollapseEndListener(TripBlockExpander expander) {
        this.expander = expander;
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (expander.tripBlock != null) {
                    ((FrameLayout) expander.tripListView.getParent()).removeView(expander.tripBlock);
                    expander.tripListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
