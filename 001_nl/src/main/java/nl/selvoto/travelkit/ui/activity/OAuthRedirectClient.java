/*
 * Watches page loads in the login web view for a redirect to the OAuth token URL. When that
 * redirect carries a code query parameter, it stores the code, hides the web view and requests an
 * access token as a mutation. It then builds a GoAboutSyncTask, starts loader 2 and starts a sync.
 */
package nl.selvoto.travelkit.ui.activity;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import me.nortavel.ormsync.util.SyncManager;
import nl.selvoto.travelkit.planner.GoAboutAuth;

class OAuthRedirectClient extends WebViewClient {
    final GoAboutLoginActivity activity;

    OAuthRedirectClient(GoAboutLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (url.contains("http://auth-host.example/oauth/token?")) {
            // get code value
            String authCode = Uri.parse(url).getQueryParameter("code");

            // A matching URL without a code does nothing, and super is not called for it.
            if (authCode != null) {
                this.activity.url = authCode;
                this.activity.webView.setVisibility(View.GONE);
                // The mutation is assigned before the GoAboutSyncTask is created and loader 2
                // starts, because that task reads the mutation back through this client.
                this.activity.mutation = GoAboutAuth.requestAccessToken(this.activity.getApplicationContext(),
                        this.activity.url, "http://auth-host.example/oauth/token");
                this.activity.syncLoader = new GoAboutSyncTask(this, this.activity);
                this.activity.getSupportLoaderManager().initLoader(2, null, this.activity);
                // kick off a new sync request.
                SyncManager.startSync(this.activity.getApplicationContext());
            }
        } else {
            super.onPageStarted(view, url, favicon);
        }
    }
}
