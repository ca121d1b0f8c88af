/*
 * Models one pending change to a synced object, stored as a row of the "client_mutations" table.
 * It holds JSON snapshots of the object before and after the change, which object and class it
 * targets, a request-kind integer, scheduling and retry data, the outcome of attempts, and links
 * to the parent and root mutation of a cascade. A typical flow is to build it from an object,
 * which snapshots the old values, then call recordNewValues, which snapshots the new values and
 * derives mHttpMethod. replaceIdInValues can later rewrite the id inside both snapshots. Setters
 * record tries, the end time and state, and errors; toString and getErrorMessage render that
 * state.
 */
package me.nortavel.ormsync.model;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.model.Persistable;
import me.nortavel.ormsync.StringIds;
import me.nortavel.ormsync.json.JsonMapper;
import me.nortavel.ormsync.meta.MetaEntity;

import org.json.JSONException;
import org.json.JSONObject;

@NotifyOnChange(table = "client_mutations")
public class Mutation implements Persistable, SyncRecordInfo {

    /**
     * Parent link of a cascade; it shares the relation name "parent" with the child list below.
     */
    @Column( name = "parent_cascade_mutation_id", relation = "parent")
    private Mutation mParentCascadeMutation;
    @Column( relation = "parent")
    private List<Mutation> mChildrenCascadeMutations;
    /**
     * Root of the cascade chain. Both parent setters copy the parent's own grand parent, or use
     * the parent itself when it has none, so every mutation in a chain points at the same root.
     */
    @Column( name = "grand_parent_cascade_mutation_id", relation = "grand_parent")
    private Mutation mGrandParentCascadeMutation;
    @Column( relation = "grand_parent")
    private List<Mutation> mGrandChildrenCascadeMutations;
    @Column( name = "busy_from")
    private Calendar mBusyFrom;
    @Column( name = "last_tried_at")
    private Calendar mLastTriedAt;
    /**
     * A non-null value is what isEnded tests, and MutationAggregation only loads rows whose
     * ended_at is null.
     */
    @Column( name = "ended_at")
    private Calendar mEndedAt;
    /**
     * getEndStateName gives log names for 0 to 4; any other value prints as "no valid state".
     */
    @Column( name = "endstate")
    private int mEndState;
    @Column( name = "tries")
    private int mTries;
    @Column( name = "error")
    private String mError;
    /**
     * getErrorMessage treats 2 specially, and getErrorTypeName gives log names for 0 to 5.
     */
    @Column( name = "error_type")
    private int mErrorType;
    @Column( name = "error_source")
    private String mErrorHtmlSource;
    @Column( name = "error_code")
    private int mErrorHtmlCode;
    /**
     * trimBatch stops a batch where this flag changes from the first loaded mutation's value.
     */
    @Column( name = "retry")
    private boolean mRetry;
    /**
     * MutationAggregation only picks mutations whose execute_after is not later than the current
     * GMT time.
     */
    @Column( name = "execute_after")
    private Calendar mExecuteAfter;
    @Column( name = "cascade_get")
    private boolean mCascade;

    /**
     * Not a column, so it is null after loading; getEntityClass rebuilds it from mOObjectClassName
     * on first use.
     */
    private Class<? extends SyncedModel> mObjectClass;

    @Column( name = "_id", primaryKey = true)
    private long mId;
    @Column( name = "o_object_id")
    private long mOObjectId;
    @Column( name = "o_local_object_id")
    private long mLocalOObjectId;
    @Column( name = "o_object_class_name")
    private String mOObjectClassName;

    /**
     * JSON snapshot string, or null when there is no earlier state; whether this and mNewValues
     * are null decides mHttpMethod.
     */
    @Column( name = "old_values")
    private String mOldValues;

    @Column( name = "new_values")
    private String mNewValues;

    @Column( name = "created_at")
    private Calendar mCreatedAt;

    @Column( name = "local_id_fields")
    private String mLocalIdFields;

    /**
     * The request constructor fixes this at 1, and updateHttpMethod sets 2 to 5. Any other value
     * makes MutationAggregation throw.
     */
    @Column( name = "http_method")
    private int mHttpMethod;

    /**
     * Kept as a string because MutationAggregation groups mutations by exact equality of this
     * value.
     */
    @Column( name = "request_values")
    private String mRequestValues;

    /**
     * No setter here; trimBatch sends a one-for-one mutation on its own and ends a batch at the
     * first one it meets.
     */
    @Column( name = "one_for_one")
    private boolean mOneForOne;

    @Column( name = "via_id")
    private String mViaId;

