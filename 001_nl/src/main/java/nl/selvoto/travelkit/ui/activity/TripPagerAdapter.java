/*
 * Supplies the two pages of TabbedDepartureActivity's pager, taking each fragment from the
 * activity. After every pager update it tells the activity which page is showing so the activity
 * can recolour its tabs.
 */
package nl.selvoto.travelkit.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class TripPagerAdapter extends FragmentPagerAdapter {

    final TabbedDepartureActivity owner;

    public TripPagerAdapter(TabbedDepartureActivity owner, FragmentManager fm) {
        super(fm);
        this.owner = owner;
    }

    @Override
    public Fragment getItem(int i) {
        return owner.getFragment(i);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);


        int current = owner.viewPager.getCurrentItem();
        // Page 0 counts as the nearby tab; any other page clears the flag.
        if(current==0) {
            owner.nearbySelected = true;
            owner.updateTabColors();
        } else {
            owner.nearbySelected = false;
            owner.updateTabColors();
        }
    }

    @Override
    public int getCount() {
        return 2;
    }
}
