/*
 * Two-tab screen over a ViewPager whose pages come from GreenStopsPagerAdapter. secondTabSelected
 * is the one record of the chosen tab: onClick flips it and calls invalidateView, and updateView
 * moves the pager and repaints the tab backgrounds from it. A hint overlay is shown until the user
 * taps it, which stores a flag in private shared preferences so it is not shown again.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import nl.selvoto.travelkit.DrawableIds;
import nl.selvoto.travelkit.Id;
import nl.selvoto.travelkit.Layout;

public class GreenStopsActivity extends BaseTravelActivity implements View.OnClickListener {

	ViewPager pager;
	
	private LinearLayout firstTab;

	private LinearLayout secondTab;

	boolean secondTabSelected;
	
	@Override
	protected void setupView() {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.setContentView(Layout.green_stops_menu);
		firstTab = (LinearLayout) findViewById(Id.llGreenStops);
		secondTab = (LinearLayout) findViewById(Id.llWalks);
		pager = (ViewPager) findViewById(Id.vpWalks);

		firstTab.setOnClickListener(this);
		secondTab.setOnClickListener(this);
		
		pager.setAdapter(new GreenStopsPagerAdapter(this, getSupportFragmentManager()));
		
		showOverlayIfNeeded();
	}
	
	/**
	 * Stays null when the overlay was already dismissed earlier, so onClick's comparison with it
	 * never matches.
	 */
	private LinearLayout overlayLayout;
	private void showOverlayIfNeeded() {
		SharedPreferences sp = getSharedPreferences("OverlaySettings", MODE_PRIVATE);
		// A missing key counts as false, so the first launch shows the overlay.
		if(!sp.getBoolean("OverlaySettingsKey", false)) {
			overlayLayout = (LinearLayout) findViewById(Id.llOverlay);
			overlayLayout.setVisibility(View.VISIBLE);
			overlayLayout.setOnClickListener(this);
		}
	}

	@Override
	protected void updateView() {
		if(secondTabSelected) {
			pager.setCurrentItem(1);
		} else {
			pager.setCurrentItem(0);
		}
		updateTabBackgrounds();
	}

    @Override
    public void onClick(View v) {
        // Only an actual change of tab triggers a redraw; tapping the tab already selected does
        // nothing.
        if (v == secondTab && !secondTabSelected) {
            secondTabSelected = true;
            invalidateView();
        } else if(v == firstTab && secondTabSelected) {
            secondTabSelected = false;
            invalidateView();
        } else if(v == overlayLayout) {
            overlayLayout.setVisibility(View.GONE);
            // commit writes synchronously, so the flag is stored before this call returns.
            getSharedPreferences("OverlaySettings", MODE_PRIVATE).edit().putBoolean("OverlaySettingsKey", true).commit();
        }
    }

    public void updateTabBackgrounds() {
		if (secondTabSelected) {
			firstTab.setBackgroundResource(DrawableIds.bg_tab_clickable);
			secondTab.setBackgroundResource(DrawableIds.bg_tab_selected);
		} else {
			firstTab.setBackgroundResource(DrawableIds.bg_tab_selected);
			secondTab.setBackgroundResource(DrawableIds.bg_tab_clickable);
		}
	}

}
