/*
 * Handles the server reply to a claim request by writing the returned code and URL onto the
 * matching local claim row. `buildPayloads` reads the uuid from the first queued mutation, finds
 * the claim with that uuid, and updates it in place. It always returns an empty payload list, so
 * the stored claim changes only through the direct update here. No user record is attached and
 * failed requests are never retried.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.model.BCClaim;

import org.json.JSONException;
import org.json.JSONObject;

public class BuzzCreditClaimSync extends BaseSyncHandler {

    public BuzzCreditClaimSync(Context context, MutationAggregation aggregation) {
        super(context, aggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return null;
    }

    @Override
    protected String getBaseUrl(MutationAggregation aggregation) {
        return "http://feed.example/buzzcredits";
    }

    @Override
    public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String response, int status) {
        return false;
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient providerClient, MutationAggregation nextHandling, JSONObject response) {
        final List<JSONObject> rs = new ArrayList<JSONObject>();
        try {
            // The first mutation's request values must be a JSON object with a "uuid" key; if it
            // is missing, the JSONException is caught below and nothing is written.
            JSONObject mutationData = new JSONObject(nextHandling.getFirstMutation().getRequestValues());
            String uuid = mutationData.getString("uuid");
            EntityLoader<BCClaim> claimsDao = new EntityLoader<BCClaim>(getContext(), BCClaim.class);
            // Only the first claim whose mUuid matches is updated; when none matches, the reply is
            // ignored.
            BCClaim claim = claimsDao.where("mUuid = ?", new Object[]{uuid}).first();
            if(claim != null) {
                // The reply must carry both "code" and "url". If "url" is missing, the code is set
                // only on the in-memory claim, the update call is skipped, and the row stays
                // unchanged.
                claim.setCode(response.getString("code"));
                claim.setUrl(response.getString("url"));
                claimsDao.update(claim);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The list is never filled, so every path returns zero payloads.
        return rs;
    }
}
