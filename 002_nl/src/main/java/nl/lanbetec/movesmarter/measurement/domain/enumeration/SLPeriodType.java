package nl.lanbetec.movesmarter.measurement.domain.enumeration;

import java.util.Calendar;

/**
 * The calendar periods that period statistics cover. The name is the period of a
 * PeriodStatistic.
 */
public enum SLPeriodType {

    DAY(Calendar.DAY_OF_MONTH),
    WEEK(Calendar.WEEK_OF_YEAR),
    MONTH(Calendar.MONTH),
    YEAR(Calendar.YEAR);

    private int calendarField;

    private SLPeriodType(int calendarField) {
        this.calendarField = calendarField;
    }

    /**
     * The start, in ms, of the period that holds the time, moved by the given number of periods.
     */
    public long getStart(long time, int periods) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (this == WEEK) {
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        } else if (this == MONTH) {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
        } else if (this == YEAR) {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.add(calendarField, periods);
        return calendar.getTimeInMillis();
    }
}
