/*
 * Loader that supplies the fragment's stopsMutation as the current mutation for the MutationLoader
 * base.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.content.Context;

import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class MapMutationLoader extends MutationLoader {

    final MMMapFragment fragment;

    MapMutationLoader(MMMapFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    protected Mutation getCurrentMutation() {
        // The field is read on every call, so a mutation the fragment assigns later is picked up
        // without recreating the loader.
        return fragment.stopsMutation;
    }
}
