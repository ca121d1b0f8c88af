/*
 * Drives the form for a new trip: the user picks departure and arrival locations, a time and
 * transport modes, and the screen plans a trip from them. The working state is request plus
 * departureLocation and arrivalLocation, which the helper tasks and runnables in this package
 * write into. updateUi redraws the views from that state and starts reload tasks for locations
 * that lack coordinates. workawayUi, read in setupData, picks which layout setupView inflates, and
 * views that belong only to the other layout stay null. Location picks come back to
 * onActivityResult under request code 1, results screens under code 2.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.dialog.DateTimePickerDialogFragment;
import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.StyleIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.search.GoAboutNearbySearch;
import nl.selvoto.travelkit.search.LocationSearch;
import nl.selvoto.travelkit.search.ReverseGeocodeSearch;

public class PlannerRequestNewActivity extends BaseTravelActivity implements View.OnClickListener
{
    public static final String TAG = PlannerRequestNewActivity.class.getSimpleName();

    /**
     * Holds the form's current from/to data, time type and travel date; planTrip builds a new
     * request from its values rather than submitting this object.
     */
    PlannerRequest request;
    /**
     * The last intent handed to onActivityResult, stored whatever its request or result code, even
     * when it is null.
     */
    Intent lastResultIntent;
    /**
     * When true, setupView inflates the layout with llWhen and btnPlanTrip instead of the one with
     * separate time rows and home/current location buttons.
     */
    boolean workawayUi;

    @Override
    public void createOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(MenuIds.planner_request_new_plan, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The plan item in the options menu does the same as planTripButton.
        if (item.getItemId() == Id.menu_planner_request_new_plan)
        {
            planTrip();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v)
    {
        // Views are compared by identity; views of the layout that was not inflated are null and
        // so never match the clicked view.
        if (v == departureTimeLayout)
        {
            showDeparturePicker();
        }
        else if (v == arrivalTimeLayout)
        {
            showArrivalPicker();
        }
        else if (v == whenLayout)
        {
            showWhenPicker();
        }
        else if (v == fromLayout)
        {
            // From and to both open LocationChooseActivity with request code 1;
            // EXTRA_LOCATION_TYPE (1 for departure, 2 for arrival) is what applyLocationResult
            // reads back from the result to tell them apart.
            Intent intent = new Intent(PlannerRequestNewActivity.this, ActivityFinder.findActivityClass(getApplicationContext(), LocationChooseActivity.class));
            intent.putExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, 1);
            startActivityForResult(intent, 1);
        }
        else if (v == toLayout)
        {
            Intent intent = new Intent(PlannerRequestNewActivity.this, ActivityFinder.findActivityClass(getApplicationContext(), LocationChooseActivity.class));
            intent.putExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, 2);
            startActivityForResult(intent, 1);
        }
        else if (v == fromToSwitcher)
        {
            swapLocations();
        }
        else if (v == planTripButton)
        {
            planTrip();
        }
        else if (v == homeLocationButton)
        {
            // A home location counts when latitude and longitude are both non-zero, or when it has
            // an href, since && binds tighter than ||. E.g. lat 52.0, lon 0.0 with an href passes,
            // while lat 52.0, lon 0.0 with a null href goes to askSetHomeLocation.
            if (user.getHomeTravelLocation() != null && (user.getHomeTravelLocation().getLat() != 0.0 && user.getHomeTravelLocation().getLon() != 0.0 || user.getHomeTravelLocation().getHref() != null))
            {
                arrivalLocation = user.getHomeTravelLocation();
                request.setToDescription(user.getHomeTravelLocation().getDisplayText());
                request.setToLat(user.getHomeTravelLocation().getLat());
                request.setToLong(user.getHomeTravelLocation().getLon());
                request.setToHref(user.getHomeTravelLocation().getHref());
                // Switches the home button to its selected icon on the next updateUi.
                homeLocationSelected = true;
                updateUi();
            }
            else
            {
                askSetHomeLocation();
            }
        }
        else if (v == currentLocationButton)
        {
            // Geocoding follows the toggle, so updateUi starts a reverse-geocode lookup only while
            // this button is active and the user has a location.
            currentLocationActive = !currentLocationActive;
            shouldGeocode = currentLocationActive;
            updateUi();
        }
    }

    @Override
    protected void setupData()
    {
        // updateUi calls getTravelDate().getTime() and getTimeType().equals without null checks,
        // so it depends on a new PlannerRequest having both set.
        request = new PlannerRequest();
        workawayUi = getResources().getBoolean(BoolResIds.app_feature_workaway_ui_flow);
        super.setupData();
    }

    @Override
    protected int getMenuIndex()
    {
        return 1;
    }

    protected void planTrip()
    {
        // Departure counts as missing when its latitude is exactly 0.0 and it has no href, or when
        // departureLocation is null; e.g. fromLat 0.0 with an href set passes. The arrival check
        // below tests the longitude instead.
        if ((request.getFromLat() == 0.0 && request.getFromHref() == null) || departureLocation == null)
        {
            Toast.makeText(PlannerRequestNewActivity.this, getString(StringResourceIds.planner_request_new_choose_departure_first), Toast.LENGTH_LONG).show();
        }
        else if ((request.getToLong() == 0.0 && request.getToHref() == null) || arrivalLocation == null)
        {
            Toast.makeText(PlannerRequestNewActivity.this, getString(StringResourceIds.planner_request_new_choose_arrival_first), Toast.LENGTH_LONG).show();
        }
        else
        {
            // Hidden again in PlanTripTask.openResults once the task finishes.
            setSupportProgressBarIndeterminateVisibility(true);

            // The task gets a new PlannerRequest filled field by field from request, plus the mode
            // list from getTransportModes.
            PlannerRequest plannerRequest = new PlannerRequest();
            plannerRequest.setFromLat(request.getFromLat());
            plannerRequest.setToLat(request.getToLat());
            plannerRequest.setFromLong(request.getFromLong());
            plannerRequest.setToLong(request.getToLong());
            plannerRequest.setFromDescription(request.getFromDescription());
            plannerRequest.setToDescription(request.getToDescription());
            plannerRequest.setTimeType(request.getTimeType());
            plannerRequest.setTravelDate(request.getTravelDate());
            plannerRequest.setFromHref(request.getFromHref());
            plannerRequest.setToHref(request.getToHref());
            plannerRequest.setModes(getTransportModes());
            if (workawayUi)
            {
                // In this layout the radio button sets the time type, replacing the value copied
                // from request above.
                plannerRequest.setTimeType(departureTimeRadio.isChecked() ? "departure" : "arrival");
            }

            // PlanTripTask reads departureLocation and arrivalLocation off the main thread, which
            // is why both were checked for null above.
            new PlanTripTask(this, plannerRequest).execute();
        }
    }

    protected void openResults(Mutation mutation)
    {
        Logger.debug(new Object[]{"PlannerRequestActivity nextActivity"});

        if (workawayUi)
        {
            // Request code 2 lets onActivityResult read RESULT_ERROR when the opened screen comes
            // back cancelled.
            startActivityForResult(TravelIntents.accountTripIntent(getApplicationContext(), mutation), 2);
        }
        else
        {
            startActivityForResult(TravelIntents.chooseTripIntent(getApplicationContext(), mutation), 2);
        }

        // Only the stored message is cleared; errorText keeps its old text until updateUi runs
        // again.
        errorMessage = "";
    }

    @Override
    protected void setupView()
    {
        // Window features have to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        if (workawayUi)
        {
            setContentView(Layout.planner_request_new_menu_xl);

            whenLayout = (LinearLayout) findViewById(Id.llWhen);
            planTripButton = (Button) findViewById(Id.btnPlanTrip);

            whenLayout.setOnClickListener(this);
            planTripButton.setOnClickListener(this);
        }
        else
        {
            // In this branch whenLayout and planTripButton stay null; in the branch above the time
            // rows, dots and location buttons stay null.
            setContentView(Layout.planner_request_new_menu);

            departureDots = (ImageView) findViewById(Id.vwDepartureDots);
            arrivalDots = (ImageView) findViewById(Id.vwArrivalDots);
            departureTimeLayout = (RelativeLayout) findViewById(Id.relDepartureTime);
            arrivalTimeLayout = (RelativeLayout) findViewById(Id.relArrivalTime);
            homeLocationButton = (ImageButton) findViewById(Id.ibtnLocationHome);
            currentLocationButton = (ImageButton) findViewById(Id.ibtnLocationCurrent);
            arrivalTimeText = (TextView) findViewById(Id.txtvArrivalTime);

            departureTimeLayout.setOnClickListener(this);
            arrivalTimeLayout.setOnClickListener(this);
            homeLocationButton.setOnClickListener(this);
            currentLocationButton.setOnClickListener(this);
        }

        setSupportProgressBarIndeterminateVisibility(false);

        // Views found from here on exist in both layouts and are used without null checks.
        fromLayout = (RelativeLayout) findViewById(Id.relFrom);
        fromText = (TextView) findViewById(Id.txtvFrom);
        fromToSwitcher = findViewById(Id.from_to_switcher);
        toLayout = (RelativeLayout) findViewById(Id.relTo);
        toText = (TextView) findViewById(Id.txtvTo);
        whenText = (TextView) findViewById(Id.txtvWhen);
        trainCheckBox = (CheckBox) findViewById(Id.cbTrain);
        busCheckBox = (CheckBox) findViewById(Id.cbBus);
        metroCheckBox = (CheckBox) findViewById(Id.cbMetro);
        tramCheckBox = (CheckBox) findViewById(Id.cbTram);
        ferryCheckBox = (CheckBox) findViewById(Id.cbFerry);
        errorText = (TextView) findViewById(Id.txtvError);
        departureTimeRadio = (RadioButton) findViewById(Id.rbWhenIsDepartureTime);

        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        fromToSwitcher.setOnClickListener(this);

        checkLocationEnabled();
        // The launching intent may already carry EXTRA_LOCATION_ID, in which case that location
        // loads the same way as a chooser result.
        applyLocationResult(getIntent());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        checkPlayServices();
    }

    @Override
    protected void onResumeRefresh()
    {
        updateUi();
    }

    /**
     * Builds a comma-separated mode list. Each public transport mode is included when its checkbox
     * is checked or missing (null), and car, bike and foot always come last. E.g. with only bus
     * unchecked the result is "train,tram,metro,ferry,car,bike,foot".
     */
    protected String getTransportModes()
    {
        List<String> modes = new ArrayList<String>();

        if (busCheckBox == null || busCheckBox.isChecked())
        {
            modes.add("bus");
        }

        if (trainCheckBox == null || trainCheckBox.isChecked())
        {
            modes.add("train");
        }

        if (tramCheckBox == null || tramCheckBox.isChecked())
        {
            modes.add("tram");
        }

        if (metroCheckBox == null || metroCheckBox.isChecked())
        {
            modes.add("metro");
        }

        if (ferryCheckBox == null || ferryCheckBox.isChecked())
        {
            modes.add("ferry");
        }

        modes.add("car");
        modes.add("bike");
        modes.add("foot");

        StringBuilder sb = new StringBuilder();
        for (String mode : modes)
        {
            sb.append(mode);
            // indexOf finds the current position because each mode name occurs once, so only the
            // last entry goes without a comma.
            if (modes.indexOf(mode) < modes.size() - 1)
            {
                sb.append(",");
            }
        }

        return sb.toString();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.debug(new Object[]{"PlannerRequestNewActivity onActivityResult"});

        // Stored before any check, so a null or cancelled result replaces the previous value too.
        lastResultIntent = data;

        if (data != null && resultCode == RESULT_OK)
        {
            // Code 1 is any location chooser, including the home-location pick.
            if (requestCode == 1)
            {
                applyLocationResult(data);
            }
        }
        else if (data != null && resultCode == RESULT_CANCELED)
        {
            // Code 2 is the results screen; a cancel carrying RESULT_ERROR shows that message at
            // once and keeps it in errorMessage for later redraws.
            if (requestCode == 2)
            {
                if (data.hasExtra(RESULT_ERROR))
                {
                    errorMessage = data.getStringExtra(RESULT_ERROR);
                    errorText.setText(errorMessage);
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void applyLocationResult(Intent data)
    {
        // An intent without EXTRA_LOCATION_ID, such as a plain launch intent, changes nothing;
        // data must be non-null, which onActivityResult checks before calling.
        if (data.hasExtra(LocationChooseActivity.EXTRA_LOCATION_ID))
        {
            long id = data.getLongExtra(LocationChooseActivity.EXTRA_LOCATION_ID, -1);
            // Missing extras fall back to id -1 and type 1 (departure).
            int type = data.getIntExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, 1);
            String address = data.getStringExtra(LocationChooseActivity.EXTRA_ADDRESS);

            // The indicator goes on here, before the load task starts.
            setSupportProgressBarIndeterminateVisibility(true);
            new LoadLocationTask(this, id, type, address).execute();
        }
    }

    void saveRecentLocation(TravelLocation location)
    {
        new SaveRecentLocationTask(this, location).execute();
    }

    /**
     * Type 1 sets the origin, 2 the destination, and 3 the destination plus the user's home
     * location; any other type does nothing. With post true the runnable is queued on handler
     * instead of run at once.
     */
    void selectLocation(TravelLocation location, int type, boolean post)
    {
        if (type == 1)
        {
            // An explicitly chosen departure is no longer shown as the current location.
            fromIsCurrentLocation = false;
            Runnable r = new SetOriginRunnable(this, location);
            if (post)
            {
                handler.post(r);
            }
            else
            {
                r.run();
            }
        }
        else if (type == 2 || type == 3)
        {
            if (type == 2)
            {
                // Type 3 leaves toIsCurrentLocation as it was; only type 2 clears it.
                toIsCurrentLocation = false;
            }
            Runnable r = new SetDestinationRunnable(this, location, type);
            if (post)
            {
                handler.post(r);
            }
            else
            {
                r.run();
            }

            // Type 3 also stores the location as the user's home location
            if (type == 3)
            {
                // This save runs on the thread that called selectLocation, even when the
                // destination update itself was posted to handler.
                EntityLoader<User> userLoader = new EntityLoader<User>(this, User.class);
                User currentUser = TravelKitApplication.getCurrentUser(this);

                location.setType(4);
                currentUser.setHomeTravelLocation(location);

                userLoader.save(currentUser);
            }
        }
    }

    private void swapLocations()
    {
        // The request's to fields are rebuilt from departureLocation and its from fields from
        // arrivalLocation; a missing location clears the other side to null and 0. The objects and
        // the current-location flags swap after that.
        if (departureLocation != null)
        {
            request.setToDescription(departureLocation.getDisplayText());
            request.setToLat(departureLocation.getLat());
            request.setToLong(departureLocation.getLon());
            request.setToHref(departureLocation.getHref());
        }
        else
        {
            request.setToDescription(null);
            request.setToLat(0);
            request.setToLong(0);
            request.setToHref(null);
        }

        if (arrivalLocation != null)
        {
            request.setFromDescription(arrivalLocation.getDisplayText());
            request.setFromLat(arrivalLocation.getLat());
            request.setFromLong(arrivalLocation.getLon());
            request.setFromHref(arrivalLocation.getHref());
        }
        else
        {
            request.setFromDescription(null);
            request.setFromLat(0);
            request.setFromLong(0);
            request.setFromHref(null);
        }

        TravelLocation tmpLocation = departureLocation;
        departureLocation = arrivalLocation;
        arrivalLocation = tmpLocation;

        boolean tmpCurrentLoc = fromIsCurrentLocation;
        fromIsCurrentLocation = toIsCurrentLocation;
        toIsCurrentLocation = tmpCurrentLoc;

        updateUi();
    }

    private void checkLocationEnabled()
    {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // The dialog shows only when both the network and the GPS provider are off;
        // setCancelable(false) means the user must answer yes or no.
        if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            alertDialogBuilder.setMessage(StringResourceIds.gps_provider_askturnon)
                    .setCancelable(false)
                    .setPositiveButton(StringResourceIds.yes, new ConfirmClickListener(this))
                    .setNegativeButton(StringResourceIds.no, new DismissClickListener(this));

            AlertDialog alert = alertDialogBuilder.create();

            alert.show();
        }
    }

    final void openLocationSettings()
    {
        // Request code 0 matches no branch in onActivityResult, so returning from settings only
        // updates lastResultIntent.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    private void askSetHomeLocation()
    {
        String prefConfirmNavigation = getString(StringResourceIds.planner_request_new_set_home_location);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(prefConfirmNavigation)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(StringResourceIds.yes), new ConfirmCancelListener(this))
                .setNegativeButton(getResources().getString(StringResourceIds.no), new CancelDialogListener(this));

        AlertDialog alert = alertDialogBuilder.create();

        alert.show();
    }

    protected void chooseHomeLocation()
    {
        Intent intent = new Intent(PlannerRequestNewActivity.this, ActivityFinder.findActivityClass(this, LocationChooseActivity.class));
        intent.putExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, 3);
        // Type 3 asks the chooser for a home location; the result comes back under request code 1
        // like the other location picks.
        startActivityForResult(intent, 1);
    }

    final void updateUi()
    {
        // Locations that are not fully known yet are loaded again from the database
        if (departureLocation != null && !departureLocation.hasCoordinates())
        {
            long id = departureLocation.getId();
            new LoadDepartureLocationTask(this, id).execute();
        }
        if (arrivalLocation != null && !arrivalLocation.hasCoordinates())
        {
            long id = arrivalLocation.getId();
            new LoadArrivalLocationTask(this, id).execute();
        }

        // "EE HH:mm" gives a short weekday and 24-hour time in the app's default locale, e.g. "Mon
        // 14:05" for an English locale.
        SimpleDateFormat format = new SimpleDateFormat("EE HH:mm", TravelKitApplication.getDefaultLocale());
        String date = format.format(request.getTravelDate().getTime());

        if (workawayUi)
        {
            // While showNow is true the "now" label, in the secondary app colour, replaces the
            // formatted date.
            if (showNow)
            {
                whenText.setText(StringResourceIds.planner_request_new__now);
                whenText.setTextColor(getResources().getColor(ColorResources.secondary_app_color));
            }
            else
            {
                whenText.setText(date);
                whenText.setTextColor(Color.BLACK);
            }

            showLocationText(fromText, fromIsCurrentLocation, request.getFromDescription());
            showLocationText(toText, toIsCurrentLocation, request.getToDescription());
        }
        else
        {
            // Time type "departure" shows the time in whenText and blanks the arrival row; any
            // other value is treated as arrival and shows it in arrivalTimeText.
            if (request.getTimeType().equals("departure"))
            {
                if (showNow)
                {
                    whenText.setText(StringResourceIds.planner_request_new__now);
                    whenText.setTextColor(getResources().getColor(ColorResources.secondary_app_color));
                }
                else
                {
                    whenText.setText(date);
                    whenText.setTextColor(Color.BLACK);
                }

                arrivalTimeText.setText("");

                arrivalDots.setVisibility(View.VISIBLE);
                departureDots.setVisibility(View.GONE);
            }
            else
            {
                if (showNow)
                {
                    arrivalTimeText.setText(StringResourceIds.planner_request_new__now);
                    arrivalTimeText.setTextColor(getResources().getColor(ColorResources.secondary_app_color));
                }
                else
                {
                    arrivalTimeText.setText(date);
                    arrivalTimeText.setTextColor(Color.BLACK);
                }

                departureDots.setVisibility(View.VISIBLE);
                arrivalDots.setVisibility(View.GONE);
                whenText.setText("");
            }

            if (currentLocationActive)
            {
                currentLocationButton.setImageDrawable(getResources().getDrawable(DrawableIds.ic_location_current));
            }
            else
            {
                currentLocationButton.setImageDrawable(getResources().getDrawable(DrawableIds.ic_location_current_clickable));
            }
            if (homeLocationSelected)
            {
                homeLocationButton.setImageDrawable(getResources().getDrawable(DrawableIds.ic_location_home));
            }
            else
            {
                homeLocationButton.setImageDrawable(getResources().getDrawable(DrawableIds.ic_location_home_clickable));
            }

            // A null description shows the choose prompt instead of an empty row.
            if (request.getFromDescription() != null)
            {
                fromText.setText(request.getFromDescription());
            }
            else
            {
                fromText.setText(getString(StringResourceIds.choose_departure));
            }

            if (request.getToDescription() != null)
            {
                toText.setText(request.getToDescription());
            }
            else
            {
                toText.setText(getString(StringResourceIds.choose_arrival));
            }
        }

        errorText.setText(errorMessage);

        // With the default flags this runs on every redraw while the current-location button stays
        // active and the user has a location.
        if (shouldGeocode && user != null && user.hasLocation())
        {
            fetchGeocodedLocation();
        }
    }

    /**
     * A null description blanks the row and drops its icon; otherwise a current location shows a
     * fixed label with an icon in place of the description.
     */
    private void showLocationText(TextView textView, boolean isCurrentLocation, String description)
    {
        if (description == null)
        {
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        else if (isCurrentLocation)
        {
            textView.setText(getString(StringResourceIds.planner_request_new__current_location));
            textView.setTextColor(getResources().getColor(ColorResources.secondary_app_color));
            textView.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_current_location, 0, 0, 0);
        }
        else
        {
            textView.setText(description);
            textView.setTextColor(Color.BLACK);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void fetchGeocodedLocation()
    {
        // The app_feature_goabout_geocoder resource picks the search type; both are centred on the
        // user's stored latitude and longitude.
        LocationSearch geocodeSearch = getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder) ?
                new GoAboutNearbySearch(this, user.getLat(), user.getLon(), true) :
                new ReverseGeocodeSearch(this, user.getLat(), user.getLon(), "Nederland", true);

        GeocodeResultListener geocodeResultListener = new GeocodeResultListener(this, user.getLat(), user.getLon(), 500L);
        geocodeResultListener.runSearch(geocodeSearch);
    }

    private void checkPlayServices()
    {
        int check = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (check != ConnectionResult.SUCCESS)
        {
            // The dialog is shown for any result other than SUCCESS.
            GooglePlayServicesUtil.getErrorDialog(check, this, 1122).show();
        }
    }

    private void showWhenPicker()
    {
        // The three pickers share style and layout and all start from request's travel date; they
        // differ only in title and in the listener that receives the chosen date.
        DateTimePickerDialogFragment dateTimePickerDialogFragment = new DateTimePickerDialogFragment(1, StyleIds.DatePickerTheme, Layout.datetime);
        dateTimePickerDialogFragment.showPicker(getSupportFragmentManager(), getString(StringResourceIds.choose_when), request.getTravelDate(), new DateChangeListener(this, dateTimePickerDialogFragment));
    }

    private void showArrivalPicker()
    {
        DateTimePickerDialogFragment dateTimePickerDialogFragment = new DateTimePickerDialogFragment(1, StyleIds.DatePickerTheme, Layout.datetime);
        dateTimePickerDialogFragment.showPicker(getSupportFragmentManager(), getString(StringResourceIds.choose_arrival_time), request.getTravelDate(), new ArrivalDateListener(this, dateTimePickerDialogFragment));
    }

    private void showDeparturePicker()
    {
        DateTimePickerDialogFragment dateTimePickerDialogFragment = new DateTimePickerDialogFragment(1, StyleIds.DatePickerTheme, Layout.datetime);
        dateTimePickerDialogFragment.showPicker(getSupportFragmentManager(), getString(StringResourceIds.choose_departure_time), request.getTravelDate(), new DepartureDateListener(this, dateTimePickerDialogFragment));
    }

    /**
     * Views that belong to only one layout stay null in the other; see setupView.
     */
    private LinearLayout whenLayout;
    private View fromToSwitcher;
    private Button planTripButton;
    private RadioButton departureTimeRadio;
    private TextView whenText;

    private ImageButton homeLocationButton;
    private ImageButton currentLocationButton;

    /**
     * Read by getTransportModes, where a null checkbox counts as checked.
     */
    protected CheckBox trainCheckBox;
    protected CheckBox busCheckBox;
    protected CheckBox metroCheckBox;
    protected CheckBox tramCheckBox;
    protected CheckBox ferryCheckBox;
    private RelativeLayout fromLayout;
    private TextView fromText;
    private RelativeLayout departureTimeLayout;
    private RelativeLayout toLayout;
    private TextView toText;
    private RelativeLayout arrivalTimeLayout;
    private ImageView arrivalDots;
    private ImageView departureDots;
    private TextView arrivalTimeText;
    private TextView errorText;
    /**
     * Shown by updateUi; set from RESULT_ERROR of a cancelled results screen and cleared by
     * openResults.
     */
    protected String errorMessage = "";
    final Handler handler = new Handler();

    /**
     * Both must be non-null before planTrip goes ahead; swapLocations exchanges them and the load
     * tasks fill them.
     */
    TravelLocation departureLocation;
    TravelLocation arrivalLocation;

    /**
     * Initially the departure shows as the current location, with the current-location button
     * active and geocoding on.
     */
    boolean fromIsCurrentLocation = true;
    boolean toIsCurrentLocation = false;
    boolean currentLocationActive = true;
    boolean shouldGeocode = true;
    boolean homeLocationSelected = false;
    boolean locationSelectionPending = false;
    /**
     * While true, updateUi shows the "now" label instead of the formatted travel date.
     */
    boolean showNow = true;
}
