/*
 * Builds the query before calling the ItemLoader constructor, using a static helper because
 * nothing can run before super. The loader tag serves both as the include filter and as the
 * loader's tag. The observed uri is set to the model's item uri only for server-id lookups; for
 * local-id lookups it is left unchanged here.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.ResultQuery;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.SyncedModel;

/**
 * Loads one model by local id when clientId is positive, otherwise by server _id, with the relations
 * named by the loader tag.
 */
public class SingleModelLoader<Model extends SyncedModel> extends ItemLoader<Model> {

    public SingleModelLoader(final Context context, Class<Model> modelClass, long modelId, long clientId, String
            loaderTag) {
        super(context, modelClass, buildQuery(context, modelClass, modelId, clientId, loaderTag), loaderTag);
        // A clientId of zero or less means the model is looked up by server id, so its item uri is
        // known before loading.
        if (clientId <= 0) {
            uri = MetaTable.forClass(modelClass).getItemUri("" + modelId);
        }
    }

    private static <Model extends SyncedModel> ResultQuery<Model> buildQuery(Context context, Class<Model> modelClass,
                                                                             long modelId, long clientId, String loaderTag) {
        ResultQuery<Model> query;
        if (clientId > 0) {
            query = new EntityLoader<Model>(context, modelClass).include(loaderTag).where("local_id = ?", clientId);
        } else {
            query = new EntityLoader<Model>(context, modelClass).include(loaderTag).where("_id = ?", modelId);
        }
        return query;
    }
}
