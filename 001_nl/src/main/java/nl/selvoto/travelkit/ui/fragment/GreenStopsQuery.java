package nl.selvoto.travelkit.ui.fragment;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.DataSource;

import nl.selvoto.travelkit.model.GreenStop;

class GreenStopsQuery
		implements DataSource {

	final GreenStopMapFragment fragment;

	GreenStopsQuery(GreenStopMapFragment greenStopMapFragment) {
		this.fragment = greenStopMapFragment;
	}

	@Override
	public Object load() {
		return queryGreenStops();
	}

	public List<GreenStop> queryGreenStops()
	{
		// Returns all green stops, each with its walk links and the walk behind each link.
		return new EntityLoader(this.fragment.getActivity(), GreenStop.class).include("mGreenWalkGreenStops(mGreenWalk)").list();
	}
}
