package nl.selvoto.travelkit;

/** The menu ids of MenuResIds, under the name some screens use. */
public final class MenuIds extends MenuResIds {
}
