/*
 * Gives list rows a highlight and a single selection on touch. The view handles the event itself
 * first, and the listener acts only when the view consumed it. A press highlights the item and
 * schedules a rebind. A release or cancel either moves the config's selected view to this row or
 * clears the highlight and rebinds.
 */
package me.nortavel.kit.widget;

import android.view.MotionEvent;
import android.view.View;

import me.nortavel.kit.model.ItemModel;

class ItemTouchListener implements View.OnTouchListener {
    final ViewHolder holder;
    final Config config;

    ItemTouchListener(ViewHolder holder, Config config) {
        this.holder = holder;
        this.config = config;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The view's own result is returned unchanged, so its normal touch handling still decides
        // consumption.
        boolean v = view.onTouchEvent(motionEvent);
        if (v) {
            ItemModel item = (ItemModel) this.holder.config.getItem(holder.position);
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                item.setHighlighted(true);
                // After 70 ms, ResetRunnable rebinds the holder, refreshing the row's texts and
                // images.
                view.postDelayed(new ResetRunnable(this), 70L);
            }
            else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL
              || motionEvent.getAction() == MotionEvent.ACTION_UP) {
                if (view.isSelected() || view.isPressed() || view.isFocused()) {
                    item.setHighlighted(true);
                    // The previous row is deselected first, so the config tracks only one selected
                    // view.
                    if (this.holder.config.selectedView != null) {
                        this.holder.config.selectedView.setSelected(false);
                    }
                    view.setSelected(true);
                    this.holder.config.selectedView = view;
                }
                else {
                    item.clearHighlight();
                    this.holder.bind();
                }
            }
        }
        return v;
    }
}
