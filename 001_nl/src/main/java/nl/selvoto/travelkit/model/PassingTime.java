/*
 * Records one time a line passes a stop, with a deviation flag, footnotes and legend, stored in
 * passing_time and read from the timetable path together with its stop and line. The handler comes
 * from TravelkitConfig's main repository, which receives this object too.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import java.util.Calendar;
import java.util.TimeZone;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * Time one Line passes a Stop
 */
@NotifyOnChange(table = "passing_time")
@SyncEndpoint(path = "timetable", itemRelations = "mStop,mLine")
public class PassingTime extends SyncModelBase {

    /**
     * Parses text with a weekday, day, month name, year, time and numeric zone offset.
     */
    @Column(name = "date")
    @SerializedField(alias = "date", dateFormat = "EEE, dd MMM yyyy HH:mm:ss Z")
    private Calendar mDate;

    @Column(name = "line_id")
    @SerializedField(alias = "line,lineId")
    private Line mLine;

    @Column(name = "stop_id")
    @SerializedField(alias = "stop,stopId")
    private Stop mStop;

    @Column
    @SerializedField(alias = "deviation")
    private boolean mDeviation;

    @Column
    @SerializedField(alias = "footnotes")
    private String mFootnotes;

    @Column(name = "legend")
    @SerializedField(alias = "legend")
    private String mLegend;

    protected PassingTime() {
    }

    public Calendar getDate() {
        return mDate;
    }

    public int getHour() {
        // Changes the zone of the stored Calendar itself, so later reads of mDate, including
        // getMinute, see Amsterdam time; e.g. 14:30 UTC in summer gives hour 16. A null mDate
        // throws NullPointerException here.
        mDate.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));
        return mDate.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        return mDate.get(Calendar.MINUTE);
    }

    public boolean isDeviation() {
        return mDeviation;
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return TravelkitConfig.getInstance().createMainRepository(this, context, mutationAggregation);
    }
}
