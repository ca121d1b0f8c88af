/*
 * A mutation loader for the trip detail screen that reports as current the mutation stored under
 * the id given at construction. It reads that mutation from the database on each call.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class StoredMutationLoader extends MutationLoader {
    final TripDetailActivity activity;
    final long mutationId;

    StoredMutationLoader(TripDetailActivity tripDetailActivity, Context context, long mutationId) {
        super(context);
        this.activity = tripDetailActivity;
        this.mutationId = mutationId;
    }

    @Override
    protected Mutation getCurrentMutation() {
        return (Mutation) new EntityLoader(this.activity, Mutation.class).findById(Long.valueOf(this.mutationId));
    }
}
