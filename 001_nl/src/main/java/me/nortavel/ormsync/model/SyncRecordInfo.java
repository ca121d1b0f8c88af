/*
 * Read-only view of one recorded change: id, entity class, old and new values.
 */
package me.nortavel.ormsync.model;

public interface SyncRecordInfo {
    long getId();
    Class<? extends SyncedModel> getEntityClass();
    String getOldValues();
    String getNewValues();
}
