/*
 * Sync handler whose endpoint URL is the token stored in the newest GoAboutLinks row, not a fixed
 * address. The server reply becomes a single payload, flagged as logged in when the triggering
 * request carried an authorization code. A synced model of the aggregation's own entity class
 * queues one follow-up mutation for GoAboutLinks. No user record is attached, and shouldRetry
 * answers false for every response.
 */
package nl.selvoto.travelkit.sync2;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.client.methods.HttpRequestBase;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.TableNode;

import nl.selvoto.travelkit.model.geo.GoAboutLinks;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutLinksSync extends BaseSyncHandler {
    private static final String TAG = AboutLinksSync.class.getSimpleName();

    public AboutLinksSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation aggregation) {
        return null;
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutations) {
        // Ordering by _id DESC and taking the first row picks the most recently inserted links
        // entry, and its token is returned unchanged as the base URL.
        GoAboutLinks links = new EntityLoader<>(getContext(), GoAboutLinks.class).orderBy("_id DESC").first();
        if(links != null && links.getToken() != null) {
            return links.getToken();
        } else {
            // The two messages tell a missing row apart from a row with no token; either way no
            // URL can be built.
            if(links == null) {
                throw new NullPointerException("links is null");
            } else {
                throw new NullPointerException("links.getToken() is null");
            }
        }
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient pc, MutationAggregation aggregation, JSONObject result) {
        List<JSONObject> jsonList = new ArrayList<>();
        // The whole response object is one payload, which normalizeObject may extend with the
        // logged_in flag.
        jsonList.add(normalizeObject(result, aggregation));
        return jsonList;
    }

    @Override
    public boolean shouldRetry(ServerRecord serverRecord, MutationAggregation aggregation, String responsePageSource, int httpResultCode) {
        return false;
    }

    @Override
    protected void addHeaders(MutationAggregation mutations, HttpRequestBase request) {
        super.addHeaders(mutations, request);
        // setHeader replaces any Accept header set by the base class, so this value is the one
        // sent.
        request.setHeader("Accept", "application/json, application/hal+json");
    }

    @Override
    protected List<Mutation> cascadeMutations(MutationAggregation mutations, ProviderClient pc, List<SyncedModel> models) {
        // Passing null as the stale list is harmless because the overload below never reads it.
        return cascadeMutations(mutations, models, null);
    }

    @Override
    protected List<Mutation> cascadeMutations(MutationAggregation mutations, List<SyncedModel> models, List<TableNode> staleList) {
        Class<? extends SyncedModel> loadedClass = mutations.getEntityClass();
        List<Mutation> newMutations = new ArrayList<>();
        for(SyncedModel model : models) {
            // This is an exact class comparison, so a subclass instance does not match. The break
            // keeps it to at most one GoAboutLinks mutation however many models match, and an
            // empty model list returns an empty list.
            if(model.getClass() == loadedClass) {
                newMutations.add(cascadeMutation(mutations, GoAboutLinks.class));
                Logger.log(TAG, "Cascading to " + GoAboutLinks.class.getSimpleName());
                break;
            }
        }
        return newMutations;
    }

    @Override
    protected JSONObject normalizeObject(JSONObject jObject, MutationAggregation curUserMutations) {
        Mutation mutation = curUserMutations.getLastMutation();
        // This is a substring check on the raw request-values string, so "authorization_code"
        // anywhere in it, as a key or a value, sets logged_in to true.
        if(mutation.getRequestValues().contains("authorization_code")) {
            try {
                jObject.put("logged_in", true);
            } catch(JSONException e) {
                e.printStackTrace();
            }

        }
        return jObject;
    }

    @Override
    protected Mutation cascadeMutation(MutationAggregation mutations, Class newClass) {
        Mutation lastMutation = mutations.getLastMutation();
        // Builds a mutation for newClass, stamped with the current GMT time and taking the retry
        // flag of the aggregation's last mutation.
        Mutation cascadeMutation = new Mutation(0L,
                newClass,
                0L,
                0L,
                Calendar.getInstance(TimeZone.getTimeZone("GMT")),
                lastMutation.isRetry(), null, null
        );
        // Cascading is switched off on the new mutation, and the last mutation is recorded as its
        // parent, tying the follow-up to the mutation that caused it.
        cascadeMutation.setCascade(false);
        cascadeMutation.setParentCascadeMutation(lastMutation);
        return cascadeMutation;
    }
}
