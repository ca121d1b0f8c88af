package me.nortavel.kit.widget;

import com.b.a.am;
import com.b.a.at_2;

class RevealUpdateListener implements at_2 {
    final RevealView view;

    RevealUpdateListener(RevealView view) {
        this.view = view;
    }

    @Override
    public void a(am animation) {
        this.view.updateOffset(animation.k());
        // The end actions fire only when k() equals exactly 1.0, and hiding takes precedence over
        // launching.
        if (animation.k() == 1.0F) {
            if (this.view.hiding) {
                this.view.postStart();
            }
            else {
                if (this.view.launching) {
                    this.view.post(new StartActivityThread(this));
                }
            }
            if (view.sliding) {
                view.sliding = false;
            }
        }
        // Redraws last so that both the new offset and the cleared sliding flag are seen.
        this.view.invalidate();
    }
}
