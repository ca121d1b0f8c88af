/*
 * Drives the trip planner screen, where the user picks a departure, an arrival, a time and transit
 * types, then submits. Picked locations come back through onActivityResult into background tasks
 * and runnables. These fill the shared PlannerRequest and the from/to fields, and updateView draws
 * them. planTrip copies the request into a new one for SubmitRequestTask, whose mutation opens the
 * trip choice screen. ResolveLocationTask looks up missing coordinates, and the user's position is
 * reverse-geocoded at most once after each resume.
 */
package nl.selvoto.travelkit.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.kit.dialog.DateTimePickerDialogFragment;
import me.nortavel.kit.util.ActivityFinder;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.Mutation;

import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.ResourceIds;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.PlannerRequest;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.planner.TravelIntents;
import nl.selvoto.travelkit.search.ReverseGeocodeSearch;
import nl.selvoto.travelkit.ui.fragment.BaseLocationFragment;

public class TripPlannerFragment extends BaseLocationFragment implements View.OnClickListener {

    public static final String TAG3 = TripPlannerFragment.class.getSimpleName();

    protected View rootView;

    private TextView fromText;
    private RelativeLayout toLayout;
    private TextView toText;
    private LinearLayout whenLayout;
    private TextView whenText;
    /**
     * Last error reported by the trip choice screen; updateView puts it in errorText and
     * openMutation clears it.
     */
    protected String errorMessage = "";

    private RelativeLayout fromLayout;
    private ImageView switchButton;
    private RadioButton departureRadio;

    protected CheckBox trainCheckBox;
    protected CheckBox busCheckBox;
    protected CheckBox metroCheckBox;
    protected CheckBox tramCheckBox;
    protected CheckBox ferryCheckBox;

    private TextView errorText;
    private Button planButton;

    /**
     * Selected from and to locations.
     */
    TravelLocation fromLocation;
    TravelLocation toLocation;
    /**
     * The request being edited: the location runnables, the swap and updateView write its texts
     * and coordinates, and planTrip copies it on submit.
     */
    PlannerRequest request;

