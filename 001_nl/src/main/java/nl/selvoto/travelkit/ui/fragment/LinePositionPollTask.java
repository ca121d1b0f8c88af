/*
 * Background loop that keeps the line positions of the fragment's selected stop syncing: each pass
 * builds a new line-position mutation, starts a sync and then sleeps.
 */
package nl.selvoto.travelkit.ui.fragment;

import me.nortavel.kit.model.BackgroundTask;
import me.nortavel.ormsync.util.SyncManager;

import nl.selvoto.travelkit.planner.FavoriteHelper;

class LinePositionPollTask
		extends BackgroundTask {

	final LinePositionRefreshRunnable runnable;

	LinePositionPollTask(LinePositionRefreshRunnable runnable) {
		this.runnable = runnable;
	}

	/** Syncs the line positions every five seconds while the fragment is resumed. */
	@Override
	public Object doInBackground() {
		Boolean bool = Boolean.valueOf(true);
		while (bool.booleanValue()) {
			// The resumed flag is checked once per pass, so the loop ends on the first check after
			// the fragment stops being resumed.
			if (runnable.fragment.resumed) {
				try {
					// The previous mutation is passed in and the result is stored back, so
					// LinePositionMutationProvider sees the newest one.
					runnable.fragment.syncMutation = FavoriteHelper.createLinePositionMutation(runnable.fragment.getActivity(), runnable.fragment.selectedStop, runnable.fragment.syncMutation);
					SyncManager.startSync(runnable.fragment.getActivity());
					Thread.sleep(5000L);
				} catch (InterruptedException ex) {
					// An interrupt is only printed, and the loop goes on.
					ex.printStackTrace(); 
				}

			}
			else bool = Boolean.valueOf(false);
		}
		return null;
	}
}
