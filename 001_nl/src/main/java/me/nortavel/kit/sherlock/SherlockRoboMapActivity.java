/*
 * Map activity that hands its action bar, options menu, content views and several lifecycle events
 * to one ActionBarSherlock delegate, created lazily by getSherlock(). Every override below reaches
 * the delegate only through getSherlock(), so the first call of any kind builds the wrapper and
 * later calls reuse it. The menu callbacks are final and answered by the delegate alone. The class
 * is abstract and defines none of the Sherlock listener methods it declares, so concrete
 * subclasses must supply them.
 */
package me.nortavel.kit.sherlock;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.ActionBarSherlock;

import roboguice.activity.RoboMapActivity;

public abstract class SherlockRoboMapActivity extends RoboMapActivity implements
        ActionBarSherlock.OnActionModeStartedListener, ActionBarSherlock.OnActionModeFinishedListener,
        ActionBarSherlock.OnPreparePanelListener, ActionBarSherlock.OnMenuItemSelectedListener,
        ActionBarSherlock.OnCreatePanelMenuListener  {
	
	private ActionBarSherlock sherlock;
	
	/**
	 * Wraps this activity on the first call and caches the result, so every override shares one
	 * delegate and its state.
	 */
	protected final ActionBarSherlock getSherlock() {
		if (sherlock == null) {
			sherlock = ActionBarSherlock.wrap(this, ActionBarSherlock.FLAG_DELEGATE);
		}
		return sherlock;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    // Configuration changes and post-resume go to the platform first and then to the delegate.
	    // Pause, stop, post-create and title changes below go to the delegate first.
	    super.onConfigurationChanged(newConfig);
	    getSherlock().dispatchConfigurationChanged(newConfig);
	}

	
	@Override
	protected void onPostResume() {
	    super.onPostResume();
	    getSherlock().dispatchPostResume();
	}

	@Override
	protected void onPause() {
	    getSherlock().dispatchPause();
	    super.onPause();
	}

	@Override
	protected void onStop() {
	    getSherlock().dispatchStop();
	    super.onStop();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	    getSherlock().dispatchPostCreate(savedInstanceState);
	    super.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
	    getSherlock().dispatchTitleChanged(title, color);
	    super.onTitleChanged(title, color);
	}

	@Override
	public final boolean onMenuOpened(int featureId, Menu menu) {
	    // The delegate gets the first chance; the superclass runs only when the delegate returns
	    // false.
	    return getSherlock().dispatchMenuOpened(featureId, menu) || super.onMenuOpened(featureId, menu);
	}

	@Override
	public void onPanelClosed(int featureId, Menu menu) {
	    getSherlock().dispatchPanelClosed(featureId, menu);
	    super.onPanelClosed(featureId, menu);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return (getSherlock().dispatchKeyEvent(event) || super.dispatchKeyEvent(event));
	}

	@Override
	public void invalidateOptionsMenu() {
		// The superclass is not called, so invalidation reaches the menu only through the
		// delegate.
		getSherlock().dispatchInvalidateOptionsMenu();
	}

	/**
	 * Final, so subclasses build menus through the Sherlock panel callbacks rather than this
	 * platform hook; prepare and item selection below work the same way.
	 */
	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		return getSherlock().dispatchCreateOptionsMenu(menu);
	}

	@Override
	public final boolean onPrepareOptionsMenu(Menu menu) {
		return getSherlock().dispatchPrepareOptionsMenu(menu);
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return getSherlock().dispatchOptionsItemSelected(item);
	}

	@Override
	public void openOptionsMenu() {
	    // The platform menu opens only when the delegate reports that it handled nothing;
	    // closeOptionsMenu follows the same pattern.
	    if (!getSherlock().dispatchOpenOptionsMenu()) {
	        super.openOptionsMenu();
	    }
	}

	@Override
	public void closeOptionsMenu() {
	    if (!getSherlock().dispatchCloseOptionsMenu()) {
	        super.closeOptionsMenu();
	    }
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// Every content view call goes to the delegate instead of the window, so the delegate
		// decides where the view sits relative to its action bar.
		getSherlock().addContentView(view, params);
	}

	@Override
	public void setContentView(int layoutResId) {
		getSherlock().setContentView(layoutResId);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		getSherlock().setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		getSherlock().setContentView(view);
	}

}
