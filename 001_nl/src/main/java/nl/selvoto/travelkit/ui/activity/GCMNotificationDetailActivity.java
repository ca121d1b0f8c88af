/*
 * Shows one push notification: its title in the action bar and its HTML content in a web view.
 * setupView turns on the indeterminate progress spinner, and setupData starts an ItemLoader for
 * the notification with the model id. onNotificationLoaded stores the result, stops the spinner
 * and calls invalidateView so updateView can render it. loadFinished separates still loading from
 * loaded but not found, so the error text appears only after a load returns nothing.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.app.NavUtils;
import android.support.v4.content.Loader;
import android.view.Window;
import android.webkit.WebView;

import com.actionbarsherlock.view.MenuItem;

import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.StringResourceIds;
import nl.selvoto.travelkit.model.GCMNotification;

import roboguice.inject.InjectView;

/**
 * Activity to display details of a GCMNotification object.
 * 
 * 
 */
public class GCMNotificationDetailActivity extends BaseModelActivity implements LoaderCallbacks {

    @InjectView(android.R.id.message)
    WebView webView;
    protected GCMNotification notification;
    /**
     * Stays false until the first result arrives, so updateView shows nothing rather than an error
     * while loading.
     */
    private boolean loadFinished;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onNotificationLoaded(loader, (LoaderResult) data);
    }

    @Override
    protected void setupData() {
        super.setupData();

        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void setupView() {
        // Window features must be requested before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.setContentView(Layout.mv_notification_detail);

        setSupportProgressBarIndeterminateVisibility(true);

        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void updateView() {

        super.updateView();

        if (notification != null) {
            // JavaScript is enabled first; the content is then loaded as UTF-8 HTML against a
            // fixed base URL, which relative links and resources in the content resolve against.
            webView.getSettings().setJavaScriptEnabled(true);

            getSupportActionBar().setTitle(notification.getTitle());

            webView.loadDataWithBaseURL("http://portal.example/", notification.getContent(), "text/html", "UTF-8", "");

        } else if (loadFinished) {
            // The not-found text is rendered as HTML with an empty base URL.
            webView.loadDataWithBaseURL("", getResources().getString(StringResourceIds.error_no_notification_found_title), "text/html",
                    "UTF-8", "");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up goes to the parent activity declared for this screen, not simply back.
                NavUtils.navigateUpFromSameTask(this);
                result = true;
                break;
        }

        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;

    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        // Loads the single GCMNotification whose id getModelId returns.
        return new ItemLoader<GCMNotification>(getApplicationContext(), GCMNotification.class, getModelId());
    }

    public void onNotificationLoaded(Loader<LoaderResult> loader, LoaderResult data) {
        loadFinished = true;
        notification = (GCMNotification) data.getData();

        setSupportProgressBarIndeterminateVisibility(false);

        invalidateView();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Dropping the reference keeps updateView from rendering data that belongs to a reset
        // loader.
        notification = null;
    }
}
