package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.view.AdapterHost;
import me.nortavel.kit.widget.BindingListAdapter;

import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.TravelKitApplication;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.android.ContactAddress;
import nl.selvoto.travelkit.search.ContactAddressSearch;
import nl.selvoto.travelkit.search.GoAboutNearbySearch;
import nl.selvoto.travelkit.search.GoAboutTextSearch;
import nl.selvoto.travelkit.search.GooglePlacesSearch;
import nl.selvoto.travelkit.search.LocationSearch;
import nl.selvoto.travelkit.search.LocationSearchTask;
import nl.selvoto.travelkit.search.PoiSearch;
import nl.selvoto.travelkit.search.ReverseGeocodeSearch;
import nl.selvoto.travelkit.search.StoredLocationSearch;

/**
 * Lets the user pick a place for the planner or the settings. Typing searches as you go
 * (AutocompleteCallback fills the list); the search button runs a full search whose results drop
 * down from the field (NearbyLocationsCallback). The chosen place is stored and its id returned on
 * this screen's own intent, which still carries the location type it was started with.
 */
public class LocationChooseActivity extends BaseModelActivity implements AdapterHost<TravelLocation>, View.OnClickListener, TextWatcher {

    /**
     * Which end the place is for: 1 departure, 2 arrival, 3 home.
     */
    public static final String EXTRA_LOCATION_TYPE = LocationChooseActivity.class.getSimpleName() + ".location_type";

    /**
     * The location type under the name the fragment planner uses.
     */
    public static final String EXTRA_MODE = EXTRA_LOCATION_TYPE;

    public static final String EXTRA_LOCATION_ID = LocationChooseActivity.class.getSimpleName() + ".location_id";

    /**
     * Name of a chosen place prediction.
     */
    public static final String EXTRA_NAME = LocationChooseActivity.class.getSimpleName() + ".name";

    /**
     * The name under the names the planners read it with.
     */
    public static final String EXTRA_ADDRESS = EXTRA_NAME;
    public static final String EXTRA_LABEL = EXTRA_NAME;

    /**
     * Set when the chosen place is the user's current location.
     */
    public static final String EXTRA_CURRENT_LOCATION = LocationChooseActivity.class.getSimpleName() + ".current_location";

    AutoCompleteTextView searchField;
    ListView autocompleteList;
    View submitButton;

    /**
     * True while typing searches as you go; the search button turns it off.
     */
    boolean autocompleteEnabled = true;
    boolean initialized;
    boolean searching;
    boolean skipNext;

    /**
     * Text of the results shown.
     */
    String searchText = "";
    String lastText;
    ContactAddress contactAddress;

    /**
     * The search running now; starting another cancels it.
     */
    List<LocationSearchTask> pendingSearches = new ArrayList<LocationSearchTask>();

    boolean locationPending;
    Toast loadingToast;
    private HandlerThread toastThread;

    @Override
    protected void setupData() {
        super.setupData();
        // Text searches of GoAbout need its authorization.
        new LocationChooseLogoutTask(this).start();
    }

    @Override
    protected void setupView() {
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(Layout.location_choose);
        setTitle(StringResourceIds.planner_location_choose___title);

        searchField = (AutoCompleteTextView) findViewById(Id.actvSearch);
        autocompleteList = (ListView) findViewById(android.R.id.list);
        submitButton = findViewById(android.R.id.button1);

        int type = getIntent().getIntExtra(EXTRA_LOCATION_TYPE, 1);
        searchField.setHint(type == 3 ? StringResourceIds.search_suggestion_home
                : type == 2 ? StringResourceIds.search_suggestion_arrival : StringResourceIds.search_suggestion_departure);
        searchField.addTextChangedListener(this);
        submitButton.setOnClickListener(this);

        // The stored places show before anything is typed.
        startSearch("");
    }

    @Override
    protected void updateView() {
        autocompleteList.setVisibility(autocompleteEnabled ? View.VISIBLE : View.GONE);
        setSupportProgressBarIndeterminateVisibility(searching);
    }

    @Override
    protected int getLocationMode() {
        return 1;
    }

    /**
     * Searches the used and stored places and the nearby one for an empty text, else the used and
     * stored places, contacts and the geocoder; the results go
     * to the list while autocomplete is on, else to the field's drop-down.
     */
    void startSearch(String text) {
        for (LocationSearchTask task : pendingSearches) {
            task.cancelAll();
        }
        pendingSearches.clear();
        searching = true;
        setSupportProgressBarIndeterminateVisibility(true);

        User current = TravelKitApplication.getCurrentUser(this);
        double lat = current.getLat();
        double lon = current.getLon();
        boolean goAbout = getResources().getBoolean(BoolResIds.app_feature_goabout_geocoder);
        LocationSearch[] searches;
        if (text.length() == 0) {
            // the device's location, when known, as the nearby place (null searches are dropped)
            LocationSearch nearby = !current.hasLocation() ? null : goAbout
                    ? new GoAboutNearbySearch(this, lat, lon, true) : new ReverseGeocodeSearch(this, lat, lon, "Nederland", true);
            searches = new LocationSearch[]{new PoiSearch(text, this, current), new StoredLocationSearch(this), nearby};
        } else {
            LocationSearch placeSearch = goAbout ? new GoAboutTextSearch(this, text) : new GooglePlacesSearch(lat, lon, text);
            searches = new LocationSearch[]{new PoiSearch(text, this, current), new StoredLocationSearch(this),
                    new ContactAddressSearch(text, this), placeSearch};
        }

        LocationSearchTask task = autocompleteEnabled
                ? new AutocompleteCallback(this, lat, lon, 300L, text)
                : new NearbyLocationsCallback(this, lat, lon, 0L, text);
        pendingSearches.add(task);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, searches);
    }

    /**
     * Stores the place and returns it; a contact's address, which has no position yet, is first
     * looked up.
     */
    void selectLocation(TravelLocation location) {
        if (location.getType() == 1 && location.getLat() == 0 && location.getLon() == 0) {
            new LocationLookupTask(this, location).execute();
        } else {
            new SaveLocationTask(this, location).execute();
        }
    }

    /**
     * Completes a place prediction with its position, and toasts when that takes a while.
     */
    void getLocationDetails(TravelLocation location) {
        locationPending = true;
        if (toastThread == null) {
            toastThread = new HandlerThread("LocationChooseActivity.toast");
            toastThread.start();
        }
        new Handler(toastThread.getLooper()).post(new LoadingToastRunnable(this, location));
        new LocationSelectTask(this, location).execute();
    }

    /**
     * A row of the list: place predictions without a position get it first.
     */
    @Override
    public void onClick(TravelLocation item, BindingListAdapter<TravelLocation> adapter) {
        if (item.getType() == 9 && item.getLat() == 0 && item.getLon() == 0) {
            getLocationDetails(item);
        } else {
            selectLocation(item);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == submitButton) {
            autocompleteEnabled = false;
            startSearch(searchField.getText().toString());
        }
    }

    @Override
    public void afterTextChanged(Editable text) {
        // Text the results already show (set by a search itself) starts no new search.
        if (!text.toString().equals(searchText)) {
            autocompleteEnabled = true;
            startSearch(text.toString());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (toastThread != null) {
            toastThread.quit();
        }
    }
}
