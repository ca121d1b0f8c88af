/*
 * Relays text changes in the action-bar search view to the stop-choose activity: non-empty text
 * opens the suggestion drop-down and starts a stop search.
 */
package nl.selvoto.travelkit.ui.activity;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.actionbarsherlock.widget.SearchView;

import me.nortavel.ormprovider.logging.Logger;
import nl.selvoto.travelkit.Id;

class StopQueryListener implements SearchView.OnQueryTextListener {

    final StopChooseBaseActivity activity;

    StopQueryListener(StopChooseBaseActivity stopChooseBaseActivity) {
        activity = stopChooseBaseActivity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        View bar = activity.findViewById(Id.stop_choose_actionbar);
        AutoCompleteTextView view = (AutoCompleteTextView) bar.findViewById(Id.actv_search);
        Logger.debug(StopChooseBaseActivity.TAG, "searching for: " + query);
        // Empty text is logged but starts no search and leaves the drop-down as it is.
        if (query.length() > 0) {
            view.showDropDown();
            activity.searchStops(query);
        }

        return true;
    }

}
