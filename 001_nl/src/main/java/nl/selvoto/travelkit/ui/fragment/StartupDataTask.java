/*
 * Loads the green data through GreenStopLoader on a background thread, then starts loader 1 with
 * the map fragment as its callbacks. The loader is started only while the fragment still has its
 * activity.
 */
package nl.selvoto.travelkit.ui.fragment;

import me.nortavel.kit.model.BackgroundTask;

import nl.selvoto.travelkit.planner.GreenStopLoader;

class StartupDataTask
		extends BackgroundTask {

	final GreenStopMapFragment fragment;

	StartupDataTask(GreenStopMapFragment greenStopMapFragment) {
		this.fragment = greenStopMapFragment;
	}

	@Override
	protected void onPostExecute(Object result) {
		if (this.fragment.getModelActivity() != null)
			this.fragment.getModelActivity().getSupportLoaderManager().initLoader(1, null, this.fragment);
	}

	@Override
	public Object doInBackground() {
		GreenStopLoader.loadGreenData(this.fragment.getModelActivity().getApplicationContext());
		return null;
	}
}
