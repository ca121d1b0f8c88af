/*
 * A list loader for the news screen whose loadData reads NewsItem rows through EntityLoader and
 * returns them as one list.
 */
package nl.selvoto.gbb.ui.activity;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.InvalidateListener;

import nl.selvoto.gbb.model.NewsItem;

/**
 * Loads the stored news items, newest first.
 */
class NewsLoader extends AbstractListLoader<NewsItem>
{
    final NewsActivity activity;

    NewsLoader(NewsActivity activity, Context context, InvalidateListener listener, Class<NewsItem> model)
    {
        super(context, listener, model);
        this.activity = activity;
    }

    @Override
    public List<NewsItem> loadData()
    {
        // No filter is set, so every stored item is listed; DESC puts the largest
        // created_timestamp first.
        return new EntityLoader<NewsItem>(getContext(), NewsItem.class).orderBy("created_timestamp DESC").list();
    }
}
