/*
 * Runnable that moves a showcase's highlight to the centre of an anchor view and then requests a
 * redraw.
 */
package nl.selvoto.travelkit.views;

import android.view.View;

class ShowcaseAnchorUpdater implements Runnable {

    final ShowcaseView showcase;
    final View anchor;

    ShowcaseAnchorUpdater(ShowcaseView showcase, View anchor) {
        this.showcase = showcase;
        this.anchor = anchor;
    }

    @Override
    public void run() {
        showcase.prepareDrawing();
        // The left and top are relative to the anchor's parent. For example, left 100 and width 51
        // give an x of 100 + 25 = 125, because of integer division.
        showcase.showcaseX = anchor.getLeft() + anchor.getWidth() / 2;
        showcase.showcaseY = anchor.getTop() + anchor.getHeight() / 2;
        showcase.invalidate();
    }
}
