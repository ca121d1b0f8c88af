/*
 * Runnable that starts a LinePositionPollTask when the fragment's activeFlag is clear; the flag is
 * set before execute and cleared as soon as execute returns.
 */
package nl.selvoto.travelkit.ui.fragment;

class LinePositionRefreshRunnable
		implements Runnable {

	final LinePositionShowFragment fragment;

	LinePositionRefreshRunnable(LinePositionShowFragment linePositionShowFragment) {
		this.fragment = linePositionShowFragment;
	}

	@Override
	public void run() {
		if (!this.fragment.activeFlag) {
			this.fragment.activeFlag = true;
			new LinePositionPollTask(this).execute();
			this.fragment.activeFlag = false;
		}
	}
}
