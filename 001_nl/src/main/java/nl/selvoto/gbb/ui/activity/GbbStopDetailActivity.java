package nl.selvoto.gbb.ui.activity;

import nl.selvoto.gbb.ui.fragment.GbbStopDetailListFragment;
import nl.selvoto.travelkit.ui.activity.StopDetailBaseActivity;
import nl.selvoto.travelkit.ui.fragment.ListSource;
import nl.selvoto.travelkit.ui.fragment.StopLineListFragment;

/**
 * The lines and departure times of the stop in the model id.
 */
public class GbbStopDetailActivity extends StopDetailBaseActivity
{
    @Override
    public StopLineListFragment createFragment()
    {
        return GbbStopDetailListFragment.newInstance(ListSource.STOP);
    }
}
