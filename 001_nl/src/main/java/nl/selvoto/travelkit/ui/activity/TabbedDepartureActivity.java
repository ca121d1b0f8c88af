/*
 * Base for screens with two tabs, nearby and favourites, backed by a ViewPager whose pages
 * subclasses provide through getFragment. The nearbySelected flag is the state both views follow:
 * updateView moves the pager to page 0 or 1 and recolours the tabs, while tab clicks flip the flag
 * and request a redraw. setupView has to run first, since it looks up the tab and pager views the
 * other methods use.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;

import me.nortavel.kit.util.ActivityFinder;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.MenuResIds;

public abstract class TabbedDepartureActivity extends BaseTravelActivity implements View.OnClickListener {

    private LinearLayout nearbyTab;
    private LinearLayout favTab;
    ViewPager viewPager;

    boolean nearbySelected = true;
    protected HashMap<Integer, Boolean> stateMap = new HashMap<Integer, Boolean>();

    @Override
    protected void startBackgroundTasks() {
        if (TravelState.shouldRunBackgroundTask()) {
            new RunInBackgroundTask(this).execute();
        }
    }

    @Override
    protected void setupView() {
        // the long overload of the action bar activity
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        // Set after requestWindowFeature, because Android rejects feature requests once content
        // has been added.
        setContentView(Layout.departure_times_menu);
        nearbyTab = (LinearLayout) findViewById(Id.llNearby);
        favTab = (LinearLayout) findViewById(Id.llFav);

        viewPager = (ViewPager) findViewById(Id.vpStops);

        nearbyTab.setOnClickListener(this);
        favTab.setOnClickListener(this);
        viewPager.setAdapter(new TripPagerAdapter(this, getSupportFragmentManager()));

        // An intent that carries EXTRAS_SEND_BY_INTENT set to true opens on the favourites tab;
        // when the extra is absent or false, the nearby tab stays selected.
        if (getIntent().hasExtra("EXTRAS_SEND_BY_INTENT") && getIntent().getBooleanExtra("EXTRAS_SEND_BY_INTENT", false)) {
            nearbySelected = false;
        }
    }

    @Override
    protected void updateView() {
        // Page 0 is the nearby tab and page 1 the favourites tab.
        if (nearbySelected) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
        updateTabColors();
    }

    public abstract Fragment getFragment(int position);

    /**
     * Exactly one tab gets the selected background and the other the clickable one, matching
     * nearbySelected.
     */
    public void updateTabColors() {
        if (nearbySelected) {
            nearbyTab.setBackgroundDrawable(getResources().getDrawable(DrawableIds.bg_tab_selected));
            favTab.setBackgroundDrawable(getResources().getDrawable(DrawableIds.bg_tab_clickable));
        } else {
            nearbyTab.setBackgroundDrawable(getResources().getDrawable(DrawableIds.bg_tab_clickable));
            favTab.setBackgroundDrawable(getResources().getDrawable(DrawableIds.bg_tab_selected));
        }
    }

    @Override
    public void inflateMenu(Menu intent) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(MenuResIds.departure_times, intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // The search item opens the stop search screen, with the class resolved through
        // ActivityFinder; every other item goes to the superclass.
        if (item.getItemId() == Id.mnSearch) {
            startActivity(new Intent(this, ActivityFinder.findActivityClass(this, StopSearchActivity.class)));
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onClick(View view) {
        if (view == nearbyTab) {
            // Clicking the tab that is already selected does nothing, so no redraw is requested.
            if (!nearbySelected) {
                nearbySelected = true;
                invalidateView();
            }
        } else if (view == favTab) {
            if (nearbySelected) {
                nearbySelected = false;
                invalidateView();
            }
        }
    }

}
