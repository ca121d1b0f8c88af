/*
 * Base observer for a list of one SyncedModel class. It watches that class's content uri,
 * registered with the flag true, and createQuery builds an EntityLoader for the class that
 * includes the relations named by getQueryFilter without running it. getModels returns the list
 * that QueryObserver cached from the last load.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.SyncedModel;

public abstract class AbstractListLoader<Q extends SyncedModel> extends QueryObserver<List<Q>> {
    private final Class<Q> modelClass;

    public AbstractListLoader(final Context context, InvalidateListener view, Class<Q> modelClass) {
        super(context, view);
        this.modelClass = modelClass;
    }

    @Override
    protected HashMap<Uri, Boolean> getUris() {
        HashMap<Uri, Boolean> result = new HashMap<>();
        result.put(MetaTable.forClass(modelClass).getContentUri(), true);
        return result;
    }

    protected EntityLoader<Q> createQuery() {
        return new EntityLoader<>(getContext(), modelClass).include(getQueryFilter());
    }

    public List<Q> getModels() {
        return cachedData;
    }

    @Override
    protected Class<?> getTargetClass() {
        return modelClass;
    }

}
