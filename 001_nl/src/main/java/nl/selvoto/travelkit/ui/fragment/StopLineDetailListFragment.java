/*
 * Base for the stop/line detail list screens, handling the star and unstar menu actions for
 * stopData.stop. In onAttach it registers itself as the options handler of its
 * StopLineDetailActivity; the cast throws for any other host activity. Starring marks the stop as
 * a favourite, creates a push subscription when pushSubscribed is set, sends a change notification
 * for the stop's content URI and invalidates the view. Unstarring either clears the starred flag
 * and starts an unsubscribe task, or removes the favourite and notifies directly. Both actions do
 * nothing when no stop is loaded.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.app.Activity;
import android.support.v4.app.LoaderManager;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.LineStop;
import nl.selvoto.travelkit.model.PushSubscription;
import nl.selvoto.travelkit.planner.FavoriteHelper;
import nl.selvoto.travelkit.planner.SubscriptionHelper;
import nl.selvoto.travelkit.ui.activity.StopLineDetailActivity;

public abstract class StopLineDetailListFragment extends ModelFragment implements LoaderManager.LoaderCallbacks<LoaderResult> {

    public final static String TAG = StopLineDetailListFragment.class.getSimpleName();

    /**
     * Chooses whether starring also subscribes and whether unstarring goes through the unsubscribe
     * task.
     */
    protected boolean pushSubscribed = false;
    private final HashMap<String, View> viewCache = new HashMap<String, View>();

    /**
     * Created the first time a subscription is needed and reused after that.
     */
    RequestQueue requestQueue;
    protected LineStopHolder stopData;

    private boolean listEnabled = true;
    private boolean itemsVisible = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((StopLineDetailActivity) activity).setOptionsHandler(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == Id.menu_star) {

            // Both the holder and its stop must be set; otherwise the item is still reported as
            // handled.
            if (stopData != null && stopData.stop != null) {
                LineStop stop = stopData.stop;

                // The favourite is set before subscribing, so it stays in place even if the
                // subscription request fails; failures go to StopLineErrorListener.
                FavoriteHelper.setFavorite(getActivity().getApplicationContext(), stop, true);

                if (pushSubscribed) {
                    if (requestQueue == null) {
                        requestQueue = Volley.newRequestQueue(getActivity());
                    }

                    SubscriptionHelper.createSubscription(getActivity(), TravelKitApplication.getCurrentUser(getActivity()), requestQueue, stop.getLine(), new StopLineErrorListener(this));
                }

                // stop changed, notify
                getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(stop), null);

                invalidateView();
            }

        } else if (item.getItemId() == Id.menu_starred) {

            if (stopData != null && stopData.stop != null) {
                LineStop stop = stopData.stop;
                EntityLoader<PushSubscription> pushSubscriptionLoader = new EntityLoader<PushSubscription>(getActivity(), PushSubscription.class);

                // With a push subscription, the unsubscribe task takes over the rest of the work;
                // only the starred flag is cleared here.
                if (pushSubscribed) {
                    stop.setStarred(false);

                    new StopLineDetailListUnsubscribeTask(this, pushSubscriptionLoader, stop).launch();
                } else {
                    FavoriteHelper.setFavorite(getActivity().getApplicationContext(), stop, false);

                    // stop changed, notify
                    getActivity().getContentResolver().notifyChange(MetaTable.forClass(LineStop.class).getItemUri(stop), null);
                }

                invalidateView();
            }

        } else {
            // Other items go to the superclass; both star items return true even when nothing was
            // done.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }
}
