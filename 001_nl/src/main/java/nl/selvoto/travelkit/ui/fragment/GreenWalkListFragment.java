/*
 * Shows the green walks in a list. setupData starts loader 2, a ListLoader over GreenWalksQuery
 * that also watches the GreenWalkGreenStop content URI. Each finished load replaces walks and sets
 * a fresh GreenWalkAdapter on the injected list view. onCreateLoader and applyWalks both switch on
 * the loader id and act only for id 2.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.kit.activity.ModelFragment;
import me.nortavel.ormprovider.loader.ListLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;

import nl.selvoto.travelkit.Layout;
import nl.selvoto.travelkit.model.GreenWalk;
import nl.selvoto.travelkit.model.GreenWalkGreenStop;

import roboguice.inject.InjectView;

public class GreenWalkListFragment
		extends ModelFragment
		implements LoaderManager.LoaderCallbacks<LoaderResult> {

	/**
	 * Starts empty, so an adapter reports 0 rows before the first load. applyWalks replaces this
	 * list rather than adding to it.
	 */
	List<GreenWalk> walks = new ArrayList();

	@InjectView(android.R.id.list)
	ListView listView;

	@Override
	public Loader<LoaderResult> onCreateLoader(int id, Bundle args) {
		// Any id other than 2 yields a null loader.
		Loader<LoaderResult> loader = null;
		switch (id) {
			default:
				break;
			case 2:
				loader = new ListLoader(getActivity(), GreenWalk.class, new GreenWalksQuery(this));
				// a walk's stops come with the links, which are stored after the walks
				((ListLoader) loader).addObservedUri(MetaTable.forClass(GreenWalkGreenStop.class).getContentUri());
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<LoaderResult> loader, LoaderResult result) {
		applyWalks(loader, result);
	}

	@Override
	protected void setupData() {
		getModelActivity().getSupportLoaderManager().initLoader(2, null, this);
	}

	@Override
	protected void setupView() {
	}

	@Override
	protected void refreshView() {
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	@Override
	protected View inflateView(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(Layout.list_content, container, false);
	}

	public void applyWalks(Loader<LoaderResult> loader, LoaderResult result) {
		switch (loader.getId()) {
			default:
				break;
			case 2:
				// The result is cast, unchecked, to the walk list that GreenWalksQuery produces.
				this.walks = ((List)result.getResult());
				// A new adapter per load makes the list read the new walks.
				this.listView.setAdapter(new GreenWalkAdapter(this));
		}
	}
}
