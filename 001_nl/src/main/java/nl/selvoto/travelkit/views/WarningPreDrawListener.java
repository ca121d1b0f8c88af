/*
 * Pre-draw callback that waits until a warning view has a measured height, then grows it from zero
 * to that height and unregisters itself.
 */
package nl.selvoto.travelkit.views;

import android.view.ViewTreeObserver;

import me.nortavel.kit.util.TransitionUtils;
import me.nortavel.kit.view.CustomFontTextView;

class WarningPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final TripHeaderView headerView;
    final CustomFontTextView warningView;
    final long startTime;

    WarningPreDrawListener(TripHeaderView headerView, CustomFontTextView warningView, long startTime) {
        this.headerView = headerView;
        this.warningView = warningView;
        this.startTime = startTime;
    }

    @Override
    public boolean onPreDraw() {
        // Until layout gives the view a positive height, the draw proceeds and the callback runs
        // again on the next pass.
        if(warningView.getMeasuredHeight() > 0) {
            TransitionUtils.startHeightAnimation(warningView, startTime, 0,
                    warningView.getMeasuredHeight(), null);
            // Removed right after starting, so the animation starts only once per warning view.
            warningView.getViewTreeObserver().removeOnPreDrawListener(this);
            // Returning false cancels this draw pass, so the view is never drawn at full height
            // before the animation starts.
            return false;
        }
        return true;
    }
}