    @Column( name = "user_id")
    private long mUserId;

    // records the current state of the given object as its old values
    public <O extends SyncedModel> Mutation(long userId, O localObject, boolean retry) {
        // Both timestamps are taken now in GMT, so a new mutation can be batched at once.
        // mHttpMethod stays 0 until recordNewValues runs, and MutationAggregation rejects 0.
        mUserId = userId;
        mCreatedAt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        mExecuteAfter = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        mRetry = retry;

        // With a null object the old values and object fields stay unset, so a later
        // recordNewValues on a real object yields method 2.
        if(localObject != null) {
            setObjectFields(localObject);
            mOldValues = JsonMapper.toJson(localObject).toString();
        }
    }


    /**
     * Builds a request-style mutation with no snapshots, whose method is fixed at 1. objectClass
     * must be non-null because its name is read at once, while executeAfter is stored as given.
     */
    public Mutation(long userId, Class<? extends SyncedModel> objectClass, long objectId, long localObjectId, Calendar executeAfter, boolean retry, JSONObject requestValues, String viaId) {
        mUserId = userId;
        setOObjectId(objectId);
        mLocalOObjectId = localObjectId;
        mObjectClass = objectClass;
        mOObjectClassName = mObjectClass.getName();
        mCreatedAt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        mExecuteAfter = executeAfter;
        mRetry = retry;
        mHttpMethod = 1;
        if(requestValues != null)
            mRequestValues = requestValues.toString();
        mViaId = viaId;
    }

    /**
     * Re-reads the ids and class from the object before taking the snapshot, so ids assigned since
     * creation are picked up. The method is recomputed even for a null object; for example,
     * created from an object and then called with null, the old values are set and the new ones
     * are null, which gives 4.
     */
    public <O extends SyncedModel> void recordNewValues(O localObject) {
        if(localObject != null) {
           setObjectFields(localObject);
            mNewValues = JsonMapper.toJson(localObject).toString();
        }
        updateHttpMethod();
    }

    /**
     * Does not recompute mHttpMethod; call updateHttpMethod afterwards if the null-ness of the
     * values changed.
     */
    public void setNewValues(String newValues) {
        mNewValues = newValues;
    }

    /**
     * Uses the runtime class of the object, so a subclass instance stores the subclass name.
     */
    private void setObjectFields(SyncedModel object) {
        setOObjectId(object.getId());
        mLocalOObjectId = object.getLocalId();
        mObjectClass = object.getClass();
        mOObjectClassName = mObjectClass.getName();
    }

    public void updateHttpMethod() {
        // derives the http method from which of the old and new values are present
        mHttpMethod = 0;
        // All four null/non-null combinations are covered, so the 0 set first never remains; for
        // example, old values set and new values null gives 4.
        if (mOldValues == null && mNewValues != null) {
            mHttpMethod = 2;
        } else if (mOldValues != null && mNewValues == null) {
            mHttpMethod = 4;
        } else if (mOldValues != null && mNewValues != null) {
            mHttpMethod = 3;
        } else if(mOldValues == null && mNewValues == null) {
            mHttpMethod = 5;
        }
    }

    private Mutation() {

    }

    @Override
    public long getId() {
        return mId;
    }

    public Mutation getParentCascadeMutation() {
        return mParentCascadeMutation;
    }
    public List<Mutation> getChildrenCascadeMutations() {
        return mChildrenCascadeMutations;
    }

    public long getOObjectId() {
        return mOObjectId;
    }

    public long getLocalOObjectId() {
        return mLocalOObjectId;
    }

