/*
 * Schedule-list counterpart of the stop/line detail fragment, acting on the static
 * selectedLineStop instead of a loaded holder. It registers as the StopLineDetailActivity's
 * options handler in onAttach. Starring hands the stop to ScheduleStopToggleTask and shows the
 * indeterminate progress bar. Unstarring either clears the starred flag and runs
 * ScheduleUnsubscribeTask, or removes the favourite and notifies the stop's content URI. Both
 * actions do nothing while no stop is selected.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;

import java.util.HashMap;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PushSubscription;
import nl.selvoto.travelkit.planner.FavoriteHelper;
import nl.selvoto.travelkit.ui.activity.StopLineDetailActivity;

public abstract class StopLineDetailScheduleListFragment extends ModelFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {
    /**
     * Static, so every instance of any subclass shares one selection.
     */
    protected static LineStop selectedLineStop;
    public final static String TAG = StopLineDetailScheduleListFragment.class.getSimpleName();
    RequestQueue requestQueue;

    protected boolean pushSubscribed = false;
    private final HashMap<String, View> viewCache = new HashMap<String, View>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((StopLineDetailActivity) activity).setOptionsHandler(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Id.menu_star) {

            if (selectedLineStop != null) {
                // The task does the starring itself; the progress bar shown next is not hidden
                // here, and the view is not invalidated in this branch.
                new ScheduleStopToggleTask(this, selectedLineStop).launch();

                getModelActivity().setSupportProgressBarIndeterminateVisibility(Boolean.TRUE);
            }

        } else if (item.getItemId() == Id.menu_starred) {
            if (selectedLineStop != null) {
                LineStop lineStop = selectedLineStop;
                EntityLoader<PushSubscription> pushSubscriptionLoader = new EntityLoader<PushSubscription>(getActivity(), PushSubscription.class);

                // With a push subscription, only the starred flag is cleared here; the task
                // handles the subscription.
                if (pushSubscribed) {
                    lineStop.setStarred(false);
                    new ScheduleUnsubscribeTask(this, pushSubscriptionLoader, lineStop).launch();
                } else {
                    FavoriteHelper.setFavorite(getActivity().getApplicationContext(), lineStop, false);

                    // stop changed, notify
                    getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(lineStop), null);
                }

                invalidateView();
            }
        } else {
            // Other items go to the superclass; both star items return true even when no stop is
            // selected.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

}
