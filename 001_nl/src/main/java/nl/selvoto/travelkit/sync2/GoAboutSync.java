/*
 * Loads the root link document of the GoAbout API and stores it, then chains a client-credentials
 * token request. `buildPayloads` copies the HAL link relations under short keys and returns the
 * response as the single payload. `cascadeMutations` adds one token mutation when a synced model
 * of the handled class is present, and `cascadeMutation` builds it from the config credentials.
 * `addHeaders` attaches the newest stored token. A 401 from the server deletes all tokens and asks
 * for the links again.
 */
package nl.selvoto.travelkit.sync2;

import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.HttpException;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.model.SyncedModel;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.User;
import nl.selvoto.travelkit.model.geo.GoAboutAccessToken;
import nl.selvoto.travelkit.planner.GoAboutAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goabout auth records
 */
public class GoAboutSync extends BaseSyncHandler {
 	
 	private static final String TAG = GoAboutSync.class.getSimpleName();
 	
 	public GoAboutSync(Context context, MutationAggregation aggregation) {
 		super(context, aggregation);
 	}
 	
 	@Override
	 protected ServerRecord getUserRecord(MutationAggregation aggregation) {
		// The placeholder User built from nulls is also what `cascadeMutation` reads its id from.
		return new User(null, null, null, null);
	 }
	
 	@Override
 	protected String getBaseUrl(MutationAggregation aggregation) {
 		return "https://api.goabout.com";
 	}

 	@Override
	 public boolean shouldRetry(ServerRecord record, MutationAggregation aggregation, String response, int status) {
		 return false;
	 }

 	@Override
 	protected void addHeaders(MutationAggregation aggregation, HttpRequestBase request) {
 		// Without a stored token, or with one whose access token is null, the request is sent
 		// without an Authorization header.
 		super.addHeaders(aggregation, request);
        request.setHeader("Accept", "application/json, application/hal+json");
 		GoAboutAccessToken token = getAccessToken();
 		if(token != null && token.getAccessToken() != null) {
 			request.setHeader("Authorization", "Bearer " + token.getAccessToken());
 		}
	 }
 	
 	private GoAboutAccessToken getAccessToken() {
 		EntityLoader<GoAboutAccessToken> tokenLoader = new EntityLoader<GoAboutAccessToken>(getContext(), GoAboutAccessToken.class);
 		// Sorting by _id descending and taking the first row picks the most recently inserted
 		// token.
 		return tokenLoader.orderBy("_id DESC").first();
	 }

 	@Override
 	protected List<JSONObject> buildPayloads(ProviderClient providerClient, MutationAggregation nextHandling, JSONObject response) {
 		List<JSONObject> rs = new ArrayList<JSONObject>();
 		try {
 			// A reply without "_links" throws, goes to the catch, and the response is still
 			// unnested and returned unchanged.
 			JSONObject links = response.getJSONObject("_links");
 			// Each copy adds a short alias next to the full relation URI; for example, the
 			// ".../plan" entry is also stored as "plan". Absent relations are skipped.
 			copyLink(links, "http://rels.goabout.com/oauth2-authorize", "authorization");
 			copyLink(links, "http://rels.goabout.com/oauth2-token", "token");
 			copyLink(links, "http://rels.goabout.com/current-location", "current_location");
 			copyLink(links, "http://rels.goabout.com/feedback", "feedback");
 			copyLink(links, "http://rels.goabout.com/password-reset", "password_reset");
 			copyLink(links, "http://rels.goabout.com/geocoder", "geocoder");
 			copyLink(links, "http://rels.goabout.com/geodecoder", "geodecoder");
 			copyLink(links, "http://rels.goabout.com/registration", "registration");
 			copyLink(links, "http://rels.goabout.com/plan", "plan");
 			// Unlike copyLink, these two calls throw when the relation is absent. That skips the
 			// put at 392, but aliases already added remain, because `links` is the object held
 			// inside the response.
 			links.put("authorization", links.getJSONObject("http://rels.goabout.com/oauth2-authorize"));
 			links.put("token", links.getJSONObject("http://rels.goabout.com/oauth2-token"));
 			response.put("_links", links);
		 } catch (JSONException e) {
			 e.printStackTrace();
			 Logger.error(new Object[]{e.toString()});
 		}
 		// Exactly one payload is returned: the whole (possibly edited) response after the base
 		// class unnests its fields.
 		unnestFields(response, nextHandling.getMetaEntity());
 		rs.add(response);
 		return rs;
	 }

	private void copyLink(JSONObject response, String source, String target) throws JSONException {
		if(response.has(source)) {
			// The alias points to the same JSONObject as the source key, not a copy.
			response.put(target, response.getJSONObject(source));
		}
	}

    @Override
	protected List<Mutation> cascadeMutations(MutationAggregation aggregation, ProviderClient providerClient, List<SyncedModel> models) {
		// The ProviderClient is not passed on; the overload below is called with no unhandled
		// entities.
		return cascadeMutations(aggregation, models, (List)null);
	}

	@Override
	protected List<Mutation> cascadeMutations(MutationAggregation aggregation, List<SyncedModel> models, List<TableNode> unhandledEntities) {
		Class handledItemClass = aggregation.getEntityClass();
        List<Mutation> tokenMutations = new ArrayList<Mutation>();
		// Only the first model whose class equals the aggregation's entity class triggers a
		// cascade. The loop then breaks, so at most one token mutation is returned, and none if no
		// model matches.
		for(SyncedModel model : models) {
			if(model.getClass() == handledItemClass) {
                tokenMutations.add(cascadeMutation(aggregation, GoAboutAccessToken.class));
                Logger.debug(TAG, "Cascading to " + GoAboutAccessToken.class.getSimpleName());
                break;
            }
		}
		return tokenMutations;
	}

    @Override
    protected Mutation cascadeMutation(MutationAggregation aggregation, Class entityClass) {
        // The new mutation copies the retry flag from the aggregation's last mutation and names it
        // as its cascade parent.
        Mutation base = aggregation.getLastMutation();
        JSONObject model = new JSONObject();
        try {
            model.put("grant_type", "client_credentials");
            model.put("client_id", TravelkitConfig.getInstance().getGoAboutClientId());
            model.put("client_secret", TravelkitConfig.getInstance().getGoAboutClientSecret());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // Both ids are 0, and the timestamp is the current time in GMT; the body is the
        // client-credentials grant with the id and secret from the config.
        Mutation tokenMutation = new Mutation(getUserRecord(aggregation).getId(), entityClass, 0L, 0L, Calendar.getInstance(TimeZone.getTimeZone("GMT")), base.isRetry(), model, null);
        tokenMutation.setCascade(true);
        tokenMutation.setParentCascadeMutation(base);
        return tokenMutation;
    }

    @Override
    protected void onServerError(HttpException error) {
        // Unauthorized: drop the stored tokens and request the links again
        if(resultCode == 401) {
            new EntityLoader<GoAboutAccessToken>(getContext(), GoAboutAccessToken.class).deleteAll();
            GoAboutAuth.requestLinks(getContext());
        }

        super.onServerError(error);
    }


}
