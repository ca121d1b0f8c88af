package nl.selvoto.travelkit.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.util.SyncBundles;

/**
 * Loads the mutation in the background, then starts loader 2 for its planner request.
 */
class MutationLoadTask extends AsyncTask<Void, Void, Mutation> {
    final TripModalityChooseActivity activity;

    MutationLoadTask(TripModalityChooseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected Mutation doInBackground(Void... voids) {
        Mutation loadedMutation = null;

        // load mutation ...
        long mutationId = activity.getIntent().getLongExtra("nl.selvoto.veolia.MUTATION_ID", 0);
        // Uses id 0 when the extra is missing.
        loadedMutation = new EntityLoader<Mutation>(activity, Mutation.class).findById(mutationId);

        // return mutation ...
        return loadedMutation;
    }

    @Override
    protected void onPostExecute(Mutation result) {
        super.onPostExecute(result);

        // load planner requests for given mutation ...
        if (result == null) {
            return;
        }
        Bundle args = SyncBundles.createIdAndLocalIdBundle(result.getOObjectId(), result.getLocalOObjectId());
        // Nothing is loaded when no mutation was found. The mutation's object ids
        // identify the PlannerRequest that loader 2 loads.
        activity.getSupportLoaderManager().initLoader(2, args, activity);
    }

}
