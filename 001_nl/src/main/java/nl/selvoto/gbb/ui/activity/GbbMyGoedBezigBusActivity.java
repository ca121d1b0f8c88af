package nl.selvoto.gbb.ui.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import nl.selvoto.gbb.R;
import nl.selvoto.travelkit.ui.activity.BaseTravelActivity;

import roboguice.inject.InjectView;

/**
 * The "Goed Bezig Bus" campaign's own page, in the drawer under menu id 8.
 */
public class GbbMyGoedBezigBusActivity extends BaseTravelActivity
{
    /**
     * The campaign's address; newsletter registrations go there too.
     */
    public static final String CAMPAIGN_URL = "http://www.campaign.example/";

    @InjectView(R.id.wvGoedBezigBus)
    WebView webView;

    @Override
    protected void setupView()
    {
        setContentView(R.layout.goed_bezig_bus_menu);
        setTitle(R.string.my_goed_bezig_bus);
        // Links open inside the screen instead of in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(CAMPAIGN_URL);
    }

    @Override
    protected int getMenuIndex()
    {
        return 8;
    }
}
