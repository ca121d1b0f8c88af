/*
 * Lists the alternative trips of a PlannerRequest, one inflated row per trip with its departure
 * time, arrival time and duration. setupData starts loader 0, whose SingleModelLoader fetches the
 * request with its trips, legs and modes in one go. The result arrives through onLoadFinished in
 * showTrips, which rebuilds the rows. For each row's non-walking legs it registers a
 * TripLegDividerLayoutListener. Each row gets a TripClickListener, and returnTrip puts the chosen
 * trip's ids on the result and finishes.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.util.LocaleDefaults;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormsync.observer.SingleModelLoader;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.Trip;
import nl.selvoto.travelkit.model.TripLeg;

import roboguice.inject.InjectView;

public class TripAlternativesActivity extends BaseModelActivity implements LoaderManager.LoaderCallbacks {

	@InjectView(tag="linloList")
	private LinearLayout alternativesList;

	@InjectView(android.R.id.empty)
	private TextView emptyView;

	/**
	 * Its intrinsic height is passed to each row's layout listener as the height of a trip leg.
	 */
	Drawable stopIcon;

	@Override
	protected void setupData() {
		super.setupData();

		// initLoader with id 0 reuses an existing loader of that id, for example after a
		// configuration change, instead of starting a new one.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void setupView() {
		setContentView(Layout.trip_alternatives);
		stopIcon = getResources().getDrawable(DrawableIds.drw_alternatives_stop);
		
	    ActionBar actionBar = getSupportActionBar();
	    actionBar.setHomeButtonEnabled(true);
	    actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
		// The eager path loads the request's trips, each trip's legs and each leg's mode along
		// with the request, all of which showTrips reads.
		String eagers ="mOvTrips(mTripLegs(mMode))";

		return new SingleModelLoader<PlannerRequest>(this, PlannerRequest.class, getModelId(), getModelLocalId(), eagers);
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		showTrips(loader, (LoaderResult) data);
	}

	/**
	 * Nothing is cleared on reset, so the rows from the last result stay on screen.
	 */
	@Override
	public void onLoaderReset(Loader loader) {

	}

	public void showTrips(Loader<LoaderResult> loader, LoaderResult data) {
        final int tripLegHeight = stopIcon.getIntrinsicHeight();
		PlannerRequest request = (PlannerRequest) data.getResult();
		List<Trip> trips = request.getOvTrips();

		// Times are shown in 24-hour hours and minutes, for example 14:05.
		final DateFormat dateFormat = new SimpleDateFormat("HH:mm", LocaleDefaults.getDefaultLocale());

		// INVISIBLE, rather than GONE, keeps the hidden view's space in the layout.
		if (trips.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			alternativesList.setVisibility(View.INVISIBLE);
		}
		else {
			emptyView.setVisibility(View.INVISIBLE);
			alternativesList.setVisibility(View.VISIBLE);
		}
		// Removing the old rows first stops a repeated load from adding duplicates.
		alternativesList.removeAllViews();
		for (final Trip trip : trips) {
			LayoutInflater inflater = LayoutInflater.from(this);

			// Inflating against the list with attachToRoot false applies its layout params, and
			// the row is then added explicitly.
			View tripView = inflater.inflate(Layout.trip_alternatives_list_item, alternativesList, false);
			alternativesList.addView(tripView);

			tripView.setOnClickListener(new TripClickListener(this, trip));
			TextView txtDeparture = (TextView) tripView.findViewById(Id.txtvDepartureTiming);
            TextView txtArrival = (TextView) tripView.findViewById(Id.txtvArrivalTiming);

            txtDeparture.setText(dateFormat.format(trip.getDepartureDate().getTime()));
            txtArrival.setText(dateFormat.format(trip.getArrivalDate().getTime()));

			TextView txtDuration = (TextView) tripView.findViewById(Id.txtvDuration);
			// For a duration of 135 minutes, minutes is 15 and hours is (135 - 15) / 60 = 2. The
			// time is set to 8,100,000 ms, and the pattern '2':mm formatted in UTC yields "2:15";
			// for 45 minutes it yields "0:45". Quoting the hours literally lets durations of 24
			// hours or more still show their full hour count.
			int minutes = trip.getDuration() % 60;
			int hours = trip.getDuration() >= 60 ? (trip.getDuration() - minutes) / 60 : 0;
			
			Calendar time = Calendar.getInstance(TimeZone.getDefault());
			time.setTimeInMillis(trip.getDuration() * 60 * 1000);
			
			SimpleDateFormat durationFormat = new SimpleDateFormat("'" + hours + "':mm");
			durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			txtDuration.setText(durationFormat.format(time.getTime()));
			
			RelativeLayout linloContent = (RelativeLayout) tripView.findViewById(Id.relloContent);
			
			// Legs whose mode name is "foot" are left out, so a trip made only of walking gets no
			// leg drawing.
			ArrayList<TripLeg> legs = new ArrayList<TripLeg>();
			for(TripLeg leg : trip.getTripLegs()) {
				if(!leg.getMode().getName().equals("foot")) {
					legs.add(leg);
				}
			}
			
			linloContent.removeAllViews();
			if(legs.size() > 0) {
				// The leg drawing is delegated to a listener that waits for a layout pass of the
				// content view.
				linloContent.getViewTreeObserver().addOnGlobalLayoutListener(new TripLegDividerLayoutListener(this, linloContent, legs, tripLegHeight));
			}
		}
	}

    @Override
    public IntentAnimation setAnimation() {
        return IntentAnimation.SLIDE_HORIZONTAL;
    }

    /**
     * The incoming intent is reused as the result. The caller reads the trip's id and local id
     * under the TripDetailActivity keys.
     */
    public void returnTrip(Trip trip) {
		Intent i = getIntent();
		i.putExtra(TripDetailActivity.RESULT_TRIP_ID, trip.getId());
		i.putExtra(TripDetailActivity.RESULT_TRIP_LOCAL_ID, trip.getLocalId());
		
		setResult(RESULT_OK, i);
		finish();
	}

    /**
     * Home finishes without setting a result, so the caller receives RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
