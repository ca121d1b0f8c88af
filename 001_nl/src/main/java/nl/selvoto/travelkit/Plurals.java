/*
 * Holds two ints with type byte 0x0E, consecutive entries 0 and 1.
 */
package nl.selvoto.travelkit;

public final class Plurals {
    public static int amount_hours_minutes = 2131623936;
    public static int amount_minutes = 2131623937;
}
