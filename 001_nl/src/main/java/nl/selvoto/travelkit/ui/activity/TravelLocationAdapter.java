/*
 * Binds each TravelLocation of the autocomplete list to a search_result row: the prefixed title
 * and subtitle go to the two text views and the location's icon to the icon view.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.util.List;

import me.nortavel.kit.view.AdapterHost;
import me.nortavel.kit.widget.BindingListAdapter;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.TravelLocation;

class TravelLocationAdapter extends BindingListAdapter<TravelLocation> {
    final AutocompleteCallback owner;

    TravelLocationAdapter(AutocompleteCallback owner, Context context, AdapterHost locationRef,
                          List<TravelLocation> items, int itemLayout, int[] textFieldIds, int[] imageFieldIds) {

        super(context, locationRef, items, itemLayout, textFieldIds, imageFieldIds);
        this.owner = owner;
    }

    @Override
    protected void bindTexts(SparseArray<String> refs, Context context, TravelLocation item) {
        // Keyed by the same ids AutocompleteCallback passes in the text and image id arrays.
        refs.put(Id.txtTopLeft, item.getPrefixedTitle());
        refs.put(Id.txtBottomLeft, item.getSubtitle());
    }

    @Override
    protected void bindDrawables(SparseArray<Drawable> refs, Context context, TravelLocation item) {
        refs.put(android.R.id.icon, item.getIcon(context));
    }

}
