/*
 * Declares an empty final class with no members.
 */
package nl.selvoto.travelkit;

public final class EmptyHolder
{
}
