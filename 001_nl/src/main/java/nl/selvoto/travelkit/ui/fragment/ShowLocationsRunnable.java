/*
 * Posted by LocationLoadTask 100 ms after it updates the locations; it redraws that task's map
 * fragment.
 */
package nl.selvoto.travelkit.ui.fragment;

class ShowLocationsRunnable implements Runnable {
	final LocationLoadTask task;

	ShowLocationsRunnable(LocationLoadTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.fragment.invalidateView();
	}
}
