/*
 * A MutationLoader that reports the login activity's mutation, reaching it through the
 * OAuthRedirectClient that created it. That client assigns the mutation before it builds this
 * loader.
 */
package nl.selvoto.travelkit.ui.activity;

import android.content.Context;

import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.observer.MutationLoader;

class GoAboutSyncTask extends MutationLoader {
    final OAuthRedirectClient owner;

    GoAboutSyncTask(OAuthRedirectClient owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    protected Mutation getCurrentMutation() {
        return this.owner.activity.mutation;
    }
}
