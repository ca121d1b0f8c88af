package me.nortavel.kit.model;

/**
 * A task whose background work is perform().
 */
public abstract class ModelTask extends AsyncModelTask {

	@Override
	public Object doInBackground() {
		return perform();
	}

	public abstract Object perform();
}
