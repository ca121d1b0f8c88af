/*
 * Plain holder for a single LineStop in a public, mutable field.
 */
package nl.selvoto.travelkit.ui.fragment;

import nl.selvoto.travelkit.model.LineStop;

public class LineStopHolder {

	public LineStop stop;
}
