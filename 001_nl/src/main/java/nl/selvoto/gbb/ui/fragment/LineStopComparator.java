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
     * Numeric line numbers compare by value, so "2" precedes "10". If either one is not a number,
     * both are compared as strings, where "10" precedes "2".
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
            retval = lhs.getLine().getNumber().compareTo(rhs.getLine().getNumber());
        }



        return  retval;
    }
}
