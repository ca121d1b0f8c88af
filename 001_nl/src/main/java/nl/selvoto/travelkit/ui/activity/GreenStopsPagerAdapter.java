/*
 * Supplies the two pages of the green stops pager: a map at position 0 and a walk list at any
 * other position. After each page update it tells the activity which tab is current, so the
 * activity can redraw the tab backgrounds.
 */
package nl.selvoto.travelkit.ui.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import nl.selvoto.travelkit.ui.fragment.GreenStopMapFragment;
import nl.selvoto.travelkit.ui.fragment.GreenWalkListFragment;

class GreenStopsPagerAdapter extends FragmentPagerAdapter {
    final GreenStopsActivity activity;
    
    public GreenStopsPagerAdapter(GreenStopsActivity activity, FragmentManager fm) {
        super(fm);
        this.activity = activity;
    }
    
    @Override
    public Fragment getItem(int position) {
        return position == 0 ? new GreenStopMapFragment() : new GreenWalkListFragment();
    }
    
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (this.activity.pager.getCurrentItem() == 0) {
            this.activity.secondTabSelected = false;
            this.activity.updateTabBackgrounds();
        } else {
            this.activity.secondTabSelected = true;
            this.activity.updateTabBackgrounds();
        }
    }
    
    @Override
    public int getCount() {
        // This must stay in step with getItem, which only tells position 0 apart from all others.
        return 2;
    }
}
