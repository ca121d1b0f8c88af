/*
 * Gives the MutationLoader superclass the mutation to watch, looked up by the fixed id passed at
 * construction. Each getCurrentMutation call queries again through a new EntityLoader.
 * TripModalityChooseActivity uses it as loader 1.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class TripModalityMutationLoader extends MutationLoader {
    final TripModalityChooseActivity activity;
    final long mutationId;

    TripModalityMutationLoader(TripModalityChooseActivity activity, Context context, long mutationId) {
        super(context);

        this.activity = activity;
        this.mutationId = mutationId;
    }

    @Override
    protected Mutation getCurrentMutation() {
        EntityLoader<Mutation> mutationLoader = new EntityLoader(activity.getApplicationContext(), Mutation.class);
        return mutationLoader.findById(mutationId);
    }
}
