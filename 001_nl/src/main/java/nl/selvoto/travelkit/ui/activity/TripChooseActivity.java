/*
 * Lists the trips of a planner request and reacts to the outcome of the mutation that produced it.
 * setupData starts up to two loaders from intent extras, id 0 for the pending mutation and id 1
 * for the planner request, and both report through showLoaderResult. A failed mutation finishes
 * the screen with an error message for the caller. A loaded request fills the header and trip list
 * and may add a footer that links to settings. Tapping a trip opens it, with an expanding
 * transition when the feature flag and platform allow; onResume collapses that transition again.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.SingleModelLoader;
import me.nortavel.ormsync.util.SyncBundles;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.adapter.TripAdapter;
import nl.selvoto.travelkit.transition.TripBlockExpander;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.views.TripHeaderView;

import roboguice.inject.InjectView;

public class TripChooseActivity extends BaseModelActivity implements LoaderManager.LoaderCallbacks, AdapterView.OnItemClickListener {

    @InjectView(android.R.id.list)
    private ListView listView;
    private TripHeaderView headerView;
    TripAdapter tripAdapter;
    private PlannerRequest plannerRequest;
    GoAboutAccessToken accessToken;
    /**
     * Keeps the footer from being added more than once across repeated results of loader 1.
     */
    private boolean footerAdded;

    private MutationGroup loadedResult;

    private TripBlockExpander detailTransition;

    @Override
    public void onLoadFinished(Loader loader, final Object result) {
        showLoaderResult(loader, (LoaderResult) result);
    }

    @Override
    protected void setupData() {
        Logger.log("TripChooseActivity setupData start");
        super.setupData();

        Intent intent = getIntent();
        if (intent != null) {
            // Each loader starts only when the extras it needs are present; the planner request
            // needs both the id and the local id.
            if (intent.hasExtra("nl.selvoto.veolia.MUTATION_ID")) {
                getSupportLoaderManager().initLoader(0, null, this);
            }
            if (intent.hasExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID") && intent.hasExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID")) {
                long plannerId = intent.getLongExtra("nl.selvoto.veolia.PLANNER_REQUEST_ID", 0);
                long plannerLocalId = intent.getLongExtra("nl.selvoto.veolia.PLANNER_REQUEST_LOCAL_ID", 0);

                getSupportLoaderManager().initLoader(1, SyncBundles.createIdAndLocalIdBundle(plannerId, plannerLocalId), this);
            }
        }

        SyncManager.startSync(this);

        new AccessTokenLoadTask(this).start();

        Logger.log("TripChooseActivity setupData end");
    }

    @Override
    protected void setupView() {
        Logger.log("TripChooseActivity setupView start");
        setContentView(Layout.trip_list_content);

        LayoutInflater inflater = LayoutInflater.from(this);
        final View footer = inflater.inflate(Layout.trip_choose_header, listView, false);
        // The loading view is shown in place of the list whenever the trip adapter reports no
        // items.
        listView.setEmptyView(findViewById(Id.vwLoading));
        headerView = (TripHeaderView) findViewById(Id.thvHeader);
        listView.setBackgroundColor(getResources().getColor(android.R.color.white));

        tripAdapter = new TripAdapter();

        // The header takes list position 0, which is why onItemClick maps position n to trip n -
        // 1; it is added before setAdapter, which older Android versions require for header views.
        listView.addHeaderView(LayoutInflater.from(getApplicationContext()).inflate(Layout.trip_choose_header, listView, false));
        listView.setAdapter(tripAdapter);
        listView.setOnItemClickListener(this);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        Logger.log("TripChooseActivity setupView end");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {

            // The up button in the action bar simply finishes this screen.
            case android.R.id.home:
                finish();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.SLIDE_HORIZONTAL;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle bundle) {
        switch (id) {
            // pending mutation of the planner request
            case 0: {
                // Loader 0 reads the mutation id straight from the intent, since initLoader passes
                // no bundle for it.
                long mutationId = getIntent().getLongExtra("nl.selvoto.veolia.MUTATION_ID", 0);
                return new TripChooseMutationLoader(this, this, mutationId);
            }

            // planner request, its id and local id are passed in the bundle
            case 1: {
                long planId = SyncBundles.getId(bundle);
                long planLocalId = SyncBundles.getLocalId(bundle);
                // The longer relation list, which adds the arrival, departure and intermediate leg
                // stops, is loaded only under the same condition that enables the detail
                // transition in onItemClick; otherwise only trips, legs and modes are loaded.
                String relations = (getResources().getBoolean(BoolResIds.app_feature_trip_detail_transition) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) ?
                        "mOvTrips(mTripLegs(mArrivalTripLegStop,mDepartureTripLegStop,mMode,mTripLegStops))" : "mOvTrips(mTripLegs(mMode))";
                return new SingleModelLoader(this, PlannerRequest.class, planId, planLocalId, relations);
            }
        }
        return null;
    }

    public void showLoaderResult(Loader<LoaderResult> loader, LoaderResult result) {
        String errorString;

        switch (loader.getId()) {
            // pending mutation: return an error to the caller when it failed
            case 0: {
                loadedResult = (MutationGroup) result.getData();
                // Nothing happens until the mutation group is complete, and only error type 4
                // produces a result; every other type leaves the screen open.
                if (loadedResult.isComplete()) {
                    switch (loadedResult.getCurrent().getErrorType()) {
                        case 4:
                            errorString = getString(StringResourceIds.planner_request_error);
                            // The base message is followed by the error message in parentheses,
                            // and is replaced below when the HTML source contains one of two known
                            // markers.
                            errorString += " ("+loadedResult.getCurrent().getErrorMessage(this)+")";
                            if (loadedResult.getCurrent().getErrorHtmlSource() != null && loadedResult.getCurrent().getErrorHtmlSource().contains("9292OV error: ")) {
                                String s = loadedResult.getCurrent().getErrorHtmlSource();
                                // split takes a regular expression, so this keeps the text after
                                // the first marker up to where the pattern of any character
                                // followed by a double quote first matches.
                                errorString = s.split("9292OV error: ")[1].split(".\"")[0];
                            } else if (loadedResult.getCurrent().getErrorHtmlSource() != null && loadedResult.getCurrent().getErrorHtmlSource().contains("It is impossible to plan a route for these 'from' and 'to'")) {
                                // A route-impossible response is replaced by a fixed Dutch
                                // message.
                                errorString = "Een reisadvies met de door u opgegeven locaties is niet beschikbaar.";
                            }
                            Intent intent = getIntent();
                            intent.putExtra(RESULT_ERROR, errorString);
                            // The error goes back in the intent under RESULT_ERROR with
                            // RESULT_CANCELED, for the calling screen.
                            setResult(RESULT_CANCELED, intent);
                            finish();
                            break;
                        default:
                            break;
                    }
                }
                break;
            }

            // planner request loaded
            case 1: {
                plannerRequest = (PlannerRequest) result.getData();
                // a plan deleted from its trip's screen leaves nothing to list
                if (plannerRequest == null) {
                    finish();
                    break;
                }
                headerView.setRequest(plannerRequest);
                if (plannerRequest.getOvTrips() != null) {
                    List<Trip> tripList = plannerRequest.getOvTrips();
                    tripAdapter.setTrips(tripList);
                    tripAdapter.notifyDataSetChanged();
                    // The footer is added once, only for a user without a logged-in access token;
                    // a token that has not loaded yet counts as not logged in.
                    if (!footerAdded && (accessToken == null || !accessToken.isLoggedIn())) {
                        footerAdded = true;
                        LayoutInflater inflater = LayoutInflater.from(this);
                        final View footer = inflater.inflate(Layout.trip_choose_footer, null, false);
                        listView.addFooterView(footer);
                    }
                }
                break;
            }
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the list header, so taps on it are ignored.
        if (position < 1) {
            return;
        }
        // A position past the trips is the footer: with 3 trips, position 4 opens settings on tab
        // 2 with model ids -1 and clears the existing task.
        if (position > tripAdapter.getCount()) {
            Intent intent = new Intent(getApplicationContext(), TravelkitConfig.getInstance().getSettingsActivityClass());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra(MODEL_ID, -1L);
            intent.putExtra(MODEL_LOCAL_ID, -1L);
            intent.putExtra(BaseTravelActivity.TAB, 2);
            startActivity(intent);
        } else if (getResources().getBoolean(BoolResIds.app_feature_trip_detail_transition) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The expander receives a freshly created view of trip position - 1 and a
            // TripStartRunnable for the tapped position.
            detailTransition = new TripBlockExpander(this, listView, tripAdapter.getView(position - 1, null, listView), new TripStartRunnable(this, position), plannerRequest, position - 1);
            detailTransition.expand();
        } else {
            // Without the transition, the trip at index position - 1 opens directly.
            startActivity(TravelIntents.tripIntent(this, tripAdapter.getTrip(position - 1)));
        }
    }

    @Override
    public void onResume() {
        // An expanded transition from an earlier tap is collapsed before the superclass resumes.
        if (detailTransition != null) {
            detailTransition.collapse();
        }
        super.onResume();
    }
}
