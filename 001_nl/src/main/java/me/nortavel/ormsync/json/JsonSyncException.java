package me.nortavel.ormsync.json;

import org.json.JSONException;

/**
 * JSON of a synced class that could not be read or written during a sync step.
 */
public class JsonSyncException extends RuntimeException {
	public JsonSyncException(Class<?> entityClass, String action, JSONException cause) {
		super("Could not " + action + " (" + entityClass.getName() + ")", cause);
	}

	public JsonSyncException(long mutationId, String action, JSONException cause) {
		super("Could not " + action + " (mutation " + mutationId + ")", cause);
	}
}
