/*
 * Drives the POI screen from the app's start. openPois fakes a GPS fix at Eindhoven station,
 * starts and syncs the app, taps the drawer's fourth row and builds POIsActivity from the intent
 * that was started. run then pumps the main looper and hands each sync-service start to one shared
 * service until the map shows markers. The first test turns a marker into the planner's
 * destination; the second unchecks a category in FilterChooseActivity and expects its POIs gone
 * from the map and the store. openPois resets the static syncService, and run creates it on first
 * use.
 */
package nl.selvoto.travelkit.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.nortavel.ormprovider.loader.EntityLoader;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.ui.activity.GbbPlannerRequestNewActivity;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.POI;
import nl.selvoto.travelkit.model.POICategory;
import nl.selvoto.travelkit.sync.TravelkitSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The drawer's "Brabant om u heen": the POI map around the device's location with the local
 * server's POIs, and a POI used as the planner's arrival.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class POIsActivityTest {

    /**
     * One instance per test, so that each sync start in run goes to the same service; openPois
     * clears it.
     */
    private static ServiceController<TravelkitSyncService> syncService;

    @Test
    public void drawerRowShowsThePoisAroundAndOneBecomesTheArrival() throws Exception {
        POIsActivity pois = openPois().get();
        assertEquals("[Philips Museum, Philips de Jongh Park, Station Eindhoven Centraal]", titles(pois).toString());

        Marker museum = null;
        // Keeps the last marker with the museum's title, or null if no marker has it.
        for (Marker marker : pois.mapFragment.getMapView().getMap().markers()) {
            museum = "Philips Museum".equals(marker.getTitle()) ? marker : museum;
        }
        // Tapping the info window opens a dialog whose positive button makes this POI the
        // destination; the POI screen then finishes and the planner follows.
        pois.mapFragment.getMapView().getMap().tapInfoWindow(museum);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Als bestemming", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pois.isFinishing());

        Activity planner = AppStartTest.next(pois);
        assertEquals(GbbPlannerRequestNewActivity.class, planner.getClass());
        TextView to = (TextView) planner.findViewById(Id.txtvTo);
        // The field is filled asynchronously, so run waits for the title; the assertion after it
        // repeats the check and reports the actual text on failure.
        run(() -> to.getText().toString().startsWith("Philips Museum"));
        assertTrue(to.getText().toString(), to.getText().toString().startsWith("Philips Museum"));
    }

    @Test
    public void uncheckingACategoryInTheFilterRemovesItsPois() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<POIsActivity> controller = openPois();
        POIsActivity pois = controller.get();

        // the category filter's list (nothing in the app opens it): unchecking the stations
        FilterChooseActivity filter = Robolectric.buildActivity(FilterChooseActivity.class).setup().get();
        // The filter's adapter comes later than setup, so the test waits for it before laying out
        // the rows.
        run(() -> filter.listView.getAdapter() != null);
        shadowOf(filter.listView).populateItems();
        // Row 3 is the station category, and clicking it unchecks it.
        TextView stations = (TextView) filter.listView.getChildAt(3).findViewById(android.R.id.text1);
        assertEquals("Stations", stations.getText().toString());
        filter.listView.getChildAt(3).performClick();
        filter.finish();

        // back on the map, the POIs are asked for again in the checked categories
        controller.pause().resume();
        run(() -> titles(pois).size() == 2);
        assertEquals("[Philips Museum, Philips de Jongh Park]", titles(pois).toString());
        // Two POIs stay in the store, so the stations' POI was removed and not only hidden.
        assertEquals(2, new EntityLoader<POI>(app, POI.class).count());
    }

    /** From the start, with the device at Eindhoven station: the drawer's POI row, until the map shows POIs. */
    static ActivityController<POIsActivity> openPois() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        syncService = null;
        // The permission, the enabled provider and a fix stamped with the current time are all set
        // before the app starts, so its first location read finds this point.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.4433);
        here.setLongitude(5.4794);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity planner = AppStartTest.start();
        AppStartTest.sync(planner);
        // The start's sync stores three POI categories, which the filter lists later.
        assertEquals(3, new EntityLoader<POICategory>(app, POICategory.class).count());
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        assertEquals("Brabant om u heen", ((TextView) drawer.getChildAt(3).findViewById(android.R.id.text1)).getText().toString());
        drawer.performItemClick(drawer.getChildAt(3), 3, drawer.getItemIdAtPosition(3));
        // The intent is only recorded, not launched, so the activity is built from it by hand and
        // made visible.
        Intent intent = shadowOf(planner).getNextStartedActivity();
        assertEquals(POIsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<POIsActivity> pois = Robolectric.buildActivity(POIsActivity.class, intent).setup().visible();
        assertEquals("In de buurt", pois.get().getSupportActionBar().getTitle().toString());
        run(() -> !titles(pois.get()).isEmpty());
        return pois;
    }

    static List<String> titles(POIsActivity pois) {
        List<String> titles = new ArrayList<String>();
        for (Marker marker : pois.mapFragment.getMapView().getMap().markers()) {
            titles.add(marker.getTitle());
        }
        // Sorted so that comparisons don't depend on the order of the markers.
        Collections.sort(titles);
        return titles;
    }

    /**
     * Android's part while the app works, up to 20 s: the main thread's messages, and each start of
     * the sync service handed to its one instance.
     */
    static void run(BooleanSupplier until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Up to 400 rounds: each advances the main looper by 50 ms, takes the next started service
        // and sleeps 50 ms. A sync start runs on the shared instance, with the round number as its
        // start id, and other started services are dropped.
        for (int i = 0; i < 400 && !until.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent sync = shadowOf(app).getNextStartedService();
            if (sync != null && sync.getComponent().getClassName().equals(TravelkitSyncService.class.getName())) {
                if (syncService == null) {
                    syncService = Robolectric.buildService(TravelkitSyncService.class, sync).create();
                }
                syncService.withIntent(sync).startCommand(0, i);
            }
            Thread.sleep(50);
        }
        // A final idle runs what is left. A timeout throws nothing here, so callers check their
        // condition afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
