/*
 * Loads a MutationGroup for the mutation returned by getCurrentMutation, fetched with its
 * grand-children cascade mutations included. It reloads whenever anything under the Mutation
 * content uri changes.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.loader.ItemLoader;
import me.nortavel.ormprovider.loader.LoaderResult;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.Mutation;

/**
 * loads the current mutation together with its cascaded mutations as a MutationGroup
 */
public abstract class MutationLoader extends ItemLoader {

    @Override
    public LoaderResult loadData() {

        EntityLoader<Mutation> query = new EntityLoader<>(getContext(), Mutation.class).include("mGrandChildrenCascadeMutations");
        // Without a current mutation it queries id 0. Whatever findById returns is passed on
        // unchanged, and a null result gives an empty group with progress 0.
        long id = getCurrentMutation() != null ? getCurrentMutation().getId() : 0;
        Mutation model = query.findById(id);
        MutationGroup data = new MutationGroup(model);
        return new LoaderResult(data);
    }

    public MutationLoader(Context context) {
        super(context, Mutation.class, null);
        addObservedUri(MetaTable.forClass(Mutation.class).getContentUri());
    }

    protected abstract Mutation getCurrentMutation();

    @Override
    public Object loadInBackground() {
        return loadData();
    }
}
