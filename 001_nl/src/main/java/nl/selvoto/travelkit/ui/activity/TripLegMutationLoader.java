/*
 * A mutation loader whose current mutation is whatever the leg detail activity last stored in its
 * mutation field, so each requestRoute call changes what it tracks.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class TripLegMutationLoader extends MutationLoader {
    final TripLegDetailActivity activity;

    TripLegMutationLoader(TripLegDetailActivity tripLegDetailActivity, Context context) {
        super(context);
        this.activity = tripLegDetailActivity;
    }

    @Override
    protected Mutation getCurrentMutation() {
        return this.activity.mutation;
    }
}