    /**
     * Writes the given id under the entity's id key into each snapshot that exists, replacing any
     * earlier value there. A null snapshot stays null, so mHttpMethod is not affected. For
     * example, new values with the id key at -5 and id 42 end with 42 under that key. JSON errors
     * are rethrown as a RuntimeException.
     */
    public void replaceIdInValues(long id) {
        try {
            MetaEntity syncHelper = MetaEntity.forClass(getEntityClass());
            // The JSON key for the id is the value returned by getIdKey.
            String idField = syncHelper.getIdKey();

            if(mNewValues != null) {
                JSONObject newObject = new JSONObject(mNewValues);
                if(newObject.has(idField))
                    newObject.remove(idField);
                newObject.put(idField, id);
                mNewValues = newObject.toString();
            }
            if(mOldValues != null) {
                JSONObject oldObject = new JSONObject(mOldValues);
                if(oldObject.has(idField))
                    oldObject.remove(idField);
                oldObject.put(idField, id);
                mOldValues = oldObject.toString();
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a one-line log description. mCreatedAt must be non-null because it is always
     * formatted, and counters and error codes appear only when above zero.
     */
    @Override
    public String toString() {
        StringBuilder output = new StringBuilder();
        output.append("id = ").append(mId).append(" on object ").append(getEntityClass() != null ? getEntityClass().getSimpleName() : null).append(" with id ").append(mOObjectId).append(" with endstate ").append(getEndStateName())
                .append(" created by user ").append(mUserId);
        // Dates are printed in GMT with a numeric zone offset and US locale digits, whatever the
        // device settings.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);


        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String createdAt = sdf.format(mCreatedAt.getTime());
        output.append(" - mCreatedTriedAt: ").append(createdAt);

        if(mLastTriedAt != null) {
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String lastTriedAt = sdf.format(mLastTriedAt.getTime());
            output.append(" - mLastTriedAt: ").append(lastTriedAt);
        }

        if(mParentCascadeMutation != null) {
            output.append(" - mParentCascadeMutation: ").append(mParentCascadeMutation.getId());
        }

        if(mOldValues != null)
            output.append(" - mOldValues: ").append(mOldValues);
        if(mNewValues != null)
            output.append(" - mNewValues: ").append(mNewValues);

        if(mViaId != null)
            output.append(" - mViaId: ").append(mViaId);

        if(mLocalIdFields != null)
            output.append(" - mLocalIdFields: ").append(mLocalIdFields);

        if(mTries > 0) {
            output.append(" - mTries: ").append(mTries);
        }

        if(mError != null) {
            output.append(" - mError: ").append(mError);
        }
        if(mErrorHtmlSource != null) {
            output.append(" - mErrorHtmlSource: ").append(mErrorHtmlSource);
        }
        if(mErrorHtmlCode > 0) {
            output.append(" - mErrorHtmlCode: ").append(mErrorHtmlCode);
        }
        if(mErrorType > 0) {
            output.append(" - mErrorType: ").append(getErrorTypeName());
        }


        return output.toString();
    }

    /**
     * Loads the class by name on first call and caches it in mObjectClass; a null name returns
     * null. An unknown name throws a RuntimeException that wraps ClassNotFoundException, and the
     * cast is unchecked.
     */
    @Override
    public Class<? extends SyncedModel> getEntityClass() {
        if(mObjectClass == null) {
            if(getOObjectClassName() != null) {
                try {
                        Class tmp = Class.forName(getOObjectClassName());
                    mObjectClass = (Class<? extends SyncedModel>) tmp;
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return mObjectClass;
    }

    public int getHttpMethod() {
        return mHttpMethod;
    }

    public boolean isRetry() {
        return mRetry;
    }

    @Override
    public String getOldValues() {
        return mOldValues;
    }


    @Override
    public String getNewValues() {
        return mNewValues;
    }

    public String getRequestValues() {
        return mRequestValues;
    }

    public void setRequestValues(JSONObject requestValues) {
        if(requestValues != null)
            mRequestValues = requestValues.toString();
        else
            mRequestValues = null;
    }

    /**
     * Based only on the end timestamp, not on mEndState.
     */
    public boolean isEnded() {
        return mEndedAt != null;
    }

    public int getEndState() {
        return mEndState;
    }

    public String getError() {
        return mError;
    }

    /**
     * Takes the first mutation of the aggregation as parent and derives the root with the same
     * rule as setParentCascadeMutation; the aggregation's first mutation must be non-null.
     */
    public void setParentFromAggregation(MutationAggregation mutationAggregation) {
        mParentCascadeMutation = mutationAggregation.getFirstMutation();
        if(mParentCascadeMutation.getGrandParentCascadeMutation() == null) {
            mGrandParentCascadeMutation = mParentCascadeMutation;
        } else {
            mGrandParentCascadeMutation = mParentCascadeMutation.getGrandParentCascadeMutation();
        }

    }
	
	/**
	 * Example: A has no grand parent; B with parent A gets A as grand parent; C with parent B gets
	 * B's grand parent, also A. A null argument throws NullPointerException.
	 */
	public void setParentCascadeMutation(Mutation mutation) {
        mParentCascadeMutation = mutation;
        if(mParentCascadeMutation.getGrandParentCascadeMutation() == null) {
            mGrandParentCascadeMutation = mParentCascadeMutation;
        } else {
            mGrandParentCascadeMutation = mParentCascadeMutation.getGrandParentCascadeMutation();
        }

	}

    public void setBusyFrom(Calendar calendar) {
        mBusyFrom = calendar;
    }


    public void setLastTriedAt(Calendar calendar) {
        mLastTriedAt = calendar;
    }

    public void setEndedAt(Calendar calendar) {
        mEndedAt = calendar;
    }

    public void incrementTries() {
        mTries++;
    }

    public void setEndState(int state) {
        mEndState = state;
    }

    public void setError(String error) {
        mError = error;
    }

    public String getErrorHtmlSource() {
        return mErrorHtmlSource;
    }

    public void setErrorHtmlSource(String errorHtmlSource) {
        mErrorHtmlSource = errorHtmlSource;
    }

    public int getErrorHtmlCode() {
        return mErrorHtmlCode;
    }

    public void setErrorHtmlCode(int code) {
        mErrorHtmlCode = code;
    }

    public int getErrorType() {
        return mErrorType;
    }

    public void setErrorType(int errorType) {
        mErrorType = errorType;
    }

    public String getOObjectClassName() {
        return mOObjectClassName;
    }

    public void setOObjectId(long mOObjectId) {
        this.mOObjectId = mOObjectId;
    }

    /**
     * The 401, 403 and 404 codes are checked first, so a 404 gives the not-found text even when
     * the error type is 2. For example, code 503 gives the server-error text followed by ": 503 -
     * " and mError. Codes 301 to 499 other than those three get the client-error text, and
     * anything else gets the generic text.
     */
    public String getErrorMessage(Context context) {
        String errorMessage;

        if(getErrorHtmlCode() == 401) {
            errorMessage = context.getString(StringIds.connection_unauthorized);
        } else if(getErrorHtmlCode() == 403) {
            errorMessage = context.getString(StringIds.connection_forbidden);
        } else if(getErrorHtmlCode() == 404) {
            errorMessage = context.getString(StringIds.connection_not_found);
        } else if (getErrorType() == 2) {
            // connection error
            errorMessage = context.getString(StringIds.connection_error);
        } else if (getErrorHtmlCode() > 500 && getErrorHtmlCode() <= 599) {
            errorMessage = context.getString(StringIds.connection_technical_server_error) + ": " + getErrorHtmlCode() + " - " + getError();
        } else if (getErrorHtmlCode() > 300 && getErrorHtmlCode() <= 499) {
            errorMessage = context.getString(StringIds.connection_technical_client_error) + ": " + getErrorHtmlCode() + " - " + getError();
        } else {
            errorMessage = context.getString(StringIds.connection_technical_error) + ": " + getErrorHtmlCode() + " - " + getError();
        }

        return errorMessage;
    }

    private String getEndStateName() {
        String name;
        switch(mEndState) {
            case 0:
                name = "unitialized";
                break;
            case 1:
                name = "ititalized";
                break;
            case 2:
                name = "busy";
                break;
            case 3:
                name = "success";
                break;
            case 4:
                name = "failed";
                break;
            default:
                name = "no valid state";
        }
        return name;
    }

    private String getErrorTypeName() {
        String name;
        switch(mErrorType) {
            case 0:
                name = "none";
                break;
            case 1:
                name = "server";
                break;
            case 2:
                name = "connection";
                break;
            case 3:
                name = "client processing";
                break;
            case 4:
                name = "404";
                break;
            case 5:
                name = "client";
                break;
            default:
                name = "no valid state";
        }
        return name;
    }

    public String getViaId() {
        return mViaId;
    }

    public boolean isOneForOne() {
        return mOneForOne;
    }

    public boolean isCascade() {
        return mCascade;
    }

    public void setCascade(boolean cascade) {
        mCascade = cascade;
    }

    public String getLocalIdFields() {
        return mLocalIdFields;
    }

    public void setLocalIdFields(String localIdFields) {
        this.mLocalIdFields = localIdFields;
    }

    public long getUserId() {
        return mUserId;
    }

    public Mutation getGrandParentCascadeMutation() {
        return mGrandParentCascadeMutation;
    }

    public List<Mutation> getGrandChildrenCascadeMutations() {
        return mGrandChildrenCascadeMutations;
    }

    /**
     * Compares every persisted scalar and string field, plus the entity class through
     * getEntityClass, which may load the class. Cascade links and child lists are not compared,
     * and the Calendar fields use Calendar.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Mutation)) return false;

        Mutation mutation = (Mutation) o;

        if (mCascade != mutation.mCascade) return false;
        if (mEndState != mutation.mEndState) return false;
        if (mErrorHtmlCode != mutation.mErrorHtmlCode) return false;
        if (mErrorType != mutation.mErrorType) return false;
        if (mHttpMethod != mutation.mHttpMethod) return false;
        if (mId != mutation.mId) return false;
        if (mLocalOObjectId != mutation.mLocalOObjectId) return false;
        if (mOObjectId != mutation.mOObjectId) return false;
        if (mOneForOne != mutation.mOneForOne) return false;
        if (mRetry != mutation.mRetry) return false;
        if (mTries != mutation.mTries) return false;
        if (mUserId != mutation.mUserId) return false;
        if (mBusyFrom != null ? !mBusyFrom.equals(mutation.mBusyFrom) : mutation.mBusyFrom != null)
            return false;
        if (mCreatedAt != null ? !mCreatedAt.equals(mutation.mCreatedAt) : mutation.mCreatedAt != null)
            return false;
        if (mEndedAt != null ? !mEndedAt.equals(mutation.mEndedAt) : mutation.mEndedAt != null)
            return false;
        if (mError != null ? !mError.equals(mutation.mError) : mutation.mError != null)
            return false;
        if (mErrorHtmlSource != null ? !mErrorHtmlSource.equals(mutation.mErrorHtmlSource) : mutation.mErrorHtmlSource != null)
            return false;
        if (mExecuteAfter != null ? !mExecuteAfter.equals(mutation.mExecuteAfter) : mutation.mExecuteAfter != null)
            return false;
        if (mLastTriedAt != null ? !mLastTriedAt.equals(mutation.mLastTriedAt) : mutation.mLastTriedAt != null)
            return false;
        if (mLocalIdFields != null ? !mLocalIdFields.equals(mutation.mLocalIdFields) : mutation.mLocalIdFields != null)
            return false;
        if (mNewValues != null ? !mNewValues.equals(mutation.mNewValues) : mutation.mNewValues != null)
            return false;
        if (getEntityClass() != null ? !getEntityClass().equals(mutation.getEntityClass()) : mutation.getEntityClass() != null)
            return false;
        if (mOObjectClassName != null ? !mOObjectClassName.equals(mutation.mOObjectClassName) : mutation.mOObjectClassName != null)
            return false;
        if (mOldValues != null ? !mOldValues.equals(mutation.mOldValues) : mutation.mOldValues != null)
            return false;
        if (mRequestValues != null ? !mRequestValues.equals(mutation.mRequestValues) : mutation.mRequestValues != null)
            return false;
        if (mViaId != null ? !mViaId.equals(mutation.mViaId) : mutation.mViaId != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only fields that equals also compares, folding each long into an int the same way
        // as Long.hashCode, so equal mutations get equal hashes.
        int result = (int) (mId ^ (mId >>> 32));
        result = 31 * result + (int) (mOObjectId ^ (mOObjectId >>> 32));
        result = 31 * result + (int) (mLocalOObjectId ^ (mLocalOObjectId >>> 32));
        result = 31 * result + (mOObjectClassName != null ? mOObjectClassName.hashCode() : 0);
        result = 31 * result + (mOldValues != null ? mOldValues.hashCode() : 0);
        result = 31 * result + (mNewValues != null ? mNewValues.hashCode() : 0);
        result = 31 * result + (mCreatedAt != null ? mCreatedAt.hashCode() : 0);
        result = 31 * result + (mLocalIdFields != null ? mLocalIdFields.hashCode() : 0);
        result = 31 * result + (mBusyFrom != null ? mBusyFrom.hashCode() : 0);
        result = 31 * result + (mLastTriedAt != null ? mLastTriedAt.hashCode() : 0);
        result = 31 * result + (mEndedAt != null ? mEndedAt.hashCode() : 0);
        result = 31 * result + mEndState;
        result = 31 * result + mTries;
        result = 31 * result + (mRetry ? 1 : 0);
        result = 31 * result + (mOneForOne ? 1 : 0);
        result = 31 * result + (mCascade ? 1 : 0);
        result = 31 * result + (mOObjectClassName != null ? mOObjectClassName.hashCode() : 0);
        result = 31 * result + (mError != null ? mError.hashCode() : 0);
        result = 31 * result + mErrorType;
        result = 31 * result + (mErrorHtmlSource != null ? mErrorHtmlSource.hashCode() : 0);
        result = 31 * result + mErrorHtmlCode;
        result = 31 * result + (mExecuteAfter != null ? mExecuteAfter.hashCode() : 0);
        result = 31 * result + (mRequestValues != null ? mRequestValues.hashCode() : 0);
        result = 31 * result + mHttpMethod;
        result = 31 * result + (mViaId != null ? mViaId.hashCode() : 0);
        result = 31 * result + (int) (mUserId ^ (mUserId >>> 32));
        return result;
    }
}
