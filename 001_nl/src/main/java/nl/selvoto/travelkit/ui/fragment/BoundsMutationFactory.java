/*
 * Builds a sync Mutation from a map area's four edges and a location's coordinates.
 */
package nl.selvoto.travelkit.ui.fragment;

import me.nortavel.ormsync.model.Mutation;

public interface BoundsMutationFactory {
	Mutation createBoundsMutation(double left, double right, double top, double bottom, double locationLat, double locationLong);
}
