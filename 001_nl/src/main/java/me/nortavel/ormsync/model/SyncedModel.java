/*
 * Abstract base for persisted entities that carry a primary id, a local id, a flag telling whether
 * the id is synchronized, and a deletion time, each mapped to a column by annotations. Subclasses
 * supply createRequest, which builds the sync handler for the entity. Equality and hashing are
 * defined over the deletion time, id and sync flag.
 */
package me.nortavel.ormsync.model;

import android.content.Context;
import android.provider.BaseColumns;

import java.util.Calendar;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.model.Persistable;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.rest.BaseSyncHandler;

public abstract class SyncedModel implements Persistable {

    @Column(name = BaseColumns._ID, primaryKey = true)
    @SerializedField(alias = "id")
    private long mId;

    @Column(name = "synchronized_id")
    private boolean mSynchronizedId;

    @Column(name = "local_id")
    private long mLocalId;

    @Column(name = "deleted_at")
    private Calendar mDeletedAt;

    /**
     * Holds the Java field name of the id, not its column name.
     */
    public static final Object ID_FIELD_NAME = "mId";

    @Override
    public long getId() {
        return mId;
    }

    public boolean isSynchronizedId() {
        return mSynchronizedId;
    }

    public void setSynchronizedId(boolean _synchronizedId) {
        mSynchronizedId = _synchronizedId;
    }

    public void setId(long _id) {
        mId = _id;
    }

    public long getLocalId() {
        return mLocalId;
    }

    public void setLocalId(long _localId) {
        mLocalId = _localId;
    }

    public String toString() {
        return getClass().getSimpleName() + " mId: " + getId() + " mLocalId: " + getLocalId();
    }

    /**
     * Each concrete entity builds its own BaseSyncHandler from the context and the aggregated
     * mutations.
     */
    public abstract BaseSyncHandler createRequest(Context _context, MutationAggregation _params);

    /**
     * Combines mDeletedAt, mId and mSynchronizedId to match equals, while mLocalId plays no part,
     * so objects differing only in local id hash alike; the long id is folded by XORing its high
     * and low 32 bits.
     */
    public int hashCode() {
        int prime = 31;
        int result = 1;
        result = prime * result + ((mDeletedAt == null) ? 0 : mDeletedAt.hashCode());
        result = prime * result + (int) (mId ^ (mId >>> 32));
        result = prime * result + (mSynchronizedId ? 1231 : 1237);
        return result;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The runtime classes must match exactly, so a subclass instance never equals an instance
        // of its parent type.
        if (getClass() != obj.getClass())
            return false;
        SyncedModel other = (SyncedModel) obj;
        if (mDeletedAt == null) {
            if (other.mDeletedAt != null)
                return false;
        } else if (!mDeletedAt.equals(other.mDeletedAt))
            return false;
        if (mId != other.mId)
            return false;
        if (mSynchronizedId != other.mSynchronizedId)
            return false;
        return true;
    }
}
