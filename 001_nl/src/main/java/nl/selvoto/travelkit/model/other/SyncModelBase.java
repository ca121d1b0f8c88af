/*
 * Base for synced models whose changes are sent through a TravelFeedSource: every createRequest
 * call builds a new handler from the context and the aggregated mutations.
 */
package nl.selvoto.travelkit.model.other;

import android.content.Context;

import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.sync2.TravelFeedSource;

public abstract class SyncModelBase extends SyncedModel {
    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return new TravelFeedSource(context, mutationAggregation);
    }
}
