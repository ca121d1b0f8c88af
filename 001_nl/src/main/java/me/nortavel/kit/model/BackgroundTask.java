package me.nortavel.kit.model;

/**
 * A task in one of two forms: doInBackground() with onPostExecute(Object), or runInBackground()
 * with onResult(Object). start(), launch() and execute() each run it once.
 */
public abstract class BackgroundTask extends AsyncModelTask {

	@Override
	public Object doInBackground() {
		return runInBackground();
	}

	public Object runInBackground() {
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		onResult(result);
	}

	protected void onResult(Object result) {
	}

	public void start() {
		execute();
	}

	public void launch() {
		execute();
	}
}
