/*
 * A list loader for the news detail screen whose loadData asks EntityLoader for FileRequest rows,
 * filtered by the class name of the object each download belongs to.
 */
package nl.selvoto.gbb.ui.activity;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.observer.AbstractListLoader;
import me.nortavel.ormsync.observer.InvalidateListener;

import nl.selvoto.gbb.model.NewsItemImage;

/**
 * Loads the downloads of news images, so the detail screen updates as they finish.
 */
class FileRequestLoader extends AbstractListLoader<FileRequest>
{
    final NewsDetailActivity activity;

    FileRequestLoader(NewsDetailActivity activity, Context context, InvalidateListener listener, Class<FileRequest> model)
    {
        super(context, listener, model);
        this.activity = activity;
    }

    @Override
    public List<FileRequest> loadData()
    {
        // getName gives the fully qualified name, so only rows whose o_object_class_name equals
        // nl.selvoto.gbb.model.NewsItemImage are listed.
        return new EntityLoader<FileRequest>(getContext(), FileRequest.class).where("o_object_class_name = ?", NewsItemImage.class.getName()).list();
    }
}
