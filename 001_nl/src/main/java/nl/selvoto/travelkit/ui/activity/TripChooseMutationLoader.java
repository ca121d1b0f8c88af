/*
 * Mutation loader for the trip-choose activity. Every getCurrentMutation call reads the Mutation
 * afresh from the database by id, so it reflects the row's latest stored state.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class TripChooseMutationLoader extends MutationLoader {

    final TripChooseActivity activity;
    final long mutationId;

    TripChooseMutationLoader(TripChooseActivity tripChooseActivity, Context context, long mutationId) {
        super(context);
        activity = tripChooseActivity;
        this.mutationId = mutationId;
    }

    @Override
    protected Mutation getCurrentMutation() {
        return new EntityLoader<Mutation>(activity, Mutation.class).findById(mutationId);
    }

}
