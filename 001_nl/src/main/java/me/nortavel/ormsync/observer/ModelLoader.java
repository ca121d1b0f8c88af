/*
 * Observes one SyncedModel and reloads it through QueryObserver, with loadData delegating to
 * loadModel. getUris watches the item uri of the current modelId, plus the uris of the included
 * relation tree when deep compare is on. Because loadModel can replace modelId with the id found
 * through the local id, it then unregisters and registers the observers again so the watched uri
 * follows the model.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.List;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormsync.model.SyncedModel;

public class ModelLoader<Q extends SyncedModel> extends QueryObserver<Q> {

    private static final String LOG_TAG = ModelLoader.class.getSimpleName();

    private final Class<Q> modelClass;
    /**
     * Changes after construction when a local-id lookup finds a model with a different server id.
     */
    private long modelId;
    private long localId;
    private String tag;

    @Override
    public Q loadData() {
        return loadModel();
    }

    public ModelLoader(Context context, InvalidateListener view, Class<Q> modelClass, long modelId, long localId) {
        super(context, view);
        this.modelClass = modelClass;
        this.modelId = modelId;
        this.localId = localId;
        tag = getClass().getSimpleName();
    }

    @Override
    protected HashMap<Uri, Boolean> getUris() {
        HashMap<Uri, Boolean> result = new HashMap<>();
        // Observes the item uri of the current modelId. loadModel may change modelId and then
        // re-registers.
        result.put(MetaTable.forClass(modelClass).getItemUri("" + modelId), false);
        if (isDeepCompare()) {
            collectUris(getTargetClass(), result, new TableNode(getTargetClass(), getQueryFilter()));
        }
        return result;
    }

    @Override
    protected Class<?> getTargetClass() {
        return modelClass;
    }

    public Q loadModel() {
        EntityLoader<Q> query = new EntityLoader<Q>(getContext(), modelClass).include(getQueryFilter());
        Q model = null;
        // localId takes precedence when both ids are positive. A local lookup that returns no rows
        // leaves model null and keeps the current modelId.
        if (localId > 0) {
            List<Q> list = query.where("local_id = ?", new Object[]{localId}).list();
            if (list.size() > 0) {
                model = list.get(0);
                // the local id resolved to another server id, so observe that one instead
                if (modelId != model.getId()) {
                    modelId = model.getId();
                    unregisterObservers();
                    registerObservers();
                }
            }
        } else if (modelId > 0) {
            // Used only when localId is zero or negative.
            model = query.findById(modelId);
        } else {
            Logger.log(tag, "no mId or mLocalId supplied for " + modelClass.getSimpleName());
        }

        // Runs even when model is null, for example when neither id is positive.
        onModelLoaded(model);
        return model;
    }

    public Q getModel() {
        return cachedData;
    }

    public long getModelId() {
        return modelId;
    }

    protected void onModelLoaded(Q model) {
        // hook for subclasses
        if (getQueryFilter().length() > 0) {
            if (model != null) {
                final TableNode tableNode = new TableNode(getTargetClass(), getQueryFilter());
                if (tableNode.getChildren().size() > 0) {

                }
            }
        }
    }
}
