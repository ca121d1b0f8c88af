package nl.selvoto.travelkit.model;

import java.util.List;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;

import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * A public transport line towards one destination, as it reaches the app inside a LineStop.
 */
@NotifyOnChange(table = "lines")
@SyncEndpoint
public class Line extends SyncModelBase {

    @Column(name = "line_number")
    @SerializedField(alias = "lineNumber")
    private String mLineNumber;

    @Column(name = "warning_title")
    @SerializedField
    private String mWarningTitle;

    @Column(name = "warning_description")
    @SerializedField
    private String mWarningDescription;

    /**
     * The operator of the line.
     */
    @Column(name = "company")
    @SerializedField(alias = "company")
    private String mCompany;

    @Column(name = "destination")
    @SerializedField(alias = "destination")
    private String mDestination;

    @Column(name = "destination_details")
    @SerializedField
    private String mDestinationDetails;

    /**
     * The line's code at the lookup service, which serves its vehicle positions and schedules.
     */
    @Column(name = "detours_id")
    @SerializedField(alias = "detoursId")
    private String mDetoursId;

    @Column(name = "mode_id")
    @SerializedField(alias = "mode")
    private Mode mMode;

    @Column
    @SerializedField
    private int mDirectionId;

    @Column
    @SerializedField
    private int mInternalLineNumber;

    @Column
    @SerializedField(alias = "passingTimes")
    private List<PassingTime> mPassingTimes;

    @Column
    private List<Disruption> mDisruptions;

    @Column
    private List<Disturbance> mDisturbances;

    protected Line() {
    }

    public String getLineNumber() {
        return mLineNumber;
    }

    public String getNumber() {
        return getLineNumber();
    }

    public String getDestination() {
        return mDestination;
    }

    public Mode getMode() {
        return mMode;
    }

    public String getCode() {
        return mDetoursId;
    }

    public String getOperatorCode() {
        return mCompany;
    }

    /**
     * The operator's own number of the line, which disruption codes and vehicle positions use.
     */
    public String getLinePlanningNumber() {
        return String.valueOf(mInternalLineNumber);
    }

    /**
     * The first disruption loaded with the line, or null when it has none.
     */
    public Disruption getFirstDisruption() {
        return mDisruptions == null || mDisruptions.isEmpty() ? null : mDisruptions.get(0);
    }
}
