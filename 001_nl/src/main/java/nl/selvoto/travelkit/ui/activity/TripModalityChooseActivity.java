/*
 * Shows the travel options produced for one planner request and tracks that request's mutation
 * until it completes. setupData needs a MUTATION_ID extra. Loader 1 watches the mutation group,
 * and MutationLoadTask starts loader 2 for the PlannerRequest and its trips once the mutation is
 * found. deliverResult stores each loader's data, and the mutation's end state decides between a
 * finished request and an error result. refreshTrips builds the list only once the group is
 * complete and the request is loaded, and a click opens either the full trip or its first leg.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.kit.view.OnItemClickListener;
import me.nortavel.kit.widget.ListItemAdapter;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.SingleModelLoader;
import me.nortavel.ormsync.util.SyncBundles;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.planner.TripSearch;

import roboguice.inject.InjectView;

public class TripModalityChooseActivity extends BaseModelActivity implements LoaderManager.LoaderCallbacks, OnItemClickListener<Trip> {
    private ListItemAdapter<Trip> tripAdapter;

    /**
     * Loaders 1 and 2 fill requestResult and plannerRequest. Both must be set before refreshTrips
     * shows anything.
     */
    private MutationGroup requestResult;
    private PlannerRequest plannerRequest;

    @InjectView(android.R.id.title) private TextView titleView;
    @InjectView(android.R.id.list) private ListView tripList;

    @InjectView(android.R.id.toggle) private ImageView toggleView;
    @InjectView(android.R.id.text1) private TextView primaryText;
    @InjectView(android.R.id.text2) private TextView secondaryText;

    @Override
    protected void setupData() {
        super.setupData();
        // add progress indicator to title bar ...
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // start loading mutation ...
        if (!getIntent().hasExtra("nl.selvoto.veolia.MUTATION_ID")) {
            // Without the extra there is no mutation to follow, so the activity closes. The sync
            // manager below is still started.
            finish();
        } else {
            // Loader 1 starts right away. Loader 2 needs the mutation's object ids, so
            // MutationLoadTask starts it after finding the mutation.
            getSupportLoaderManager().initLoader(1, null, this);
            new MutationLoadTask(this).execute();
        }

        // start sync manager ...
        SyncManager.startSync(this);
    }

    @Override
    protected void setupView() {
        // add progress indicator to title bar ...
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        setContentView(Layout.trip_modality_choose);

        // set up list adapter ...
        tripAdapter = new TripModalityAdapter(this, this, this, new ArrayList<Trip>(), Layout.trip_modality_choose_list_item, new int[]{ Id.txtvName, Id.txtvDistance, Id.txtvTime, Id.txtvCost, Id.txtvCO2 }, new int[]{ android.R.id.icon });
        tripList.setAdapter(tripAdapter);

        // set up action bar ...
        ActionBar ab = getSupportActionBar();
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(false);
        ab.setDisplayShowHomeEnabled(false);

        // The spinner stays on until a completed request is seen.
        setProgressBarIndeterminateVisibility(true);
    }

    private void refreshTrips() {
        // Until the mutation group is complete and the planner request has loaded, the title, list
        // and toggle stay hidden.
        if (requestResult != null && requestResult.isComplete() && plannerRequest != null) {
            List<Trip> trips;
            Trip ovTrip = null;
            Trip carTrip = null;
            Trip bikeTrip = null;
            Trip footTrip = null;

            titleView.setVisibility(View.VISIBLE);
            tripList.setVisibility(View.VISIBLE);
            toggleView.setVisibility(View.VISIBLE);

            // re-"get" trips in order to get "actual trips" ...
            ovTrip = TripSearch.findBestTrip(plannerRequest, plannerRequest.getOvTrips());
            carTrip = TripSearch.findBestTrip(plannerRequest, plannerRequest.getCarTrips());
            bikeTrip = TripSearch.findBestTrip(plannerRequest, plannerRequest.getBikeTrips());
            footTrip = TripSearch.findBestTrip(plannerRequest, plannerRequest.getFootTrips());

            trips = new ArrayList<Trip>();
            // Only trips with a departure date are offered, in the fixed order ov, car, bike,
            // foot.
            if (ovTrip != null && ovTrip.getDepartureDate() != null) {
                trips.add(ovTrip);
            }
            if (carTrip != null && carTrip.getDepartureDate() != null) {
                trips.add(carTrip);
            }
            if (bikeTrip != null && bikeTrip.getDepartureDate() != null) {
                trips.add(bikeTrip);
            }
            if (footTrip != null && footTrip.getDepartureDate() != null) {
                trips.add(footTrip);
            }

            // With no usable trip, the caller gets RESULT_CANCELED and the no-trips message under
            // RESULT_ERROR, placed in this activity's own starting intent.
            if (trips.size() == 0) {
                // finish this activity with an error code ...
                Intent resultData = getIntent();
                resultData.putExtra(RESULT_ERROR, getString(StringResourceIds.toast_no_trips_found));
                setResult(RESULT_CANCELED, resultData);
                finish();
            }

            // A single option skips the list. onClick opens it at once, ignoring the null adapter
            // argument, and this activity then closes.
            if (trips.size() == 1) {
                // directly open only item ...
                onClick(trips.get(0), null);

                // finish this activity ...
                finish();
            } else {
                tripAdapter.setItems(trips);
            }

            // update text views, if set ...
            primaryText.setText(plannerRequest.getFromDescription());
            secondaryText.setText(plannerRequest.getToDescription());

            setProgressBarIndeterminateVisibility(false);
        } else {
            // INVISIBLE keeps the layout space of the title and toggle, while GONE removes the
            // list's.
            titleView.setVisibility(View.INVISIBLE);
            tripList.setVisibility(View.GONE);
            toggleView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {

            case android.R.id.home: {
                // respond to click on up button with finish and remove from back stack
                finish();

                // signal event has been handled ...
                handled = true;
            }
            break;

            default: {
                // Other items go to the superclass, whose answer is returned.
                handled = super.onOptionsItemSelected(item);
            }
        }

        return handled;
    }

    @Override
    public void onClick(Trip itemClicked, ListItemAdapter<Trip> clickAdapter) {
        // For a non-null trip whose strategy is null or "ov", the full trip detail opens. It
        // receives the planner request ids from the current mutation and the trip's own ids.
        if (itemClicked != null && itemClicked.getStrategy() == null || itemClicked.getStrategy().equals("ov")) {

            // open planner request activity ...
            Intent i = new Intent(TripModalityChooseActivity.this, ActivityFinder.findActivityClass(this, TripDetailActivity.class));
            i.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID", this.requestResult.getCurrent().getOObjectId());
            i.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID", this.requestResult.getCurrent().getLocalOObjectId());

            i.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_TRIP_ID", itemClicked.getId());
            i.putExtra("nl.selvoto.veolia.PLANNER_REQUEST_TRIP_LOCAL_ID", itemClicked.getLocalId());
            startActivity(i);
        } else {
            // Other strategies open the first leg's detail in small-summary mode, so the trip
            // needs at least one leg. The save option extra is added only for one API key value.
            if (TravelKitApplication.getApiKey().equals("20121119-Workaway")) {
                // directly open first trip leg's detail activity ...
                Intent i = new Intent(this, ActivityFinder.findActivityClass(this, TripLegDetailActivity.class));
                i.putExtra(MODEL_ID, itemClicked.getTripLegs().get(0).getId());
                i.putExtra(MODEL_LOCAL_ID, itemClicked.getTripLegs().get(0).getLocalId());
                i.putExtra("nl.selvoto.veolia.EXTRA_MUTATION_ID", itemClicked.getTripLegs().get(0).getId());
                i.putExtra("nl.selvoto.travelkit.EXTRA_SAVE_OPTION", true);
                i.putExtra("nl.selvoto.travelkit.EXTRA_SMALL_SUMMARY", true);
                startActivity(i);
            } else {
                // directly open first trip leg's detail activity ...
                Intent i = new Intent(this, ActivityFinder.findActivityClass(this, TripLegDetailActivity.class));
                i.putExtra(MODEL_ID, itemClicked.getTripLegs().get(0).getId());
                i.putExtra(MODEL_LOCAL_ID, itemClicked.getTripLegs().get(0).getLocalId());
                i.putExtra("nl.selvoto.veolia.EXTRA_MUTATION_ID", itemClicked.getTripLegs().get(0).getId());
                i.putExtra("nl.selvoto.travelkit.EXTRA_SMALL_SUMMARY", true);
                startActivity(i);
            }
        }
    }


    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        ItemLoader loader = null;

        switch (id) {

            case 1: {
                // Loader 1 follows the mutation whose id came in the start intent, using 0 when
                // the extra is absent.
                long mutationId = this.getIntent().getLongExtra("nl.selvoto.veolia.MUTATION_ID", 0);
                loader = new TripModalityMutationLoader(this, this, mutationId);
            }
            break;

            case 2: {
                // Loader 2 reads the PlannerRequest ids from the bundle MutationLoadTask built.
                // The include list loads each mode's trips with their legs, plus the mode of each
                // ov leg, which the transfer count in TripModalityAdapter reads.
                loader = new SingleModelLoader<PlannerRequest>(this, PlannerRequest.class, SyncBundles.getId(args), SyncBundles.getLocalId(args), "mOvTrips(mTripLegs(mMode)),mBikeTrips(mTripLegs),mFootTrips(mTripLegs),mCarTrips(mTripLegs)");
            }
            break;
        }

        // Any other id gives null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        // Every result is cast to LoaderResult and routed by loader id.
        deliverResult(loader, (LoaderResult) result);
    }

    public void deliverResult(Loader<LoaderResult> loader, LoaderResult result) {
        switch (loader.getId()) {

            case 1: {
                // Loader 1's data is the MutationGroup, and the end state of its current mutation
                // decides the outcome.
                requestResult = (MutationGroup) result.getData();

                boolean complete = false;

                if (requestResult.isComplete()) {
                    switch (requestResult.getCurrent().getEndState()) {

                        // End state 3 counts as completed and lets the spinner go off.
                        case 3: {
                            complete = true;
                        }
                        break;

                        case 4: {
                            // End state 4 builds an error text from a fixed string plus the
                            // mutation's error message. The activity then ends with
                            // RESULT_CANCELED and that text under RESULT_ERROR.
                            String errorMessage = getString(StringResourceIds.planner_request_error) + " (" + requestResult.getCurrent().getErrorMessage(this) + ")";

                            if (requestResult.getCurrent().getErrorHtmlSource() != null &&
                                    requestResult.getCurrent().getErrorHtmlSource().contains("9292OV error: ")) {
                                // When the error HTML contains the marker text, only the part
                                // after it is kept. That part is cut before the character
                                // preceding the first quote, because split takes a regex in which
                                // "." matches any character; for example, "<marker>Stop not
                                // found."}" yields "Stop not found".
                                errorMessage = requestResult.getCurrent().getErrorHtmlSource().split("9292OV error: ")[1].split(".\"")[0];
                            }

                            // finish this activity with an error code ...
                            Intent i = getIntent();
                            i.putExtra(RESULT_ERROR, errorMessage);
                            setResult(RESULT_CANCELED, i);
                            finish();
                        }
                        break;

                        default:
                            break;
                    }
                }

                // show progress indicator until the request has completed ...
                setSupportProgressBarIndeterminateVisibility(complete == false);
            }
            break;

            case 2: {
                // A newly loaded request triggers refreshTrips, which still waits for the mutation
                // group to be complete.
                plannerRequest = (PlannerRequest) result.getData();
                // update views  ...
                refreshTrips();
            }
            break;
        }
    }
}
