package nl.selvoto.travelkit;

/** The menu ids of Menu2, under the name some screens use. */
public final class MenuIds extends Menu2 {
}
