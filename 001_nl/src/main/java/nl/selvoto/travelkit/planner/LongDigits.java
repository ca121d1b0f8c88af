package nl.selvoto.travelkit.planner;

/**
 * Writes a long as its decimal digits, e.g. for a code derived from an id.
 */
public class LongDigits {

    public static String digitsOf(long value) {
        return Long.toString(value);
    }
}