    /**
     * Created with the fragment, so it posts to the looper of the creating thread; placeholder
     * texts, resolve requests and propagated location updates go through it.
     */
    final Handler handler = new Handler();
    /**
     * While true, showLocation draws the departure as the current-location label with its icon
     * instead of its description; picking a departure clears it, and swapLocations trades it with
     * toIsCurrent.
     */
    boolean fromIsCurrent = true;
    boolean toIsCurrent = false;
    /**
     * Set in onResume and cleared when updateCurrentLocation starts, so the position is looked up
     * once per resume, as soon as a user with a location is present.
     */
    private boolean updateLocationPending = true;
    boolean toSaved = false;
    boolean fromSet = false;
    /**
     * True sends the current time on submit instead of the request's travel date; the date picker
     * sets it from its own now flag.
     */
    boolean departureNow = true;

    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * Both location rows open the chooser with request code 1, in mode 1 for the departure and
     * mode 2 for the arrival; the choice returns in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        if (v == whenLayout) {
            showDatePicker();
        } else if (v == fromLayout) {
            final Intent intent = new Intent(activity, ActivityFinder.findActivityClass(activity.getApplicationContext(), LocationChooseActivity.class));
            intent.putExtra(LocationChooseActivity.EXTRA_MODE, 1);
            startActivityForResult(intent, 1);
        } else if (v == toLayout) {
            final Intent intent = new Intent(activity, ActivityFinder.findActivityClass(activity.getApplicationContext(), LocationChooseActivity.class));
            intent.putExtra(LocationChooseActivity.EXTRA_MODE, 2);
            startActivityForResult(intent, 1);
        } else if (v == switchButton) {
            swapLocations();
        } else if (v==planButton) {
            planTrip();
        }
    }

    @Override
    protected void setupData() {
        // updateView, planTrip and the runnables read the request without null checks.
        request = new PlannerRequest();
        super.setupData();
    }

    /**
     * Refuses to submit while an end has no coordinates, judged by a zero value: the departure by
     * its latitude, the arrival by its longitude, each with its own toast.
     */
    protected void planTrip() {

        if(request.getFromLat() == 0) {
            Toast.makeText(activity, getString(StringResourceIds.planner_request_new_choose_departure_first), Toast.LENGTH_LONG).show();
        } else if(request.getToLong() == 0) {
            Toast.makeText(activity, getString(StringResourceIds.planner_request_new_choose_arrival_first), Toast.LENGTH_LONG).show();
        } else {

            // A separate request is built from the screen's one, so the screen keeps editing its
            // own object while the copy is saved.
            PlannerRequest plannerRequest = new PlannerRequest();

            plannerRequest.setFromLat(request.getFromLat());
            plannerRequest.setToLat(request.getToLat());
            plannerRequest.setFromLong(request.getFromLong());
            plannerRequest.setToLong(request.getToLong());
            plannerRequest.setFromDescription(request.getFromDescription());
            plannerRequest.setToDescription(request.getToDescription());

            plannerRequest.setTimeType(request.getTimeType());
            // With departureNow the time is taken at this moment; for example, tapping plan at
            // 14:05 sends 14:05 even if the picker showed another time earlier.
            plannerRequest.setTravelDate(departureNow?Calendar.getInstance():request.getTravelDate());

            plannerRequest.setModes(getTransportModes());
            // Replaces the time type copied above: a checked departure radio gives "departure",
            // otherwise "arrival".
            plannerRequest.setTimeType(departureRadio.isChecked()?"departure":"arrival");
            new SubmitRequestTask(this, plannerRequest).execute();
        }
    }

    protected void openMutation(Mutation mutation) {
        // Request code 2 marks the trip choice screen, whose cancelled result can bring back an
        // error; clearing the old message after the launch does not touch that later result.
        startActivityForResult(TravelIntents.chooseTripIntent(activity.getApplicationContext(), mutation), 2);
        errorMessage = "";
    }

    @Override
    protected void setupView() {

    }

    @Override
    public void onResume() {
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        if (focusedView != null) {
            inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        // Re-arms the position lookup so the updateView below can start it again.
        updateLocationPending = true;

        updateView();
        super.onResume();
    }

    @Override
    protected View inflateView(LayoutInflater inflater, ViewGroup container) {
        // Assigned first, because updateView does nothing while rootView is null.
        rootView = inflater.inflate(Layout.planner_request_new_xl, container, false);

        // get references to views
        fromLayout = (RelativeLayout) rootView.findViewById(Id.relFrom);
        fromText = (TextView) rootView.findViewById(Id.txtvFrom);
        switchButton = (ImageView) rootView.findViewById(Id.from_to_switcher);
        toLayout = (RelativeLayout) rootView.findViewById(Id.relTo);
        toText = (TextView) rootView.findViewById(Id.txtvTo);
        whenLayout = (LinearLayout) rootView.findViewById(Id.llWhen);
        whenText = (TextView) rootView.findViewById(Id.txtvWhen);

        trainCheckBox = (CheckBox) rootView.findViewById(Id.cbTrain);
        busCheckBox = (CheckBox) rootView.findViewById(Id.cbBus);
        metroCheckBox = (CheckBox) rootView.findViewById(Id.cbMetro);
        tramCheckBox = (CheckBox) rootView.findViewById(Id.cbTram);
        ferryCheckBox = (CheckBox) rootView.findViewById(Id.cbFerry);


        errorText = (TextView) rootView.findViewById(Id.txtvError);


        planButton = (Button) rootView.findViewById(Id.btnPlanTrip);
        departureRadio = (RadioButton) rootView.findViewById(Id.rbWhenIsDepartureTime);

        activity.getSupportActionBar().setHomeButtonEnabled(true);

        // handle listeners
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        whenLayout.setOnClickListener(this);
        switchButton.setOnClickListener(this);
        planButton.setOnClickListener(this);

        // These run after the listeners are set. The provider prompt may show, the launching
        // intent may carry a preselected location id, and the first draw uses whatever is set by
        // then.
        checkLocationEnabled();

        handleLocationResult(activity.getIntent());


        updateView();

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        checkPlayServices();
    }

    @Override
    protected void onUserReady() {
        updateView();
    }

    /**
     * Builds a comma-separated list of the checked transit types, always followed by car, bike and
     * foot. For example, bus and tram checked gives "bus,tram,car,bike,foot", and none checked
     * gives "car,bike,foot".
     */
    protected String getTransportModes() {
        List<String> modes = new ArrayList<String>();

        if(busCheckBox.isChecked()) {
            modes.add("bus");
        }
        if(trainCheckBox.isChecked()) {
            modes.add("train");
        }
        if(tramCheckBox.isChecked()) {
            modes.add("tram");
        }
        if(metroCheckBox.isChecked()) {
            modes.add("metro");
        }
        if(ferryCheckBox.isChecked()) {
            modes.add("ferry");
        }
        modes.add("car");
        modes.add("bike");
        modes.add("foot");

        final StringBuilder builder = new StringBuilder();

        for(String s: modes) {
            builder.append(s);
            // indexOf finds the true position because each mode string is added only once, so no
            // comma follows the last entry.
            if(modes.indexOf(s)<modes.size()-1) {
                builder.append(",");
            }
        }

        return builder.toString();
    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
        // Code 1 is the location chooser; only an accepted result with data is applied.
        if (intent != null && resultCode == Activity.RESULT_OK && requestCode == 1) {
            handleLocationResult(intent);
        } else if (intent != null && resultCode == Activity.RESULT_CANCELED && requestCode == 2) {
            if(intent.hasExtra(ModelActivity.RESULT_ERROR)) {
                errorMessage  = intent.getStringExtra(ModelActivity.RESULT_ERROR);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected int getGpsSetting() {
        return 1;
    }

    protected void handleLocationResult(final Intent intent) {
        // Does nothing without a location id extra, and a missing mode extra falls back to 1, the
        // departure. inflateView also passes the launching intent here, so a screen opened with an
        // id preselects that location.
        if (intent.hasExtra(LocationChooseActivity.EXTRA_LOCATION_ID)) {
            long resultLocationId = intent.getLongExtra(LocationChooseActivity.EXTRA_LOCATION_ID,-1);
            int mode = intent.getIntExtra(LocationChooseActivity.EXTRA_MODE, 1);
            String label = intent.getStringExtra(LocationChooseActivity.EXTRA_LABEL);

            new LoadPickedLocationTask(this, resultLocationId, mode, label).execute();

        }
    }

    // mode 1 sets the departure, 2 the arrival, 3 the arrival which is also saved as the user's home
    void applyLocation(final TravelLocation resultLocation, final int mode, final boolean propagate) {
        // propagate chooses between posting the runnable to handler and running it at once on the
        // calling thread; modes outside 1 to 3 change nothing.
        if (mode == 1) {

            fromIsCurrent = false;

            final Runnable runnable = new SetFromLocationRunnable(this, resultLocation);
            if(propagate) {
                handler.post(runnable);
            } else {
                runnable.run();
            }

        } else if (mode == 2 || mode == 3) {

            // A picked arrival no longer stands for the current position.
            toIsCurrent = false;

            final Runnable runnable = new SetToLocationRunnable(this, resultLocation, mode);
            if(propagate) {
                handler.post(runnable);
            } else {
                runnable.run();
            }

            // The type is set to 4 on the same object handed to the arrival runnable, and the user
            // is then saved holding it.
            if (mode == 3) {
                final EntityLoader<User> userLoader = new EntityLoader<User>(getActivity(), User.class);
                User user = TravelKitApplication.getCurrentUser(getActivity());
                resultLocation.setType(4);
                user.setHomeTravelLocation(resultLocation);
                userLoader.save(user);
            }
        }
    }

    @Override
    public void onDestroy() {
        activity.setSupportProgressBarIndeterminateVisibility(false);
        super.onDestroy();
    }


    void resolveLocation(TravelLocation resultLocation) {
        new ResolveLocationTask(this, resultLocation).execute();
    }

    /**
     * Swaps the ends in the request using the location objects, not the request's own texts; a
     * side with no object is cleared to null text and zero coordinates. For example, with
     * departure A and no arrival, the arrival becomes A and the departure becomes empty. The
     * objects and the current flags are then swapped too.
     */
    private void swapLocations() {

        if(fromLocation!=null) {
            request.setToDescription(fromLocation.getDisplayText());
            request.setToLat(fromLocation.getLat());
            request.setToLong(fromLocation.getLon());
        } else {
            request.setToDescription(null);
            request.setToLat(0);
            request.setToLong(0);
        }

        if(toLocation!=null) {
            request.setFromDescription(toLocation.getDisplayText());
            request.setFromLat(toLocation.getLat());
            request.setFromLong(toLocation.getLon());
        } else {
            request.setFromDescription(null);
            request.setFromLat(0);
            request.setFromLong(0);
        }

        TravelLocation swap = fromLocation;
        fromLocation = toLocation;
        toLocation = swap;

        boolean swapBool = fromIsCurrent;
        fromIsCurrent = toIsCurrent;
        toIsCurrent = swapBool;


        updateView();
    }

    private void checkLocationEnabled() {
        final LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);

        // Location counts as available if either the network provider or the GPS provider is
        // enabled.
        boolean enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!enabled) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The prompt cannot be cancelled by back, so the user must choose yes, which opens
            // settings, or no, which cancels.
            builder.setMessage(StringResourceIds.gps_provider_askturnon)
                    .setCancelable(false)
                    .setPositiveButton(StringResourceIds.yes, new OpenSettingsClickListener(this))
                    .setNegativeButton(StringResourceIds.no, new DeclineSettingsClickListener(this));
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    final void openLocationSettings() {
        // Request code 0 matches neither branch in onActivityResult, which then only stops the
        // spinner.
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    final void updateView() {
        if(rootView!=null && isAdded()) {

            // A departure object with coordinates overrides the request's values; one without them
            // leaves the placeholder text and old values in place.
            if(fromLocation!=null && fromLocation.hasCoordinates()) {
                request.setFromDescription(fromLocation.getDisplayText());
                request.setFromLat(fromLocation.getLat());
                request.setFromLong(fromLocation.getLon());
            }

            // The arrival is instead reloaded from storage by LoadToLocationTask, which updates
            // the request after this redraw has finished.
            if(toLocation!=null && toLocation.hasCoordinates()) {
                long id = toLocation.getId();
                new LoadToLocationTask(this, id).execute();
            }

            // Full weekday name and 24-hour time in the app's default locale, for example "Tuesday
            // 14:05" in an English locale.
            String dateString = new SimpleDateFormat("EEEE HH:mm", TravelKitApplication.getDefaultLocale()).format(request.getTravelDate().getTime());

            // With departureNow the picked date is not displayed; the now label appears in the
            // secondary colour instead.
            if(departureNow) {
                whenText.setText(StringResourceIds.planner_request_new__now);
                whenText.setTextColor(getResources().getColor(ColorResources.secondary_app_color));

            } else {
                whenText.setText(dateString);
                whenText.setTextColor(Color.BLACK);
            }

            showLocation(fromText, fromIsCurrent, request.getFromDescription());
            showLocation(toText, toIsCurrent, request.getToDescription());

            errorText.setText(errorMessage);

            // Starts the position lookup only while it is pending and a user with a location
            // exists; otherwise the spinner is turned off.
            if (updateLocationPending && user != null && user.hasLocation()) {
                updateCurrentLocation();
            } else {
                getModelActivity().setProgressBarIndeterminateVisibility(false);
            }
        }
    }

    /**
     * The three cases are checked in order. No description clears the text and icon, even for the
     * current location. A current location shows the fixed label with its icon. Anything else
     * shows the description in black.
     */
    private void showLocation(TextView textView, boolean isCurrent, String description) {
        if (description == null) {
            textView.setText("");
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        } else if (isCurrent) {
            textView.setText(activity.getString(StringResourceIds.planner_request_new__current_location));
            textView.setTextColor(getResources().getColor(ColorResources.secondary_app_color));
            textView.setCompoundDrawablesWithIntrinsicBounds(DrawableIds.ic_current_location, 0, 0, 0);
        } else {
            textView.setText(description);
            textView.setTextColor(Color.BLACK);
            textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
    }

    /**
     * Turns the spinner on and runs a reverse-geocode search around the user's position through
     * LocationSearchTask, stamped with the current time.
     */
    private void updateCurrentLocation() {
        Logger.debug(TAG3, "updating location");


        final Calendar now = Calendar.getInstance();

        getModelActivity().setProgressBarIndeterminateVisibility(true);

        ReverseGeocodeSearch search = new ReverseGeocodeSearch(activity, user.getLat(), user.getLon(), "Nederland", true);

        new LocationSearchTask(this, user.getLat(), user.getLon(), 500L, now).runSearch(search);

        // Cleared right away, before the search finishes, so redraws during the search do not
        // start another.
        updateLocationPending = false;
    }


    private void checkPlayServices() {
        // Check that Google Play services is available
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            /*
             * If Google Play services is not available, show a dialog to resolve the issue
             */
            GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 1122).show();
        }
    }

    private void showDatePicker() {
        DateTimePickerDialogFragment dialogFragment = new DateTimePickerDialogFragment(1, ResourceIds.DatePickerTheme, Layout.datetime);
        // The picker allows dates from one day back to 30 days ahead and starts at the request's
        // travel date; DateSelectedListener applies the choice.
        dialogFragment.setDaysInFuture(30);
        dialogFragment.setDaysInPast(1);
        dialogFragment.showPicker(activity.getSupportFragmentManager(),
                getString(StringResourceIds.choose_when),
                request.getTravelDate(),
                new DateSelectedListener(this, dialogFragment));


    }
}
