package me.nortavel.kit.sherlock;

import android.app.Activity;
import android.support.v4.app.Watson;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;

import roboguice.fragment.RoboFragment;

public class BaseFragment extends RoboFragment implements
		Watson.OnCreateOptionsMenuListener,
		Watson.OnOptionsItemSelectedListener,
		Watson.OnPrepareOptionsMenuListener {

	private SherlockRoboActivity sherlockActivity;

	/**
	 * Returns null before the fragment is attached and again after it is detached.
	 */
	public SherlockRoboActivity getSherlockActivity() {
		return sherlockActivity;
	}

	/**
	 * The host is checked before super.onAttach, so a fragment in the wrong activity fails at once
	 * and never half-attaches.
	 */
	@Override
	public void onAttach(Activity activity) {
		if (!(activity instanceof SherlockRoboActivity)) {
			throw new IllegalStateException(getClass().getSimpleName() +
					" must be attached to a SherlockRoboActivity.");
		}
		sherlockActivity = (SherlockRoboActivity) activity;

		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		// Cleared so the detached fragment no longer holds the activity.
		sherlockActivity = null;

		super.onDetach();
	}

	/**
	 * This implementation forwards the call to
	 * {@link #onCreateOptionsMenu(com.actionbarsherlock.view.Menu, com.actionbarsherlock.view.MenuInflater)}.
	 */
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		onCreateOptionsMenu(new MenuWrapper(menu),
				sherlockActivity.getSupportMenuInflater());
	}

	/**
	 * This implementation is empty; extending classes override it for their
	 * own menu instantiation and inflation.
	 */
	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			com.actionbarsherlock.view.MenuInflater inflater) {
	}

	/**
	 * This implementation forwards the call to
	 * {@link #onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)}.
	 */
	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		onPrepareOptionsMenu(new MenuWrapper(menu));
	}

	/**
	 * This implementation is empty; extending classes override it for their
	 * own menu preparation.
	 */
	@Override
	public void onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
	}

	/**
	 * This implementation forwards the call to
	 * {@link #onOptionsItemSelected(com.actionbarsherlock.view.MenuItem)}.
	 */
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		return onOptionsItemSelected(new MenuItemWrapper(item));
	}

	/**
	 * This implementation returns false and will cause normal menu handling to
	 * occur. If you override this method for your own custom handling you
	 * should return true to consume the call.
	 */
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		return false;
	}

}
