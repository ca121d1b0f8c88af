/*
 * Base screen for a stop's details. It sets up the layout with an up button and a progress
 * spinner, then places the subclass's StopLineListFragment in the stop_detail_fragment container.
 */
package nl.selvoto.travelkit.ui.activity;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.ui.fragment.StopLineListFragment;

public abstract class StopDetailBaseActivity extends BaseModelActivity {

    @Override
    protected void setupView() {
        // The progress feature has to be requested before setContentView, so that the spinner made
        // visible below can appear.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(Layout.stop_detail);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        setSupportProgressBarIndeterminateVisibility(Boolean.TRUE); // always shown
        StopLineListFragment.replaceFragment(getSupportFragmentManager(), createFragment(), Id.stop_detail_fragment);
    }

    public abstract StopLineListFragment createFragment();

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow simply closes this screen and returns to whichever one started it.
        case android.R.id.home:
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
