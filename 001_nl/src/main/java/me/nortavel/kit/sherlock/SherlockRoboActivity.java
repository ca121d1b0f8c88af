package me.nortavel.kit.sherlock;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.inject.Key;

import java.util.HashMap;
import java.util.Map;

import roboguice.RoboGuice;
import roboguice.util.RoboContext;

/**
 * A support FragmentActivity with ActionBarSherlock's action bar and menus, and RoboGuice's
 * injection: members are injected in onCreate, @InjectView fields each time the content view is
 * set. BaseFragment needs its host to be one.
 */
public class SherlockRoboActivity extends SherlockFragmentActivity implements RoboContext {

	private final HashMap<Key<?>, Object> scopedObjects = new HashMap<Key<?>, Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RoboGuice.getInjector(this).injectMembersWithoutViews(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		RoboGuice.getInjector(this).injectViewMembers(this);
	}

	@Override
	protected void onDestroy() {
		try {
			RoboGuice.destroyInjector(this);
		} finally {
			super.onDestroy();
		}
	}

	@Override
	public Map<Key<?>, Object> getScopedObjectMap() {
		return scopedObjects;
	}
}
