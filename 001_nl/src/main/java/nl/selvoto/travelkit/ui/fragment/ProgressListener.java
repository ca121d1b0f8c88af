/*
 * Callback that shows or hides a progress indicator when asked.
 */
package nl.selvoto.travelkit.ui.fragment;

public interface ProgressListener {
	void setProgressVisible(boolean progressVisible);
}
