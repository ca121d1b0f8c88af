/*
 * A MutationLoader whose current mutation is always the single mutation given at construction, as
 * built by createFavoriteLoader.
 */
package nl.selvoto.travelkit.planner;

import android.content.Context;

import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

final class StopMutationLoader extends MutationLoader {
	final Mutation mutation;
	
	StopMutationLoader(Context context, Mutation mutation) {
		super(context);
		this.mutation = mutation;
	}

	@Override
	protected Mutation getCurrentMutation() {
		return this.mutation;
	}
}
