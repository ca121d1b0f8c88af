package me.nortavel.kit.model;

import android.os.AsyncTask;

/**
 * Runs doInBackground() off the UI thread; its result goes to onPostExecute(Object) on the UI
 * thread. Started with execute().
 */
public abstract class AsyncModelTask extends AsyncTask<Void, Void, Object> {

	@Override
	protected final Object doInBackground(Void... params) {
		return doInBackground();
	}

	public abstract Object doInBackground();
}
