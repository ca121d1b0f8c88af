package nl.selvoto.travelkit;

/** The style ids of ResourceIds, under the name some screens use. */
public final class StyleIds extends ResourceIds {
}
