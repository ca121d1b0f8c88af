/*
 * Fetches the partner list and, once the base handler has turned the reply into payloads, clears
 * every stored partner and claim row. The payloads from the base class are returned unchanged. No
 * user record is attached and failed requests are not retried.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.exception.SyncException;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.BCClaim;
import nl.selvoto.travelkit.model.BCPartner;

import org.json.JSONObject;

public class BuzzCreditPartnerSync extends BaseSyncHandler {

    public BuzzCreditPartnerSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return null;
    }

    @Override
    protected String getBaseUrl(MutationAggregation aggregation) {
        return "http://feed.example/buzzcredits/?q=partners";
    }

    @Override
    public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String response, int status) {
        return false;
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient providerClient, MutationAggregation nextHandling, JSONObject response) throws SyncException {
        // Parsing runs first. If the base class throws a SyncException here, the deletes below are
        // never reached, so the existing rows survive a bad reply.
        List<JSONObject> rs = super.buildPayloads(providerClient, nextHandling, response);
        EntityLoader<BCPartner> partnerLoader = new EntityLoader<BCPartner>(getContext(), BCPartner.class);
        // All BCPartner rows and then all BCClaim rows are removed, leaving both tables empty
        // before the returned payloads are handled.
        partnerLoader.deleteAll();
        EntityLoader<BCClaim> claimsLoader = new EntityLoader<BCClaim>(getContext(), BCClaim.class);
        claimsLoader.deleteAll();
        return rs;
    }
}
