/*
 * Checked exception built from a cause or a message; getCauseException returns null for
 * message-only ones.
 */
package me.nortavel.ormsync.exception;

public class SyncException extends Exception {
    public SyncException(Exception e) {
        super(e);
    }
    public SyncException(String s) {
        super(s);
    }

	public Exception getCauseException() {
		return (Exception) getCause();
	}
}
