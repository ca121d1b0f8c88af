/*
 * Fetches news from a fixed remote feed as JSON and turns the response into article payloads with
 * NewsSync. Before parsing, it issues deletes on the stored news items and news images through the
 * provider client. It looks up the owning user once from the last mutation, caches it, and always
 * declines retries.
 */
package nl.selvoto.gbb.sync;

import org.apache.http.client.methods.HttpRequestBase;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ProviderClient;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.ServerRecord;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.gbb.feed.NewsSync;
import nl.selvoto.gbb.model.NewsItem;
import nl.selvoto.gbb.model.NewsItemImage;
import nl.selvoto.travelkit.model.User;

import org.json.JSONObject;

public class BrabantNewsSync extends BaseSyncHandler {

    private User user;

    public BrabantNewsSync(Context context, MutationAggregation mutationAggregation) {
        super(context, mutationAggregation);
    }

    @Override
    protected ServerRecord getUserRecord(MutationAggregation mutationAggregation) {
        // The user is looked up only on the first call and is then reused for every later
        // aggregation this handler receives.
        if (user == null) {
            EntityLoader<User> userNL = new EntityLoader<User>(getContext(), User.class);
            user = userNL.find(mutationAggregation.getLastMutation().getUserId());
        }
        return user;
    }

    @Override
    protected String getBaseUrl(MutationAggregation mutationAggregation) {
        return "http://dr.omroepbrabant.nl/v300";
    }

    @Override
    protected String getPrimaryUrl(MutationAggregation mutationAggregation) {
        // The request path is the aggregation entity's table name, appended to the base URL.
        return getBaseUrl(mutationAggregation) + mutationAggregation.getMetaEntity().getTableName();
    }

    @Override
    protected void addHeaders(MutationAggregation mutationAggregation, HttpRequestBase request) {
        request.addHeader("Accept", "application/json");
    }

    @Override
    protected List<JSONObject> buildPayloads(ProviderClient client, MutationAggregation mutationAggregation, JSONObject jsonObject) {
        // replace all stored news with the fetched articles
        new EntityLoader<NewsItem>(client, NewsItem.class).delete("", new Object[]{});
        new EntityLoader<NewsItemImage>(client, NewsItemImage.class).delete("", new Object[]{});
        return NewsSync.getArticles(jsonObject);
    }

    @Override
    public boolean shouldRetry(ServerRecord user, MutationAggregation mutationAggregation, String resultBody, int statusCode) {
        // Because this returns false for every status code, this handler never asks for a failed
        // fetch to be retried.
        return false;
    }
}
