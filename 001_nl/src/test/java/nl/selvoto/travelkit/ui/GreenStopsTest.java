package nl.selvoto.travelkit.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import nl.selvoto.gbb.AppStartTest;
import nl.selvoto.gbb.ui.activity.GbbPlannerRequestNewActivity;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.sync.TravelkitSyncService;
import nl.selvoto.travelkit.ui.activity.GreenStopsActivity;
import nl.selvoto.travelkit.ui.activity.GreenWalkDetailActivity;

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
    public void drawerRowListsTheServersWalksAndAStopFillsThePlanner() throws Exception {
        Activity planner = AppStartTest.start();
        sync();
        ListView drawer = (ListView) planner.findViewById(android.R.id.list);
        shadowOf(drawer).populateItems();
        drawer.performItemClick(drawer.getChildAt(6), 6, drawer.getItemIdAtPosition(6));
        Activity green = AppStartTest.next(planner);
        assertEquals(GreenStopsActivity.class, green.getClass());

        // the intro overlay goes at a tap; the walks tab shows the empty list until the sync ran
        green.findViewById(Id.llOverlay).performClick();
        assertEquals(View.GONE, green.findViewById(Id.llOverlay).getVisibility());
        green.findViewById(Id.llWalks).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView walks = walkList(green);
        assertEquals(0, walks.getAdapter() == null ? 0 : walks.getAdapter().getCount());

        sync();
        walks = walkList(green);
        assertEquals(3, walks.getAdapter().getCount());
        shadowOf(walks).populateItems();
        View row = walks.getChildAt(0);
        assertEquals("Oisterwijkse Vennen", ((TextView) row.findViewById(android.R.id.title)).getText().toString());
        assertEquals("7 km", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("2 haltes", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        row.performClick();
        Activity detail = AppStartTest.next(green);
        assertEquals(GreenWalkDetailActivity.class, detail.getClass());
        detail.findViewById(android.R.id.button1).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView stops = picker.getListView();
        assertEquals("Plan vanaf Oisterwijk, Pannenschuur", stops.getAdapter().getItem(0).toString());
        assertEquals("Plan naar Oisterwijk, Station", stops.getAdapter().getItem(3).toString());

        shadowOf(stops).performItemClick(0);
        Activity filled = AppStartTest.next(detail);
        assertEquals(GbbPlannerRequestNewActivity.class, filled.getClass());
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertEquals("Oisterwijk, Pannenschuur, Midden-Brabant", ((TextView) filled.findViewById(Id.txtvFrom)).getText().toString());
    }

    private static ListView walkList(Activity green) {
        return (ListView) green.findViewById(Id.vpWalks).findViewById(android.R.id.list);
    }

    /** Android's part: the sync service that the screens asked for runs. */
    private static void sync() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Robolectric.buildService(TravelkitSyncService.class, intent).create().startCommand(0, 1);
        }
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }
}
