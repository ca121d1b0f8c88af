/*
 * The tests check that the holder constants in nl.selvoto.travelkit name the expected resource
 * type and entry, and that the values behind them resolve as the app expects. assertAt joins type
 * and entry name for each holder number, and the second test also inflates a menu through a
 * Sherlock activity.
 */
package nl.selvoto.gbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupMenu;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.actionbarsherlock.view.Menu;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import nl.selvoto.travelkit.ArrayResIds;
import nl.selvoto.travelkit.BoolResIds;
import nl.selvoto.travelkit.ColorResources;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuIds;
import nl.selvoto.travelkit.Plurals;
import nl.selvoto.travelkit.StringResourceIds;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * This empty public static subclass lets Robolectric build a Sherlock activity.
     */
    public static class SherlockScreen extends SherlockActivity {
    }

    @Test
    public void firstLayoutInflatesByItsHolderNumber() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("first", app.getResources().getResourceEntryName(Layout.first));
        View view = LayoutInflater.from(app).inflate(Layout.first, null);
        assertNotNull(view);
    }

    @Test
    public void valuesAndMenusSitAtTheirHolderNumbers() {
        // a Sherlock activity starts with the manifest's theme and inflates the app's menus
        SherlockActivity activity = Robolectric.buildActivity(SherlockScreen.class).setup().get();
        Resources res = activity.getResources();

        assertAt(res, "string/direction_1s", StringResourceIds.direction_1s);
        // "Breda" fills the format argument of direction_1s.
        assertEquals("Richting Breda", res.getString(StringResourceIds.direction_1s, "Breda"));
        assertAt(res, "plurals/amount_hours_minutes", Plurals.amount_hours_minutes);
        // Quantity 15 picks the plural form, and 2 and 15 are the format arguments.
        assertEquals("2 uur en 15 minuten", res.getQuantityString(Plurals.amount_hours_minutes, 15, 2, 15));
        assertAt(res, "color/theme_bg_color1_hard", ColorResources.theme_bg_color1_hard);
        // The holder number must equal the generated R value.
        assertEquals(ColorResources.theme_bg_color1_hard, R.color.theme_bg_color1_hard);
        assertEquals(0xFF2E7D32, res.getColor(ColorResources.theme_bg_color1_hard));
        assertAt(res, "bool/app_feature_workaway_ui_flow", BoolResIds.app_feature_workaway_ui_flow);
        assertFalse(res.getBoolean(BoolResIds.app_feature_workaway_ui_flow));
        assertAt(res, "array/daysOfWeek", ArrayResIds.daysOfWeek);
        // Calendar.MONDAY is 2, so Monday is read from index 1.
        assertEquals("Maandag", res.getStringArray(ArrayResIds.daysOfWeek)[Calendar.MONDAY - 1]);

        assertAt(res, "menu/stopline_detail", MenuIds.stopline_detail);
        // A PopupMenu with no anchor only supplies an empty Menu, which MenuWrapper adapts to
        // Sherlock's Menu type for the support inflater.
        Menu menu = new MenuWrapper(new PopupMenu(activity, null).getMenu());
        activity.getSupportMenuInflater().inflate(MenuIds.stopline_detail, menu);
        assertEquals(2, menu.size());
        assertEquals("Bewaar als favoriet", menu.findItem(Id.menu_star).getTitle());
        assertTrue(menu.findItem(Id.menu_starred).isVisible());
    }

    private static void assertAt(Resources res, String typeAndName, int holderNumber) {
        // This yields "type/name", for example "string/direction_1s", and compares it whole.
        assertEquals(typeAndName, res.getResourceTypeName(holderNumber) + "/" + res.getResourceEntryName(holderNumber));
    }
}
