/*
 * Ties one Line to one Stop and records whether the user starred that pairing; rows live in
 * line_stops and sync through the local repository handler that the shared TravelkitConfig
 * creates. Sorting compares the lines' numbers as integers through compareLineNumbers, while
 * equality looks only at the base fields and the starred flag.
 */
package nl.selvoto.travelkit.model;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.rest.BaseSyncHandler;

import nl.selvoto.travelkit.data.TravelkitConfig;
import nl.selvoto.travelkit.model.other.SyncModelBase;

/**
 * A specific Stop part of a Line.
 */
@NotifyOnChange(table = "line_stops")
@SyncEndpoint(path = "sugestlines", listRelations = "mLine(mMode,mPassingTimes),mStop")
public class LineStop extends SyncModelBase implements Comparable {

    @Column(name = "line_id")
    @SerializedField
    private Line mLine;

    @Column(name = "stop_id")
    @SerializedField
    private Stop mStop;

    @Column(name = "starred")
    @SerializedField
    private boolean mIsStarred;

    protected LineStop() {
    }

    /**
     * Returns corresponding {@link Line}.
     *
     * @return {@link Line}
     */
    public Line getLine() {
        return mLine;
    }

    /**
     * Returns corresponding {@link Stop}.
     *
     * @return {@link Stop}
     */
    public Stop getStop() {
        return mStop;
    }

    public boolean getStarred() {
        return mIsStarred;
    }

    public void setStarred(boolean starred) {
        mIsStarred = starred;
    }

    // logic

    @Override
    public int compareTo(Object o) {
        // Casts without a check, so comparing with anything other than a LineStop throws
        // ClassCastException.
        return compareLineNumbers((LineStop) o);
    }

    @Override
    public BaseSyncHandler createRequest(Context context, MutationAggregation mutationAggregation) {
        return TravelkitConfig.getInstance().createLocalRepository(context, mutationAggregation);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LineStop)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }

        // Line and stop are not compared; two objects equal in the base fields differ here only by
        // their starred flag.
        LineStop lineStop = (LineStop) o;

        if (mIsStarred != lineStop.mIsStarred) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes in the same flag that equals checks, so equal objects keep equal hashes.
        result = 31 * result + (mIsStarred ? 1 : 0);
        return result;
    }

    /**
     * Returns 0 when either line or number is null or either number is not a plain integer; e.g.
     * "12" against "7" parses to 12 > 7 and gives 1, while "N1" against "7" throws
     * NumberFormatException and stays 0.
     */
    public int compareLineNumbers(LineStop s) {
        int result = 0;
        if (getLine() != null && getLine().getLineNumber() != null &&
                s.getLine() != null && s.getLine().getLineNumber() != null) {
            try {
                int v1 = Integer.parseInt(getLine().getLineNumber());
                int v2 = Integer.parseInt(s.getLine().getLineNumber());
                if (v1 < v2) {
                    result = -1;
                } else if (v1 > v2) {
                    result = 1;
                }
            } catch (NumberFormatException ignore) {
            }
        }
        return result;
    }

    // Read and written under these names too; a favorite is a starred line stop
    public Stop getPoint() {
        return mStop;
    }

    public void setFavorite(Boolean favorite) {
        // Unboxes favorite, so passing null throws NullPointerException.
        mIsStarred = favorite;
    }
}
