/*
 * Data source for the walk list: load returns GreenWalk rows with no filter applied. Each row
 * comes with its mGreenWalkGreenStops links, and the mGreenStop of each link is included.
 */
package nl.selvoto.travelkit.ui.fragment;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.DataSource;

import nl.selvoto.travelkit.model.GreenWalk;

class GreenWalksQuery
		implements DataSource {

	final GreenWalkListFragment fragment;

	GreenWalksQuery(GreenWalkListFragment greenWalkListFragment) {
		this.fragment = greenWalkListFragment;
	}

	@Override
	public Object load() {
		return queryGreenWalks();
	}

	public List<GreenWalk> queryGreenWalks()
	{
		return new EntityLoader(this.fragment.getActivity(), GreenWalk.class).include("mGreenWalkGreenStops(mGreenStop)").list();
	}
}
