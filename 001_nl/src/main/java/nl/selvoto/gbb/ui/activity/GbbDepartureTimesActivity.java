package nl.selvoto.gbb.ui.activity;

import android.support.v4.app.Fragment;

import nl.selvoto.gbb.ui.fragment.GbbStopDetailListFragment;
import nl.selvoto.travelkit.ui.activity.TabbedDepartureActivity;
import nl.selvoto.travelkit.ui.fragment.ListSource;

/**
 * The departure times of this app: the line stops nearby on the first tab, the starred ones on the
 * second.
 */
public class GbbDepartureTimesActivity extends TabbedDepartureActivity
{
    /**
     * The nearby tab reads the user's position, which the location tracker keeps while this screen
     * is in front.
     */
    @Override
    protected int getLocationMode()
    {
        return 1;
    }

    @Override
    public Fragment getFragment(int position)
    {
        return GbbStopDetailListFragment.newInstance(position == 0 ? ListSource.NEARBY : ListSource.FAVS);
    }
}
