/*
 * Tests that BaseActivity injects views marked with InjectView, offers an ActionBarSherlock action
 * bar, and passes the window's platform menu calls on to the Sherlock menu callbacks. Screen sets
 * a single TextView as its content, inflates a menu resource, and records the id of the item
 * selected.
 */
package me.nortavel.kit.sherlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.MenuIds;
import roboguice.inject.InjectView;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        /**
         * Must end up as the same view that onCreate sets as content.
         */
        @InjectView(android.R.id.text1)
        TextView label;

        int selected;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            TextView text = new TextView(this);
            text.setId(android.R.id.text1);
            setContentView(text);
        }

        @Override
        public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
            // The test expects this menu to contain menu_star and menu_starred.
            getSupportMenuInflater().inflate(MenuIds.stopline_detail, menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Records the id, so the test can see which item the window call delivered.
            selected = item.getItemId();
            return true;
        }
    }

    @Test
    public void injectsViewsAndRunsTheSherlockActionBarAndMenu() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        assertSame(screen.findViewById(android.R.id.text1), screen.label);

        screen.getSupportActionBar().setTitle("Vertrektijden");
        assertEquals("Vertrektijden", screen.getSupportActionBar().getTitle());

        // the window's menu calls reach the Sherlock callbacks
        Menu menu = new PopupMenu(screen, screen.label).getMenu();
        // The PopupMenu only supplies a platform Menu; onCreatePanelMenu has to fill it through
        // the Sherlock onCreateOptionsMenu and return true.
        assertTrue(screen.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu));
        assertNotNull(menu.findItem(Id.menu_star));
        // The platform item must reach onOptionsItemSelected as a Sherlock MenuItem with the same
        // id.
        assertTrue(screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(Id.menu_starred)));
        assertEquals(Id.menu_starred, screen.selected);
    }
}
