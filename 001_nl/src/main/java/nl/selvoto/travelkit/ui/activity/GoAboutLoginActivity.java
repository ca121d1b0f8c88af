/*
 * Runs a GoAbout OAuth login inside a web view. setupData starts loader 1, which reads
 * GoAboutLinks rows with the newest id first, and also starts a GoAboutLogoutTask. When the links
 * arrive, handleLoadResult opens an authorization page built from them. The OAuthRedirectClient
 * set in setupView receives the web view's navigation callbacks. Results from any other loader id
 * are read as a MutationGroup: a failure only hides the progress bar, while a complete group ends
 * the activity with RESULT_OK.
 */
package nl.selvoto.travelkit.ui.activity;

import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationGroup;
import me.nortavel.ormsync.observer.MutationLoader;

import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.geo.GoAboutLinks;

/**
   * Activity to log in with GoAbout.
   * 
   * 
   */
public class GoAboutLoginActivity extends BaseModelActivity implements LoaderCallbacks {

    ProgressBar progressBar;
    WebView webView;
    String url;

    Mutation mutation;
    /**
     * Returned by onCreateLoader for every id other than 1.
     */
    MutationLoader syncLoader;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        handleLoadResult(loader, (LoaderResult) data);
    }

    /** {@inheritDoc} */

    @Override
    protected void setupData() {
        super.setupData();

        // Loader 1 supplies the authorization links; if it finds none, the web view stays blank.
        getSupportLoaderManager().initLoader(1, null, this);
        new GoAboutLogoutTask(this).start();
    }

    /** {@inheritDoc} */

    @Override
    protected void setupView() {
        super.setContentView(Layout.go_about_login);

        progressBar = (ProgressBar) findViewById(Id.pbLoader);
        webView = (WebView) findViewById(Id.wvGoAboutLogin);

        final ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(true);
        bar.setDisplayShowHomeEnabled(false);
        bar.setDisplayHomeAsUpEnabled(true);

        final OAuthRedirectClient wvClient = new OAuthRedirectClient(this);
        // Setting the client before any page loads lets it see the first redirect.
        webView.setWebViewClient(wvClient);
    }

    /** {@inheritDoc} */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                result = true;
                break;
        }

        if (!result)
            result = super.onOptionsItemSelected(item);

        return result;
    }

    @Override
    public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
        Loader l = null;

        if (id == 1) {
            // Ordering by _id descending puts the most recently stored links first for the
            // single-item loader.
            l = new ItemLoader<GoAboutLinks>(getApplicationContext(), GoAboutLinks.class, new EntityLoader(getApplicationContext(),
                    GoAboutLinks.class).orderBy("_id DESC"));
        } else {
            l = syncLoader;
        }

        return l;
    }

    public void handleLoadResult(Loader<LoaderResult> loader, LoaderResult data) {

        if (loader.getId() == 1) {
            final GoAboutLinks goAboutLinks = (GoAboutLinks) data.getData();

            if (goAboutLinks != null) {
                // The request asks for a code response and names a redirect target whose colon and
                // slashes are percent-encoded (%3A, %2F), because it sits inside a query
                // parameter.
                String url = goAboutLinks.getAuthorization() + "?client_id=" + "YOUR_GOABOUT_CLIENT_ID"
                        + "&response_type=code&redirect_uri=http%3A%2F%2Fauth-host.example%2Foauth%2Ftoken";
                webView.loadUrl(url);
            }

        } else {
            final MutationGroup group = (MutationGroup) data.getData();

            // Failures are checked first, so a group that completes with failures hides the
            // spinner but keeps the screen open instead of reporting success.
            if (group.getFailedCount() > 0) {
                progressBar.setVisibility(View.GONE);
            } else if (group.isComplete()) {
                progressBar.setVisibility(View.GONE);
                // RESULT_OK tells the caller that the sync finished without failures.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
