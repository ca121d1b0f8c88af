/*
 * Keeps links inside a WebView while recording the pages visited, and hands fb: links to an
 * external activity. Each overridden link pushes the current page URL onto a history list before
 * loading the new URL in the same view. Loading the home URL as a resource empties that history.
 */
package nl.selvoto.travelkit.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.List;

public class WebLinkClient extends WebViewClient {

    String homeUrl;

    /**
     * Each entry is the page that was showing when a link was followed, so the list grows by one
     * per click until the home URL loads.
     */
    List<String> history = new ArrayList<>();

    private Context context;

    public WebLinkClient(Context context, String homeUrl) {
        super();
        this.context = context;
        this.homeUrl = homeUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Records the current page before leaving it. view.getUrl() may be null before any page
        // has loaded, and the null is then added as well.
        history.add(view.getUrl());
        view.loadUrl(url);
        // Returning true means the WebView does not load the URL itself, since it was already
        // loaded on the line above.
        return true;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Compares exact strings, so a home URL with a different trailing slash or query does not
        // clear the history.
        if (url.equals(homeUrl)) {
            history.clear();
        }else {
            if (url.startsWith("fb:")) {
                Intent intent;
                try {
                    // getPackageInfo throws when the named package is not installed. The catch
                    // then builds an https: link instead.
                    context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("fb:", "facebook:")));
                }catch (Exception e) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url.replace("fb:", "https:")));
                }
                // The flag is needed because the context may not be an Activity, and starting an
                // activity from a non-Activity context requires a new task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                super.onLoadResource(view, url);
            }
        }
    }

}
