/*
 * Handles the bookkeeping of one MutationAggregation around a sync attempt. resolveParentIds
 * stamps every mutation busy, saves them, notifies their URIs and rewrites local parent ids in the
 * new-values JSON into server ids. finish records the outcome, closing the mutations on end state
 * 3 and failing them otherwise; some error types also end other open mutations. finish only queues
 * change notifications in a deduplicated list, and flushNotifications sends them using the
 * resolver that finish stored.
 */
package me.nortavel.ormsync.rest;

import android.content.ContentResolver;
import android.net.Uri;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.exception.MutationException;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.MutationAggregation;
import me.nortavel.ormsync.model.SyncRecordInfo;
import me.nortavel.ormsync.model.SyncedModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MutationController {

    /**
     * Set by finish and used by flushNotifications; null until finish runs.
     */
    private ContentResolver resolver;
    private int resultCode;
    private int errorType;
    private String errorDetail;
    private EntityLoader<Mutation> mutationDao;
    /**
     * Taken once in finish and used as the tried and ended time of every mutation finish changes,
     * except those ended by markNotFoundMutations.
     */
    private Calendar calendar;
    private String errorMessage;
    private int endState;
    private MetaTable<Mutation> mutationTable;



    /**
     * The aggregation whose mutations are stamped, rewritten and ended.
     */
    MutationAggregation syncRequest;
    /**
     * URIs waiting for notification, kept in first-queued order without duplicates.
     */
    private List<Uri> pendingUris;

    public MutationController(MutationAggregation syncRequest) {
        this.syncRequest = syncRequest;
        this.mutationTable = MetaTable.forClass(Mutation.class);
        pendingUris = new ArrayList<Uri>();
    }

    /**
     * All mutations share one GMT busy time and are saved before their URIs are notified, so
     * observers see the busy state. The rewrite reads the field list from the last mutation and
     * the JSON from the aggregation's new values. It throws unchecked on malformed JSON or on a
     * field the entity class does not declare.
     */
    public void resolveParentIds(ContentResolver resolver, EntityLoader<Mutation> mutationDao) {
        Calendar busyFrom =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));

        for(Mutation mutation: syncRequest.getMutations()) {
            mutation.setBusyFrom(busyFrom);
        }

        mutationDao.updateAll(syncRequest.getMutations());

        for(SyncRecordInfo mutation: syncRequest.getMutations()) {
            Logger.debug("MutationController", "beginning mutation " + mutation.getId());
            Uri uri = mutationTable.getUri(mutation);
            Logger.debug("MutationController", "NotifyChange on URI " + uri.toString());
            // Notified immediately here, unlike finish, which only queues until flushNotifications.
            resolver.notifyChange(uri, null);
        }

        try {
            String localRelat = syncRequest.getLastMutation().getLocalIdFields();
            if(localRelat != null) {
                JSONObject jsonSource = new JSONObject(syncRequest.getNewValues());

                JSONArray localIdFields = new JSONArray(localRelat);

                MetaEntity runtimeMetaEntity = MetaEntity.forClass(syncRequest.getEntityClass());
                MetaTable runtimeMetaTable = MetaTable.forClass(syncRequest.getEntityClass());

                for(int i=0;i<localIdFields.length();i++) {
                    // replace the local id of each referenced parent in the json source by its server id
                    MetaColumn column = runtimeMetaTable.getColumn(localIdFields.getString(i));

                    Field memberField = null;

                    try {
                        memberField = syncRequest.getEntityClass().getDeclaredField(localIdFields.getString(i));
                    } catch(NoSuchFieldException ex) {
                        throw new RuntimeException("Fatal error - unable to find expected class field", ex);
                    }

                    // a relation field is serialized under its id name
                    String jsonName = "";
                    if(runtimeMetaEntity.findField(memberField).isToOne()) {
                        jsonName = runtimeMetaEntity
                            .findField(memberField).getIdName();
                    } else {
                        jsonName = runtimeMetaEntity.findField(memberField).getRelationName();
                    }

                    EntityLoader parentObjectLoader = new EntityLoader(mutationDao.getProvider(), column.getReferencedClass());
                    // Example: if the JSON holds 7 under the key and the first parent with
                    // local_id 7 has id 351, the key becomes 351; with no such parent it becomes 0
                    // and a MutationException is logged.
                    long localId = jsonSource.getLong(jsonName);
                    long serverId = 0;
                    List parents = parentObjectLoader.where("local_id = ?", localId).list();
                    if(parents.size() == 0) {

                        // the parent is missing, report it and reference server id 0

                        String failureDetail = "could not find object " + column.getReferencedClass().getSimpleName() + " with local id " + localId
                         + " as it had a local id reference from " + runtimeMetaTable.getEntityClass().getSimpleName()
                         + " with id " + syncRequest.getLastMutation().getOObjectId();
                        // An IllegalStateException from the crash reporter is only logged as a
                        // warning, so the rewrite carries on with 0.
                        try {
                            com.crashlytics.android.Crashlytics.logException(new MutationException(failureDetail, syncRequest.getLastMutation()));
                        } catch(IllegalStateException ex) {
                            Logger.warn("MutationController", "ACRA is not initialized");
                        }
                    } else {
                        SyncedModel parent = (SyncedModel) parents.get(0);
                        serverId = parent.getId();
                    }
                    // remove comes first because accumulate on an existing key would build an
                    // array instead of replacing the value.
                    jsonSource.remove(jsonName);
                    jsonSource.accumulate(jsonName, serverId);
                    Logger.debug("MutationController", "The parent field " + column.getFieldName() + " of object " + syncRequest.getEntityClass().getName() + " had old values, it was updated from " + localId + " to " + serverId);
                }
                // These changes stay in memory; the updateAll above ran before the rewrite.
                if (localIdFields.length()>0) {
                    //Update the mutations of this syncRequest with the resolved values
                    for (Mutation mut : syncRequest.getMutations()) {
                        mut.setNewValues(jsonSource.toString());
                        mut.setLocalIdFields(null);
                    }
                }
            }
        } catch (JSONException ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Records the outcome and ends the mutations: end state 3 closes them, any other value fails
     * them. Notifications are only queued, so call flushNotifications afterwards.
     */
    public void finish(ContentResolver resolver, EntityLoader<Mutation> mutationDao, int resultCode, int endState, int errorType, String errorDetail, String message) {
        // The outcome is kept in fields because closeMutations and failMutations read it there
        // instead of taking parameters.
        this.calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));;
        this.resolver = resolver;
        this.mutationDao = mutationDao;
        this.resultCode = resultCode;
        this.errorDetail = errorDetail;
        this.endState = endState;
        this.errorType = errorType;
        this.errorMessage = message;

        if(this.endState == 3) {
            closeMutations();
        } else {
            failMutations();
        }
    }

    /**
     * Each mutation loses its busy time and gets a try, a last-tried and ended time and end state
     * 3. All of them are saved in one updateAll before their URIs are queued.
     */
    private void closeMutations() {
        for(Mutation mut: syncRequest.getMutations()) {
            mut.setBusyFrom((Calendar) null);
            mut.setLastTriedAt(calendar);
            mut.incrementTries();
            mut.setEndedAt(calendar);
            mut.setEndState(3);
        }

        mutationDao.updateAll(syncRequest.getMutations());

        for(SyncRecordInfo mutation: syncRequest.getMutations()) {
            queueNotify(mutationTable.getUri(mutation));
            Logger.debug("MutationController", "closing mutation " + mutation.getId() + " succesfully");
        }
    }

    /**
     * Every mutation gets the error details and a counted try. Only when the error type ends them
     * do they also get an ended time and that end state.
     */
    private void failMutations() {
        Mutation first = syncRequest.getFirstMutation();
        boolean cascadeLastKnownError = false;

        // decides whether the failure ends the mutations
        switch(errorType) {
            case 3:
                cascadeLastKnownError = true;
                break;

            case 5:
                cascadeLastKnownError = true;
                break;

            case 1:
                cascadeLastKnownError = true;
                break;

            case 2:
                // Example: with error type 2 and a first mutation marked as retry, nothing is
                // ended, yet the timeout sweep below still runs because it checks only the type.
                if (!first.isRetry()) {
                    cascadeLastKnownError = true;
                }
                break;

            case 4:
                cascadeLastKnownError = true;
                break;
        }

        // Types outside 1 to 5 never set the flag, so those mutations end up neither busy nor
        // ended; only their error fields and try count change.
        for(Mutation mut: syncRequest.getMutations()) {
            mut.setBusyFrom((Calendar) null);
            mut.setLastTriedAt(calendar);
            mut.incrementTries();
            mut.setErrorType(errorType);
            mut.setError(errorMessage);
            mut.setErrorHtmlSource(errorDetail);
            mut.setErrorHtmlCode(resultCode);
            if (cascadeLastKnownError) {
                mut.setEndedAt(calendar);
                mut.setEndState(endState);
            }
        }

        mutationDao.updateAll(syncRequest.getMutations());


        // The aggregation's own mutations are notified along with any the sweeps below change;
        // queueNotify drops URIs already queued.
        ArrayList<SyncRecordInfo> mutationsToUpdate = new ArrayList<SyncRecordInfo>();
        mutationsToUpdate.addAll(syncRequest.getMutations());

        if(errorType == 2) {
            List<Mutation> failedMutations = findTimedOutMutations();
            mutationsToUpdate.addAll(failedMutations);
        }

        // Only failures that end the mutations reach this branch; error type 4 also ends the other
        // open mutations of the same object.
        if(cascadeLastKnownError) {
            if(errorType == 4)
            {
                List<Mutation> failedMutations = markNotFoundMutations(syncRequest);
                mutationsToUpdate.addAll(failedMutations);
            }
            else if(syncRequest.getBatchType() != 1) {
                recordFailure(new EntityLoader(mutationDao.getProvider(), syncRequest.getFirstMutation().getEntityClass()), syncRequest, resultCode, errorDetail);
            }
        }

        for(SyncRecordInfo mutation: mutationsToUpdate) {
            queueNotify(mutationTable.getUri(mutation));
            Logger.debug("MutationController", "closing mutation  with error: " + mutation.toString());
        }
    }

    /**
     * Ends every mutation the query returns, matching ended_at to null and retry to false, as a
     * connection timeout with end state 4. It saves them all and returns the whole list so that
     * their URIs are notified. Separately it picks a subset, ordered by class name and then id,
     * skipping method 1 and any mutation that shares the object id or the class name of the last
     * pick.
     */
    private List<Mutation> findTimedOutMutations() {
        List<Mutation> remainingMutations = mutationDao.where("ended_at = ? AND retry = ?", null, false).orderBy("o_object_class_name ASC, _id ASC").list();

        List<Mutation> processedMutations = new ArrayList<Mutation>();
        long currentObjectId = 0;
        String currentClassName = "";

        for(Mutation mut: remainingMutations) {
            mut.setEndedAt(calendar);
            mut.setEndState(4);
            mut.setError("connection timeout");
            mut.setErrorHtmlSource("");
            mut.setErrorHtmlCode(0);
            mut.setErrorType(2);

            // Trace for A/5, A/6, B/6 (class/object id): A/5 is picked, A/6 is skipped for its
            // class and B/6 for its object id. Because the trackers start at 0 and empty, a
            // mutation with object id 0 is skipped before the first pick.
            if(mut.getHttpMethod() == 1 || mut.getOObjectId() == currentObjectId || mut.getOObjectClassName().equals(currentClassName) ) {
                continue;
            }

            currentObjectId  = mut.getOObjectId();
            currentClassName = mut.getOObjectClassName();
            processedMutations.add(mut);
        }
        mutationDao.updateAll(remainingMutations);

        EntityLoader dao = null;
        for(Mutation mut: processedMutations) {
            if(dao == null || !dao.getEntityClass().equals(mut.getEntityClass())) {
                dao = new EntityLoader(mutationDao.getProvider(), mut.getEntityClass());
            }

            recordFailure(dao, mut, resultCode, errorDetail);
        }

        return remainingMutations;
    }

    /**
     * Ends every mutation the query finds for the first mutation's entity class name and object
     * id, with end state 4, code 404 and error type 4. It stamps them with a fresh GMT time
     * instead of the shared calendar, then saves and returns the list for notification.
     */
    private List<Mutation> markNotFoundMutations(MutationAggregation request) {
        List<Mutation> processedMutations = mutationDao.where("ended_at = ? AND o_object_class_name = ? AND o_object_id = ?",
                null, request.getFirstMutation().getEntityClass().getName(), request.getFirstMutation().getOObjectId()).list();

        Calendar timeNow =  Calendar.getInstance(TimeZone.getTimeZone("GMT"));;


        for(Mutation mut: processedMutations) {
            mut.setEndedAt(timeNow);
            mut.setEndState(4);
            mut.setError("Response 404: Object not found");
            mut.setErrorHtmlSource("");
            mut.setErrorHtmlCode(404);
            mut.setErrorType(4);
        }



        mutationDao.updateAll(processedMutations);


        return processedMutations;
    }

    private void recordFailure(EntityLoader<? extends SyncedModel> dao, SyncRecordInfo info, int code, String message) {
    }

    /**
     * List.contains compares with Uri.equals, so a URI queued twice is notified once per flush.
     */
    protected void queueNotify(Uri uri) {
        if(!pendingUris.contains(uri)) {
            Logger.debug("MutationController", "NotifyChange on URI " + uri.toString());
            pendingUris.add(uri);
        }
    }

    /**
     * Uses the resolver from finish, so finish must run first. The queue is not cleared, so a second
     * flush notifies the same URIs again.
     */
    public void flushNotifications() {
        // Notifies in queued order, passing null so that no observer is excluded.
        for(Uri uri: pendingUris) {
            this.resolver.notifyChange(uri, null);
        }
    }
}
