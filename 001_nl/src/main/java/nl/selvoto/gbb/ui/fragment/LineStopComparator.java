/*
 * Orders LineStop entries by their line's number and is used by StopLineStopsLoader to sort the
 * lines of one stop. compare hands off to compareStops, which first tries a numeric comparison and
 * falls back to a mixed ordering when either number does not parse.
 */
package nl.selvoto.gbb.ui.fragment;

import java.util.Comparator;

import nl.selvoto.travelkit.model.LineStop;

class LineStopComparator implements Comparator<LineStop>
{
    final StopLineStopsLoader owner;

    LineStopComparator(StopLineStopsLoader owner)
    {
        this.owner = owner;
    }

    @Override
    public int compare(LineStop lhs, LineStop rhs)
    {
        return compareStops(lhs, rhs);
    }

    /**
     * Numeric line numbers compare by value, so "2" precedes "10". Numeric line numbers precede
     * the others, which are compared as strings, where "10a" precedes "2a".
     */
    public int compareStops(LineStop lhs, LineStop rhs)
    {
        int retval = 0;

        try{
            Long lhsNumber = Long.valueOf(lhs.getLine().getNumber());
            Long rhsNumber = Long.valueOf(rhs.getLine().getNumber());
            retval = lhsNumber.compareTo(rhsNumber);
        }
        catch(NumberFormatException e){
            boolean lhsNumeric = isNumber(lhs.getLine().getNumber());
            boolean rhsNumeric = isNumber(rhs.getLine().getNumber());
            if (lhsNumeric != rhsNumeric) {
                retval = lhsNumeric ? -1 : 1;
            } else {
                retval = lhs.getLine().getNumber().compareTo(rhs.getLine().getNumber());
            }
        }



        return  retval;
    }

    /**
     * Accepts whatever Long.valueOf parses, including a leading minus, so "-3" counts as numeric;
     * digits beyond the long range do not.
     */
    private static boolean isNumber(String number)
    {
        try {
            Long.valueOf(number);
            return true;
        }
        catch (NumberFormatException e) {
            return false;
        }
    }
}
