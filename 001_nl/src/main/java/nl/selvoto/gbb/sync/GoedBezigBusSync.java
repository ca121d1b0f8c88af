/*
 * Sends requests to a fixed base URL and keeps nothing from the reply. Payload building always
 * returns an empty list, retries are always declined, and the remote id comes from the
 * aggregation's last object id. The owning user is looked up once from the last mutation and
 * cached.
 */
package nl.selvoto.gbb.sync;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.User;

import org.json.JSONObject;

public class GoedBezigBusSync extends BaseSyncHandler {

    private User user;

    public GoedBezigBusSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation mutationAggregation) {
        if (user == null) {
            EntityLoader<User> userNL = new EntityLoader<User>(getContext(), User.class);
            user = userNL.find(mutationAggregation.getLastMutation().getUserId());
        }
        return user;
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutationAggregation) {
        return "http://www.campaign.example/";
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutationAggregation) {
        // Every request goes to the base URL itself, whatever entity the aggregation concerns.
        return getBaseUrl(mutationAggregation);
    }

    @Override
    protected long getRemoteId(MutationAggregation mutationAggregation, JSONObject result) {
        // The JSON result is ignored; the reported id is the aggregation's last object id.
        return mutationAggregation.getLastOObjectId();
    }

    @Override
    public boolean shouldRetry(ServerRecord user, MutationAggregation mutationAggregation, String resultBody, int statusCode) {
        return false;
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient client, MutationAggregation mutationAggregation, JSONObject jsonObject) {
        // The response JSON is not parsed here, so no payloads are produced from it.
        return new ArrayList<JSONObject>();
    }

}
