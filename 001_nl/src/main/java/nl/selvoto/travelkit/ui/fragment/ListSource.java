/*
 * Kinds of list source, each with a fixed integer code stored in fragment arguments.
 */
package nl.selvoto.travelkit.ui.fragment;

public enum ListSource {
	NULL(0), FAVS(1), NEARBY(2), STOP(3), CLUSTER(4);

	private int code;

	private ListSource(int c) {
		code = c;
	}

	public int getCode() {
		return code;
	}
}
