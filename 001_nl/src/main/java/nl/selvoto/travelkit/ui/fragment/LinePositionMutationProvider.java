/*
 * MutationLoader for the line-position screen; it reports the fragment's syncMutation, which
 * LinePositionPollTask replaces on each poll, as the current mutation.
 */
package nl.selvoto.travelkit.ui.fragment;

import android.content.Context;

import me.nortavel.ormsync.observer.MutationLoader;
import me.nortavel.ormsync.model.Mutation;

class LinePositionMutationProvider
		extends MutationLoader {

	final LinePositionShowFragment fragment;
	LinePositionMutationProvider(LinePositionShowFragment fragment, Context context) {
		super(context);
		this.fragment = fragment; }

	@Override
	protected Mutation getCurrentMutation() {
		return this.fragment.syncMutation;
	}
}
