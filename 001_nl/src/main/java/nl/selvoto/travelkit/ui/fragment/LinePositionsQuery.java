/*
 * Data source for the line-position screen: load returns the LinePosition rows whose
 * mLinePlanningNumber equals the line planning number of the fragment's selected stop.
 */
package nl.selvoto.travelkit.ui.fragment;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.DataSource;

import nl.selvoto.travelkit.model.LinePosition;

class LinePositionsQuery
		implements DataSource {

	final LinePositionShowFragment fragment;

	LinePositionsQuery(LinePositionShowFragment linePositionShowFragment) {
		this.fragment = linePositionShowFragment;
	}

	@Override
	public Object load() {
		return queryLinePositions();
	}

	public List<LinePosition> queryLinePositions()
	{
		// selectedStop and its line must be set before loading, and the number is bound as a query
		// parameter rather than placed in the query text.
		return new EntityLoader(this.fragment.getActivity(), LinePosition.class).where("mLinePlanningNumber = ?", new Object[] { this.fragment.selectedStop.getLine().getLinePlanningNumber() }).list();
	}
}
