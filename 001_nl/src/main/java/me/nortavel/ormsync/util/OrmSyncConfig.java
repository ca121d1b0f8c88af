/*
 * Abstract model registry for the sync layer. It adds FileRequest and Mutation to the model
 * classes the base registry reports. During initialize it loads sync metadata for all registered
 * classes and then publishes itself as the static instance. The polling switches are static and
 * return false.
 */
package me.nortavel.ormsync.util;

import android.content.Context;

import java.util.List;

import me.nortavel.ormprovider.util.ModelRegistry;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.model.FileRequest;
import me.nortavel.ormsync.model.Mutation;

public abstract class OrmSyncConfig extends ModelRegistry {

    public OrmSyncConfig(Context _context, String _authority) {
        super(_context, _authority);
    }

    @Override
    public void initialize() {
        super.initialize();
        MetaEntity.loadAll(getModelClasses());
        // Runs last, so the static instance is set only after the base initialization and the
        // metadata load have finished.
        setInstance(this);
    }

    @Override
    public List<Class<?>> createModelClasses() {
        // Extends the base list in place, so the sync tables are registered alongside the
        // application's own models.
        List<Class<?>> classes = super.createModelClasses();
        classes.add(FileRequest.class);
        classes.add(Mutation.class);
        return classes;
    }

    private static OrmSyncConfig sInstance;

    public static void setInstance(OrmSyncConfig _instance) {
        sInstance = _instance;
    }

    /**
     * No config of this code base turns polling on, so pending records are polled every 30 s.
     */
    public static boolean isSlowPollingEnabled() {
        return false;
    }

    public static boolean isFastPollingEnabled() {
        return false;
    }
}
