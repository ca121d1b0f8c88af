package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import nl.lanbetec.movesmarter.measurement.SensingLibraryImpl;

/**
 * OAuth web view, used to implement OAuth authentication.
 */
public class OAuthWebView {
    private SensingLibraryImpl library;
    private LinearLayout layout;
    private String callbackPrefix;

    public OAuthWebView(Context context, String authorisationUrl, String callbackPrefix, SensingLibraryImpl library) {
        this.library = library;
        this.callbackPrefix = callbackPrefix;

        layout = new LinearLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(context);
        // Weight 1 lets the WebView take all remaining height in the layout.
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                if (url != null && url.startsWith("custom://")) {
                    String event = url.substring("custom://".length());
                    OAuthWebView.this.library.notifyCustomEvent(event, null);
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The callback page still loads; the token fetch runs on a background thread.
                if (url.startsWith(OAuthWebView.this.callbackPrefix)) {
                    new TokenTask().execute(url);
                }
            }
        });

        webView.loadUrl(authorisationUrl);

        layout.addView(webView);
    }

    public LinearLayout getLayout() {
        return layout;
    }

    class TokenTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            return retrieveToken(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onTokenRetrieved(result);
        }

        /**
         * Any exception, such as a malformed URI or a failed exchange, becomes false, so a failure
         * still reaches notifyOAuthCompleted.
         */
        protected Boolean retrieveToken(String... params) {
            try {
                Uri uri = Uri.parse(params[0]);
                if (OAuthWebView.this.library.retrieveOAuthAccessToken(uri)) {
                    return true;
                }

            } catch (Exception e) {
                // do nothing
            }
            return false;
        }

        /**
         * Runs on the UI thread as part of onPostExecute.
         */
        protected void onTokenRetrieved(Boolean result) {
            super.onPostExecute(result);
            OAuthWebView.this.library.notifyOAuthCompleted(result);
        }
    }

}
