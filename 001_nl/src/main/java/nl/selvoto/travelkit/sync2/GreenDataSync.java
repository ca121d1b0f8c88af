package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;

import org.json.JSONObject;

/**
 * The travel feed's green stops, walks and their links: a list under the model's list key
 * (GreenStop, GreenWalk, GreenWalkGreenStop), one row each.
 */
public class GreenDataSync extends TravelFeedSource {

    public GreenDataSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient pc, MutationAggregation aggregation, JSONObject result) throws SyncException {
        // the feed's error object ends the sync there
        super.buildPayloads(pc, aggregation, result);
        return extractObjects(result, aggregation);
    }
}
