/*
 * Lets the user pick point-of-interest categories from a checkable list. setupView starts a
 * POICategoryLoadTask and creates the CategoryClickListener held in the adapter field.
 * populateAdapter then binds a FilterCategoryAdapter built from the categories field and that
 * listener, so both fields must be set before it runs. The shared TravelkitConfig is started on
 * resume and shut down on pause.
 */
package nl.selvoto.travelkit.ui.activity;

import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import me.nortavel.kit.model.IntentAnimation;
import me.nortavel.kit.view.ItemClickListener;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.POICategory;

import roboguice.inject.InjectView;

/**
 * Activity to pick categories.
 * 
 */
public class FilterChooseActivity extends BaseModelActivity {

    @InjectView(android.R.id.list)
    ListView listView;

    List<POICategory> categories;
    /**
     * Despite its name, this holds the item click listener passed to the list adapter, not the
     * adapter itself.
     */
    ItemClickListener<POICategory> adapter;

    /** {@inheritDoc} */

    @Override
    protected void setupData() {

    }

    /** {@inheritDoc} */

    @Override
    protected void setupView() {
        super.setContentView(Layout.filter_choose);

        final ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);

        // populate data for adapter.
        new POICategoryLoadTask(this).execute();

        adapter = new CategoryClickListener(this);
    }

    /** {@inheritDoc} */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen, but the item is still passed to the base class, and the base
        // class's return value is used.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /** {@inheritDoc} */

    @Override
    public IntentAnimation setAnimation() {
        // Screen transitions for this activity slide horizontally.
        return IntentAnimation.SLIDE_HORIZONTAL;
    }

    /** {@inheritDoc} */

    @Override
    protected void updateView() {

    }

    /** {@inheritDoc} */

    @Override
    public void onResume() {
        super.onResume();
        TravelkitConfig.getInstance().onStartup();
    }

    /** {@inheritDoc} */

    @Override
    public void onPause() {
        super.onPause();
        TravelkitConfig.getInstance().onShutdown();
    }

    final void populateAdapter() {
        // Reads categories and the listener as they are at call time; a new adapter replaces any
        // earlier one, with text1 passed as the text view and icon1 and checkbox as the other row
        // views.
        listView.setAdapter(new FilterCategoryAdapter(this, getApplicationContext(), adapter, categories, Layout.filter_list_item,
                new int[] { android.R.id.text1 }, new int[] { android.R.id.icon1, android.R.id.checkbox }));
    }
}
