/*
 * Shows the favorite trips and single trip legs as one list, with a date header before each new
 * day. A ListLoader supplies the items: onCreateLoader builds it, and onLoadFinished passes its
 * result to showTrips. showTrips keeps the items in trips and builds a MergeAdapter of header
 * views and row views. The calendar c is taken once in setupData, before the loader starts. It is
 * the reference moment for the relative day headers, and onItemClick uses it to decide whether a
 * trip has already departed. Tapping a departed trip normally re-plans it from c through a save
 * task, while other taps open trip or leg detail screens.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.logging.Logger;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.planner.TripCalendar;

import roboguice.inject.InjectView;

/**
 * Activity that lists the favorite trips and trip legs, grouped per day.
 * 
 */
public class FavoriteTripsActivity extends BaseModelActivity implements LoaderCallbacks, AdapterView.OnItemClickListener {

    @InjectView(android.R.id.list)
    private ListView listView;

    @InjectView(android.R.id.text1)
    private TextView messageView;

    /**
     * Items from the last load, in the order the loader returned them; it stays null until the
     * first load finishes, which is why onItemClick checks it.
     */
    private List<FavoriteTripItem> trips;
    /**
     * Reference moment built with the French locale's calendar settings; it is only assigned in
     * setupData and is not refreshed on resume.
     */
    Calendar c;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The raw LoaderCallbacks signature forces this cast; the only loader here is the
        // ListLoader from onCreateLoader, whose data is a LoaderResult.
        showTrips(loader, (LoaderResult) data);
    }

    @Override
    protected void setupData() {
        // c must be set before the loader starts, because showTrips and onItemClick both read it.
        c = Calendar.getInstance(Locale.FRENCH);

        // Loader id 0 with no arguments; initLoader reuses an existing loader with that id and
        // delivers its last result again, for example after a configuration change.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void setupView() {
        super.setContentView(Layout.favorite_trips);
        final ActionBar bar = getSupportActionBar();
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void updateView() {
    }

	/*
     * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */

    @Override
    public void onResume() {
        super.onResume();
        // The shared config's start and stop calls follow the resume and pause lifecycle, so it is
        // active only while this screen is in the foreground.
        TravelkitConfig.getInstance().onStartup();

    }

    @Override
    public void onPause() {
        super.onPause();
        TravelkitConfig.getInstance().onShutdown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up in the action bar just closes this screen; it does not navigate to a parent
                // activity.
                finish();
                result = true;
                break;
        }

        // Only items this screen did not handle fall through to the base class.
        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }

	/*
     * (non-Javadoc)
	 * @see
	 * nl.selvoto.travelkit.ui.activity.BaseModelActivity#onActivityResult
	 * (int, int, android.content.Intent)
	 */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A toast appears only for a canceled result with request code 2 that carries a
        // RESULT_ERROR extra; every result is still passed to the base class afterwards.
        if (data != null) {
            if (resultCode == RESULT_CANCELED) {
                if (requestCode == 2) {
                    if (data.hasExtra(RESULT_ERROR)) {
                        Toast.makeText(getApplicationContext(), data.getStringExtra(RESULT_ERROR), Toast.LENGTH_LONG).show();
                    }

                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/*
     * (non-Javadoc)
	 * @see
	 * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget
	 * .AdapterView, android.view.View, int, long)
	 */

    @Override
    public void onItemClick(AdapterView< ? > parent, View view, int position, long rowId) {
        // Each item wraps either a whole trip or a single leg, and hasTrip picks which detail flow
        // applies.
        if (trips != null && trips.get(position).hasTrip()) {
            Trip trip = trips.get(position).getTrip();
            // A trip whose departure is at or before c has already left, so it is re-planned
            // instead of opened unless the application's API key equals one specific value; for
            // example, a trip that departed at 08:00 and is tapped at 09:30 takes this branch.
            if (trip.getDepartureDate().compareTo(c) <= 0 && !TravelKitApplication.getApiKey().equals("20121119-Workaway")) { // trip needs to be updated/synced
                PlannerRequest tripRequest = trip.getPlannerRequest();
                // The old id is kept before the request's local and remote ids are zeroed, so the
                // save task still receives it together with the trip.
                long oldTripRequestId = tripRequest.getId();
                tripRequest.setLocalId(0L);
                tripRequest.setId(0L);
                // The reused request is planned as a departure at the reference moment c.
                tripRequest.setTimeType("departure");

                tripRequest.setTravelDate(c);

                final PlannerRequestSaveTask tripSyncTask = new PlannerRequestSaveTask(this, tripRequest, oldTripRequestId, trip);
                tripSyncTask.execute();

            } else {
                // Trips still in the future open the normal trip screen.
                startActivity(TravelIntents.tripIntent(getApplicationContext(), trip));
            }
        } else if (trips != null && !trips.get(position).hasTrip())
            startActivity(TravelIntents.tripLegIntent(getApplicationContext(), trips.get(position).getTripLeg(), true, true));
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {

        // ListLoader over Trip, with a FavoriteTripsLoader passed as its helper for this activity.
        final ListLoader loader = new ListLoader(this, Trip.class, new FavoriteTripsLoader(this));

        // Observing the TripLeg content URI as well makes the list reload when trip legs change,
        // not only when trips change.
        loader.addObservedUri(MetaTable.forClass(TripLeg.class).getContentUri());

        return loader;
    }

    public void showTrips(Loader<LoaderResult> loader, LoaderResult data) {
        // Unchecked cast: the loader's data is taken to be the FavoriteTripItem list, which is
        // also kept for onItemClick.
        trips = (List<FavoriteTripItem>) data.getData();
        if (trips.size() > 0) {
            com.commonsware.cwac.merge.MergeAdapter adapter = new com.commonsware.cwac.merge.MergeAdapter();
            LayoutInflater inflater = LayoutInflater.from(this);
            for (int i = 0; i < trips.size(); i++) {

                // A header goes before the first item and before any item whose day of year
                // differs from the previous item's; for example, departures on days 45, 45 and 46
                // give headers before items 0 and 2, so this grouping relies on the items arriving
                // ordered by time.
                if (i == 0 || trips.get(i).getDepartureTime().get(Calendar.DAY_OF_YEAR) != trips.get(i - 1).getDepartureTime().get(Calendar.DAY_OF_YEAR)) {
                    // We add the section separator

                    TextView separator = (TextView) inflater.inflate(Layout.favorite_trip_list_group_header, null);
                    // Header text is the departure day relative to c, as TripCalendar formats it.
                    separator.setText(TripCalendar.formatRelativeDate(getApplicationContext(), trips.get(i).getDepartureTime(), c));
                    adapter.addView(separator);
                }

                LinearLayout item = (LinearLayout) inflater.inflate(Layout.favorite_trip_list_item, null);

                // Rows for whole trips show the planner request's from and to descriptions with
                // the trip's departure and arrival times; leg rows show their stop names and stop
                // times.
                if (trips.get(i).hasTrip()) {
                    Trip trip = trips.get(i).getTrip();

                    // A trip with no legs only logs, and its row is still added with the texts as
                    // inflated.
                    if (trip.getTripLegs() != null && trip.getTripLegs().size() > 0) {
                        // HH:mm is 24-hour time, so a departure at 2:05 PM shows as 14:05.
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        TextView location1 = (TextView) item.findViewById(android.R.id.text1);
                        location1.setText(trip.getPlannerRequest().getFromDescription());

                        TextView time1 = (TextView) item.findViewById(Id.cftvTime1);
                        time1.setText(sdf.format(trip.getDepartureDate().getTime()));

                        TextView location2 = (TextView) item.findViewById(android.R.id.text2);
                        location2.setText(trip.getPlannerRequest().getToDescription());

                        TextView time2 = (TextView) item.findViewById(Id.cftvTime2);
                        time2.setText(sdf.format(trip.getArrivalDate().getTime()));
                    } else {
                        Logger.log(FavoriteTripsActivity.class.getSimpleName(),
                                "OmniListAdapter could not fill data, no trips found of object: " + trip);
                    }
                } else {
                    TripLeg leg = trips.get(i).getTripLeg();

                    // A null leg is also only logged, and its row is still added.
                    if (leg != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        TextView location1 = (TextView) item.findViewById(android.R.id.text1);
                        location1.setText(leg.getDepartureTripLegStop().getName());

                        TextView time1 = (TextView) item.findViewById(Id.cftvTime1);
                        time1.setText(sdf.format(leg.getDepartureTripLegStop().getDate().getTime()));

                        TextView location2 = (TextView) item.findViewById(android.R.id.text2);
                        location2.setText(leg.getArrivalTripLegStop().getName());

                        TextView time2 = (TextView) item.findViewById(Id.cftvTime2);
                        time2.setText(sdf.format(leg.getArrivalTripLegStop().getDate().getTime()));
                    } else {
                        Logger.log(FavoriteTripsActivity.class.getSimpleName(),
                                "OmniListAdapter could not fill data, no trips found of object: " + leg);
                    }
                }

                final FavoriteTripItem currentTrip = trips.get(i);

                // Each row gets its own click listener bound to its item, in addition to the
                // list-wide item listener set below.
                item.setOnClickListener(new FavoriteTripClickListener(this, currentTrip));
                adapter.addView(item);
            }
            // Clears any empty-list message left from an earlier load.
            messageView.setText("");

            listView.setAdapter(adapter);

            listView.setOnItemClickListener(this);
        } else {

            final Resources resources = getResources();
            // The empty message depends on a boolean feature resource: when it is set the text
            // speaks of guarded trips, otherwise of favorite trips.
            if (resources.getBoolean(BoolResIds.app_feature_show_trip_costs_emissions_and_geofenching))
            	messageView.setText(getString(StringResourceIds.no_guarded_trips));
            else	
            	messageView.setText(getString(StringResourceIds.no_favorite_trips));

            // A null adapter removes rows left from an earlier non-empty load.
            listView.setAdapter(null);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Selection sort by departure time. Each pass scans the remaining items for the earliest one,
     * removes it from the input and appends it to the result, so the input list ends up empty and
     * about n²/2 comparisons are made. Ties keep their input order, because only a strictly
     * earlier time replaces the current pick; for example, 10:00, 09:00, 10:00 gives 09:00, then
     * the first 10:00, then the second.
     */
    final List<FavoriteTripItem> sortByTime(List<FavoriteTripItem> trips) {

        // The items ordered by their time
        List<FavoriteTripItem> sortedFavoriteTripItems = new ArrayList<FavoriteTripItem>();

        // We repeatedly move the earliest remaining item to the sorted list
        while (trips.size() > 0) {



            FavoriteTripItem smallestValue = trips.get(0);

            if (trips.size() > 1) {
                for (int i = 1; i < trips.size(); i++) {

                    if (trips.get(i).getDepartureTime().getTimeInMillis() < smallestValue.getDepartureTime().getTimeInMillis()) {
                        smallestValue = trips.get(i);
                    }

                }
            }

            // Removing the chosen item shrinks the input, which is what ends the loop.
            trips.remove(smallestValue);

            sortedFavoriteTripItems.add(smallestValue);
        }

        return sortedFavoriteTripItems;
    }
}
