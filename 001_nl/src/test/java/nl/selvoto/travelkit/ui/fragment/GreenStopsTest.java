/*
 * Covers the green stops and walks screens. The first test opens them from drawer row 6 of the
 * start screen and syncs. It then polls until the map fragment's stops and the walk list's walks
 * both carry their stop–walk links, and follows a walk to its stop choice and into the planner.
 * The second test writes stop, walk and link rows straight into the database through store(),
 * which maps JSON to the model and saves it with EntityLoader. It then opens walk 5's detail and
 * checks which stop the last entry sends to the planner as arrival. linked() is the readiness
 * check inside the first test's polling loop.
 */
package nl.selvoto.travelkit.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import me.nortavel.kit.activity.ModelActivity;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormsync.json.JsonDbCache;
import me.nortavel.ormsync.json.JsonMapper;
import me.nortavel.ormsync.model.SyncedModel;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.ui.activity.GbbPlannerRequestNewActivity;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.model.GreenStop;
import nl.selvoto.travelkit.model.GreenWalk;
import nl.selvoto.travelkit.model.GreenWalkGreenStop;
import nl.selvoto.travelkit.model.TravelLocation;
import nl.selvoto.travelkit.ui.activity.GreenStopsActivity;
import nl.selvoto.travelkit.ui.activity.GreenWalkDetailActivity;
import nl.selvoto.travelkit.ui.activity.LocationChooseActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "nl.selvoto.gbb")
public class GreenStopsTest {

