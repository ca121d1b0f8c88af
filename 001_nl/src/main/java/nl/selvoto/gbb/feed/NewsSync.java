/*
 * Reads news articles out of a feed response and queues downloads of the large images of one news
 * item. getArticles unwraps the articles array into a list. syncNewsImages walks the item's images
 * in order. For each image it stores a file request and a mutation carrying that request as JSON,
 * enqueues the mutation and starts a sync. The returned queue holds one mutation per image, or
 * none when there is no item or no image list.
 */
package nl.selvoto.gbb.feed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.json.JsonMapper;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.InvalidateListener;
import me.nortavel.ormsync.observer.MutationQueue;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.gbb.model.NewsItem;
import nl.selvoto.gbb.model.NewsItemImage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsSync
{
    /**
     * Expects the shape {"news":{"articles":[...]}}; a missing key or a non-object entry throws a
     * RuntimeException with no cause attached.
     */
    public static List<JSONObject> getArticles(JSONObject data)
    {
        List<JSONObject> articles = new ArrayList<JSONObject>();
        try
        {
            JSONArray articlesArray = data.getJSONObject("news").getJSONArray("articles");
            for (int i = 0; i < articlesArray.length(); i++)
            {
                articles.add(articlesArray.getJSONObject(i));
            }
        } catch (JSONException e)
        {
            throw new RuntimeException();
        }
        return articles;
    }

    public static MutationQueue syncNewsImages(InvalidateListener invalidateListener, Context context, NewsItem item)
    {
        MutationQueue mutationQueue = new MutationQueue(context, invalidateListener);

        // Returns the still-empty queue, so callers can treat "nothing to download" like a
        // finished batch.
        if (item == null || item.getNewsItemImages() == null)
            return mutationQueue;
        for (int i = 0; i < item.getNewsItemImages().size(); i++)
        {
            final EntityLoader<FileRequest> fileRequestLoader = new EntityLoader<FileRequest>(context, FileRequest.class);
            // Ties the download of the large image URL to its owner through the image's runtime
            // class name, server id and local id.
            FileRequest fileRequest = new FileRequest(item.getNewsItemImages().get(i).getLargeImageUrl(), null, null, item.getNewsItemImages().get(i).getClass().getName(), item.getNewsItemImages().get(i).getId(), item.getNewsItemImages().get(i).getLocalId(), null);
            fileRequestLoader.addObject(fileRequest);
            JSONObject json = new JsonMapper<>(FileRequest.class, "", null).toJsonObject(fileRequest);


            EntityLoader<Mutation> loader = new EntityLoader<Mutation>(context, Mutation.class);
            // The request JSON travels as the mutation's payload; zero ids mark a new record
            // rather than an existing one.
            Mutation mutation = new Mutation(0, FileRequest.class, 0, 0, Calendar.getInstance(), false, json, null);
            // The parent cascade mutation points at the image row, so the result of the download
            // is linked back to that NewsItemImage.
            Mutation parentMutation = new Mutation(0, NewsItemImage.class, item.getNewsItemImages().get(i).getId(), item.getNewsItemImages().get(i).getLocalId(), Calendar.getInstance(), false, null, null);
            mutation.setParentCascadeMutation(parentMutation);
            loader.addObject(mutation);
            mutationQueue.enqueue(mutation);
            // A sync start is requested once per image, not once for the whole batch.
            SyncManager.startSync(context);
        }

        return mutationQueue;

    }
}
