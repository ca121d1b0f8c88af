/*
 * Groups the pending mutations that can be sent together with a given trigger mutation, and
 * presents them as one SyncRecordInfo. For method 1 it loads matching method-1 mutations, capped
 * at OAGGREGATION_SIZE. Otherwise it loads methods 2 to 5 on the same object and derives a diff
 * and batch type from the first mutation's old values and the last mutation's new values. Both
 * paths query the store, then trimBatch cuts the result down. The constructor throws if the
 * trigger is missing from the final list. Old values come from the first mutation, new values and
 * the id from the last.
 */
package me.nortavel.ormsync.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.json.ObjectDiff;
import me.nortavel.ormsync.json.JsonSyncException;
import me.nortavel.ormsync.meta.MetaEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class MutationAggregation implements SyncRecordInfo {
    private static final String LOG_TAG = MutationAggregation.class.getName();
    /**
     * Applies only to method-1 batches.
     */
    public static final int OAGGREGATION_SIZE = 100;
    private List<Mutation> mutations;
    private Mutation firstMutation;
    private Mutation lastMutation;
    /**
     * Stays null for method-1 batches, whose batchType is fixed at 1.
     */
    private ObjectDiff differences;
    private int batchType = 0;
    /**
     * Trigger mutation. trimBatch reads this field, but inside its for loop the name means the
     * loop variable instead.
     */
    private final Mutation mutation;

    public MutationAggregation(EntityLoader<Mutation> mutationEntityLoader, Mutation mutation) {
        this.mutation = mutation;

        // A mutation whose method was never derived, still 0, is rejected here.
        if(this.mutation.getHttpMethod() < 1 || this.mutation.getHttpMethod() > 5) {
            throw new RuntimeException(String.format("invalid http method %d for mutation %s", this.mutation.getHttpMethod(), mutation.toString()));
        }
        if (this.mutation.getHttpMethod() == 1) {
            mutations = loadCreateBatch(mutationEntityLoader, this.mutation);
            // Keeps a subList view of the first 100; for example, 130 matches become the first 100
            // in query order.
            if (mutations.size() > OAGGREGATION_SIZE)
                mutations = mutations.subList(0, OAGGREGATION_SIZE);
            firstMutation = mutations.get(0);
            lastMutation = mutations.get(mutations.size() - 1);
            batchType = 1;
        } else {
            // loads the pending mutations on the same object, ordered by execute_after, _id ASC
            mutations = loadUpdateBatch(mutationEntityLoader, this.mutation);

            firstMutation = mutations.get(0);
            lastMutation = mutations.get(mutations.size() - 1);
            // Only the first mutation's old snapshot and the last mutation's new snapshot are
            // diffed; snapshots in between do not count.
            differences = computeDifference(firstMutation, lastMutation);
            batchType = computeBatchType(firstMutation, lastMutation);
        }
        // Uses Mutation.equals, which compares nearly every field, so the trigger must match its
        // loaded row field by field.
        boolean b = mutations.contains(this.mutation);
        if (!b) {
            Logger.log(LOG_TAG, "mMutation display:");
            Logger.log(LOG_TAG, this.mutation.toString());
            Logger.log(LOG_TAG, "mMutationsBatch list display START");
            for (Mutation mutationb : mutations) {
                Logger.log(LOG_TAG, mutationb.toString());
            }
            Logger.log(LOG_TAG, "mMutationsBatch list display END");

            throw new RuntimeException("invalid mutationsbatchgeneration: the id on which this MutationAggregation was generated is not present in mMutationsBatch");

        }
    }

    private List<Mutation> loadUpdateBatch(EntityLoader<Mutation> mutationEntityLoader, Mutation mutation) {
        return trimBatch(queryBatch(mutationEntityLoader, mutation, Integer.valueOf(2), Integer.valueOf(3), Integer.valueOf(4), Integer.valueOf(5)));
    }

    private List<Mutation> loadCreateBatch(EntityLoader<Mutation> mutationEntityLoader, Mutation mutation) {
        return trimBatch(queryBatch(mutationEntityLoader, mutation, Integer.valueOf(1)));
    }

    /**
     * Selects mutations on the same object id, class name, request values, via id, user and
     * cascade flag that are not ended, have one of the given methods and are due by now in GMT.
     * They are ordered by execute_after, then by _id.
     */
    private List<Mutation> queryBatch(EntityLoader<Mutation> mutationEntityLoader, Mutation mutation, Object... args) {
        return mutationEntityLoader.where(
                "o_object_id = ? AND ended_at = ? AND http_method IN ? AND request_values = ? AND execute_after <= ? AND o_object_class_name = ? AND via_id = ? AND user_id = ? AND cascade_get = ?",
                mutation.getOObjectId(), null, Arrays.asList(args), mutation.getRequestValues(), Calendar.getInstance(TimeZone.getTimeZone("GMT")),
                mutation.getOObjectClassName(), mutation.getViaId(), mutation.getUserId(), mutation.isCascade()).orderBy("execute_after, _id ASC").list();
    }

    /**
     * Reads batch.get(0), so the query must return at least one row. Example: loaded retry flags
     * false, false, true with no one-for-one mutation keep the first two. A non-retry trigger
     * outside the kept run is then sent alone.
     */
    private List<Mutation> trimBatch(List<Mutation> batch) {
        ArrayList<Mutation> ret = new ArrayList<>();
        if (!mutation.isOneForOne()) {
            // take the leading mutations with the same retry flag, up to the first one-for-one mutation
            boolean isRetry = batch.get(0).isRetry();
            boolean isOneForOne;
            for (Mutation mutation : batch) {
                isOneForOne = mutation.isOneForOne();
                if (mutation.isRetry() != isRetry || isOneForOne) {
                    break;
                }
                ret.add(mutation);
            }

            if (!(mutation.isRetry() || ret.contains(mutation))) {
                // the current mutation is not part of the batch and no retry: run it alone
                ret.clear();
                ret.add(mutation);
            }
            return ret;
        } else {
            // a one-for-one mutation runs alone
            ret.add(mutation);
            return ret;
        }

    }

    /**
     * A missing snapshot is treated as an empty JSON object, and JSON errors become a
     * JsonSyncException naming the entity class.
     */
    private ObjectDiff computeDifference(SyncRecordInfo firstSyncRecordInfo, SyncRecordInfo lastSyncRecordInfo) {
        ObjectDiff differences;
        JSONObject firstJson;
        JSONObject lastJson;
        try {
            firstJson = firstSyncRecordInfo.getOldValues() != null ? new JSONObject(firstSyncRecordInfo.getOldValues()) : new JSONObject();
            lastJson = lastSyncRecordInfo.getNewValues() != null ? new JSONObject(lastSyncRecordInfo.getNewValues()) : new JSONObject();

            differences = new ObjectDiff(firstJson, lastJson, lastSyncRecordInfo.getEntityClass());
        } catch (JSONException e) {
            throw new JsonSyncException(lastSyncRecordInfo.getEntityClass(), "determine differences between first and last mutation", e);
        }
        return differences;
    }

    /**
     * Applies the same rule as Mutation.updateHttpMethod, but to the first mutation's old values
     * and the last mutation's new values. For example, first old null and last new set gives 2,
     * and both null gives 5.
     */
    private int computeBatchType(SyncRecordInfo firstMutation, SyncRecordInfo lastMutation) {
        return firstMutation.getOldValues() == null && lastMutation.getNewValues() == null
                ? 5 : firstMutation.getOldValues() == null
                ? 2 : lastMutation.getNewValues() == null
                ? 4 : 3;
    }

    public Mutation getFirstMutation() {
        return firstMutation;
    }

    public Mutation getLastMutation() {
        return lastMutation;
    }

    public List<Mutation> getMutations() {
        return mutations;
    }

    public int getBatchType() {
        return batchType;
    }

    public long getLastOObjectId() {
        return lastMutation.getOObjectId();
    }

    /**
     * Comes from the trigger mutation, while the values and the id come from the first and last
     * mutations.
     */
    @Override
    public Class<? extends SyncedModel> getEntityClass() {
        return mutation.getEntityClass();
    }

    @Override
    public String getOldValues() {
        return firstMutation.getOldValues();
    }

    @Override
    public String getNewValues() {
        return lastMutation.getNewValues();
    }

    @Override
    public long getId() {
        return lastMutation.getId();
    }

    public MetaEntity getMetaEntity() {
        return MetaEntity.forClass(getEntityClass());
    }

}