    @Test
    public void drawerRowListsTheServersStopsAndWalksAndAStopFillsThePlanner() throws Exception {
        Activity planner = AppStartTest.start();
        // Runs the start screen's sync before opening the drawer.
        AppStartTest.sync(planner);
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        drawer.performItemClick(drawer.getChildAt(6), 6, drawer.getItemIdAtPosition(6));
        Activity green = AppStartTest.next(planner);
        assertEquals(GreenStopsActivity.class, green.getClass());

        // the intro overlay goes at a tap; the walks tab shows its empty list until the sync ran
        green.findViewById(Id.llOverlay).performClick();
        assertEquals(View.GONE, green.findViewById(Id.llOverlay).getVisibility());
        green.findViewById(Id.llWalks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView walks = (ListView) green.findViewById(Id.vpWalks).findViewById(android.R.id.list);
        // Before this screen's sync the walks adapter may still be null. Null is counted as zero
        // walks.
        assertEquals(0, walks.getAdapter() == null ? 0 : walks.getAdapter().getCount());

        AppStartTest.sync(green);
        // The map fragment is page 0 of the vpWalks pager, found by the "android:switcher:<id>:0"
        // tag the support FragmentPagerAdapter gives its pages.
        GreenStopMapFragment map = (GreenStopMapFragment) ((FragmentActivity) green).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + Id.vpWalks + ":0");
        // both pages reload once the links between stops and walks are stored
        for (int i = 0; i < 100 && !(linked(map.stops) && walks.getAdapter() != null && linked(((GreenWalkAdapter) walks.getAdapter()).fragment.walks)); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals(4, map.stops.size());
        // Builds the info window for a marker titled with the stop's name. text2 then gives the
        // number of walks through that stop.
        View window = new GreenStopInfoWindowAdapter(map).getInfoWindow(new Marker("m", new MarkerOptions().title("Oisterwijk, Station")));
        assertEquals("2 wandelingen", ((TextView) window.findViewById(android.R.id.text2)).getText().toString());
        // the stop's marker asks which of its walks, and the choice opens that walk
        TravelLocation station = new TravelLocation("Oisterwijk, Station", "Midden-Brabant", new LatLng(51.5795, 5.1895), null);
        // Id 1 is the stop whose walks the dialog lists.
        station.setId(1);
        map.onLocationSelected(station);
        ListView choice = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Kampina (12 km)", choice.getAdapter().getItem(1).toString());
        shadowOf(choice).performItemClick(1);
        // Choosing dialog entry 1 opens the walk with model id 2.
        assertEquals(2, shadowOf(green).getNextStartedActivity().getLongExtra(ModelActivity.MODEL_ID, 0));

        assertEquals(3, walks.getAdapter().getCount());
        shadowOf(walks).populateItems();
        View row = walks.getChildAt(0);
        assertEquals("Oisterwijkse Vennen", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals("7 km", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The first row shows the walk's title, its length and its count of stops.
        assertEquals("2 haltes", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        // the walk's stops in its order (the server's walk 1 starts at its stop 2)
        row.performClick();
        Activity detail = AppStartTest.next(green);
        assertEquals(GreenWalkDetailActivity.class, detail.getClass());
        detail.findViewById(android.R.id.button1).performClick();
        ListView stops = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Each stop gives two entries, one to plan from it and one to plan to it. Two stops give
        // entries 0 to 3.
        assertEquals("Plan vanaf Oisterwijk, Pannenschuur", stops.getAdapter().getItem(0).toString());
        assertEquals("Plan naar Oisterwijk, Station", stops.getAdapter().getItem(3).toString());

        shadowOf(stops).performItemClick(0);
        Activity filled = AppStartTest.next(detail);
        assertEquals(GbbPlannerRequestNewActivity.class, filled.getClass());
        // A fixed 20 rounds of 50 ms, about 1 s, give the planner time to load and show the chosen
        // stop.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // The from field joins the stop's title and region with a comma.
        assertEquals("Oisterwijk, Pannenschuur, Midden-Brabant", ((TextView) filled.findViewById(Id.txtvFrom)).getText().toString());
    }

    @Test
    public void aWalksStopsFollowItsLinksAndTheSecondEntryOfAStopIsItsArrival() throws Exception {
        // rows as the sync stores them: walk 5 passes stop 9, then stop 7
        Context app = RuntimeEnvironment.getApplication();
        // The link ids 1 then 2 put stop 9 before stop 7, whatever the stops' own ids are.
        store(app, GreenStop.class, "{id: 7, title: 'Boxtel, Station', region: 'Meierij', latitude: 51.59, longitude: 5.33}");
        store(app, GreenStop.class, "{id: 9, title: 'Esch, Kerk', region: 'Meierij', latitude: 51.61, longitude: 5.29}");
        store(app, GreenWalk.class, "{id: 5, title: 'Dommeldal', length: '(9 km)', region: 'Meierij'}");
        store(app, GreenWalkGreenStop.class, "{id: 1, green_walk_id: 5, green_stop_id: 9}");
        store(app, GreenWalkGreenStop.class, "{id: 2, green_walk_id: 5, green_stop_id: 7}");

        // Opens walk 5's detail directly, without the drawer or a sync.
        Intent intent = new Intent(app, GreenWalkDetailActivity.class).putExtra(ModelActivity.MODEL_ID, 5L).putExtra(ModelActivity.MODEL_LOCAL_ID, 0L);
        Activity detail = Robolectric.buildActivity(GreenWalkDetailActivity.class, intent).setup().get();
        assertEquals("Dommeldal", detail.getTitle().toString());
        detail.findViewById(android.R.id.button1).performClick();
        ListView stops = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two stops give four entries. Entry 3 is the second entry of the walk's last stop, 7.
        assertEquals(4, stops.getAdapter().getCount());
        shadowOf(stops).performItemClick(3);

        Intent planner = shadowOf(detail).getNextStartedActivity();
        // Type 2 marks an arrival. The location id points at a stored TravelLocation made from the
        // stop.
        assertEquals(2, planner.getIntExtra(LocationChooseActivity.EXTRA_LOCATION_TYPE, 0));
        TravelLocation arrival = new EntityLoader<TravelLocation>(app, TravelLocation.class)
                .findById(planner.getLongExtra(LocationChooseActivity.EXTRA_LOCATION_ID, 0));
        assertEquals("Boxtel, Station", arrival.getTitle());
    }

    private static boolean linked(java.util.List<?> rows) {
        // Only the first row is checked. An empty list counts as not linked. Any row that is not a
        // GreenStop is cast to GreenWalk.
        return rows.size() > 0 && (rows.get(0) instanceof GreenStop ? ((GreenStop) rows.get(0)).getGreenWalkGreenStops()
                : ((GreenWalk) rows.get(0)).getGreenWalkGreenStops()).size() > 0;
    }

    private static <T extends SyncedModel> void store(Context app, Class<T> type, String json) throws Exception {
        // JSONObject accepts the single-quoted, unquoted-key JSON used above. The mapped model is
        // saved as one new row.
        new EntityLoader<T>(app, type).save(new JsonMapper<T>(type, "", new JsonDbCache(new TableNode(type), new ArrayList<JSONObject>())).fromJson(new JSONObject(json)));
    }
}
