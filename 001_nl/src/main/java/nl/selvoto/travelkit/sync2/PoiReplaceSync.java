/*
 * Syncs POIs by replacing the stored ones: it builds the payloads from the result JSON, runs a POI
 * delete with an empty condition, then lets PoiSync load the new objects.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncedModel;

import nl.selvoto.travelkit.model.POI;

public class PoiReplaceSync extends PoiSync {

    public PoiReplaceSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected List<SyncedModel> loadObjects(ProviderClient pc, MutationAggregation aggregation) throws SyncException {
        // This runs before the delete, so a SyncException thrown here ends the sync with the
        // stored POIs untouched.
        buildPayloads(pc, aggregation, getResultJson());
        new EntityLoader<>(pc, POI.class).delete("", new Object[0]);
        return super.loadObjects(pc, aggregation);
    }
}
