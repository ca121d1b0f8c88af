/*
 * Starts the sync service and records local edits as pending Mutation rows. recordChanges writes
 * the old and new state of an entity to its table and assigns local ids. buildMutation then
 * captures the values along with any foreign keys whose parents still lack a synchronized id, and
 * persistMutation inserts the result. createMutation runs those steps in that order, while
 * createAndSaveMutation skips the entity write and stores a mutation built from a prepared JSON
 * payload.
 */
package me.nortavel.ormsync.util;

import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormprovider.util.TableNode;
import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormsync.OrmSyncService;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;
import me.nortavel.ormsync.model.Mutation;
import me.nortavel.ormsync.model.SyncedModel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncManager {

	private static Class<? extends OrmSyncService> serviceClass;
	public static boolean syncEnabled = true;
	private static final String TAG = SyncManager.class.getSimpleName();

	/**
	 * The service class is resolved once and cached in a static field.
	 */
	public static void startSync(Context _context) {
		if (serviceClass == null) {
			serviceClass = OrmSyncService.getSyncServiceClass(_context);
		}
		startService(_context, serviceClass);
	}

	private static void startService(Context _context, Class<? extends OrmSyncService> _class) {
		Intent intent = new Intent(Intent.ACTION_SYNC, null, _context, _class);
		_context.startService(intent);
	}

    /**
     * Without a loader, one is built for the class of the new object, or of the old object if
     * there is no new one. The entity is written first because buildMutation reloads it from the
     * database to inspect its foreign keys.
     */
    public static <O extends SyncedModel> Mutation createMutation(Context _context, EntityLoader<O> _sourceLoader, long _accountId, O _oldObject, O _newObject, boolean _retry) {
        if (_sourceLoader == null) {
            _sourceLoader = new EntityLoader(_context, _newObject != null ? _newObject.getClass() : _oldObject.getClass());
        }
        recordChanges(_context, _sourceLoader, _oldObject, _newObject);
        return persistMutation(_context, _sourceLoader, _accountId, _oldObject, _newObject, _retry);
    }

	public static <O extends SyncedModel> Mutation persistMutation(Context _context, EntityLoader<O> _sourceLoader, long _accountId, O _oldObject, O _newObject, boolean _retry) {
		EntityLoader<Mutation> mutationLoader = new EntityLoader<>(_context, Mutation.class);
        Mutation mutation = buildMutation(_context, _sourceLoader, _accountId, _oldObject, _newObject, _retry);
        mutationLoader.insert(mutation);
        return mutation;
    }

    public static <O extends SyncedModel> Mutation createAndSaveMutation(Context _context, long _accountId, long _objectId, Class<O> _entityClass, boolean _retry, JSONObject _requestValues, String _viaId) {
        EntityLoader<Mutation> mutationLoader = new EntityLoader<>(_context, Mutation.class);
        Mutation mutation = newMutation(_accountId, _objectId, _entityClass, _retry, _requestValues, _viaId);
        mutationLoader.insert(mutation);
        return mutation;
    }

    /**
     * Handles three cases. With both objects, the new object takes the old one's id and local id
     * and overwrites that row. With only the new object, it is inserted if it has no id yet. With
     * only the old object, the row is deleted if its id is positive. If both are null, it throws a
     * NullPointerException.
     */
    public static <O extends SyncedModel> void recordChanges(Context _context, EntityLoader<O> _sourceLoader, O _oldObject, O _newObject) {
        if (_sourceLoader == null) {
            _sourceLoader = new EntityLoader(_context, _newObject != null ? _newObject.getClass() : _oldObject.getClass());
        }
        if (_newObject == null && _oldObject == null) {
            throw new NullPointerException("_newObject and _oldObject cannot be null at the same time");
        }
        if (_oldObject != null && _newObject != null) {
            // A local id is assigned when the object has no row yet (id 0) or its id is
            // unsynchronized and its localId is still 0; the local id is set to the row id.
            // Example: unsynchronized id 7 with localId 0 becomes localId 7.
            if (_oldObject.getId() == 0 || (!_oldObject.isSynchronizedId() && _oldObject.getLocalId() == 0)) {
                if (_oldObject.getId() == 0) {
                    _sourceLoader.insert(_oldObject);
                    _oldObject.setLocalId(_oldObject.getId());
                } else {
                    _oldObject.setLocalId(_oldObject.getId());
                }
                _sourceLoader.update(_oldObject);
            }
            // Copying both ids makes the update hit the same row and keeps the local id stable
            // across edits.
            _newObject.setId(_oldObject.getId());
            _newObject.setLocalId(_oldObject.getLocalId());
            _sourceLoader.update(_newObject);
        } else if (_newObject != null) {
            if (_newObject.getId() == 0 || (!_newObject.isSynchronizedId() && _newObject.getLocalId() == 0)) {
                if (_newObject.getId() == 0) {
                    _sourceLoader.insert(_newObject);
                    _newObject.setLocalId(_newObject.getId());
                } else {
                    _newObject.setLocalId(_newObject.getId());
                }
            }
            _sourceLoader.update(_newObject);
        } else if (_oldObject.getId() > 0) {
            // An old object whose id is 0 or below was never stored, so there is nothing to
            // delete.
            _sourceLoader.delete(_oldObject);
        }
    }

    public static <O extends SyncedModel> Mutation newMutation(long _accountId, long _objectId, Class<O> _entityClass, boolean _retry, JSONObject _requestValues, String _viaId) {
        return new Mutation(_accountId, _entityClass, _objectId, 0, Calendar.getInstance(), _retry, _requestValues, _viaId);
    }

    /**
     * The old object goes to the constructor and the new values are recorded afterwards. A null
     * new object skips the foreign-key scan entirely.
     */
    public static <O extends SyncedModel> Mutation buildMutation(Context _context, EntityLoader<O> _sourceLoader, long _accountId, O _oldObject, O _newObject, boolean _retry) {
        Mutation mutation = new Mutation(_accountId, _oldObject, _retry);
        mutation.recordNewValues(_newObject);
        if (_newObject != null) {
            if (_sourceLoader == null) {
                _sourceLoader = new EntityLoader(_context, _newObject.getClass());
            }
            // The loader's joins are saved here and restored at the end; include("") clears them
            // before the targeted include below.
            TableNode temp = _sourceLoader.getJoins();
            _sourceLoader.include(""); // no join
            MetaEntity me = MetaEntity.forClass(_newObject.getClass());
            StringBuilder qualifiedColumns = new StringBuilder("");
            // Builds a comma list of every to-one field name, such as "parent,owner", so exactly
            // those relations are joined.
            for (MetaField field : me.getFields()) {
                if (field.getColumn().isToOne()) {
                    if (qualifiedColumns.length() > 0)
                        qualifiedColumns.append(",");
                    qualifiedColumns.append(field.getColumn().getFieldName());
                }
            }

            SyncedModel dbObject;
            // A positive local id looks the row up by local_id; otherwise the lookup uses the
            // primary id.
            if (_newObject.getLocalId() > 0) {
                dbObject = (SyncedModel) _sourceLoader.include(qualifiedColumns.toString()).where("local_id = ?", _newObject.getLocalId()).first();
            } else {
                dbObject = (SyncedModel) _sourceLoader.include(qualifiedColumns.toString()).findById(_newObject.getId());
            }

            // foreign keys pointing at parents that have no server id yet
            JSONArray localIdFields = new JSONArray();
            for (MetaField field : me.getFields()) {
                if (field.getColumn().isToOne()) {
                    SyncedModel fkValue = (SyncedModel) field.getColumn().getValue(dbObject);
                    // A loaded parent whose id is not yet synchronized has its field name added to
                    // localIdFields. A negative parent local id is treated as an unloaded parent
                    // and throws.
                    if (fkValue != null && !fkValue.isSynchronizedId()) {
                        if (fkValue.getLocalId() < 0) {
							throw new IllegalArgumentException(String.format("when preparing an update request for object %s(id=%d, localId=%d), the parent field %s was not loaded", dbObject.getClass().getSimpleName(), dbObject.getId(), dbObject.getLocalId(), field.getColumn().getFieldName()));
                        } else {
                            localIdFields.put(field.getColumn().getFieldName());
                            Logger.log(TAG, "a non-synchronized foreign key was registered for parent object " + field.getColumn().getType().getSimpleName() + " on object " + dbObject.getClass().getSimpleName());
                        }
                    }
                }
            }
            if (localIdFields.length() > 0) {
                // Stored as a JSON array string such as ["parent"], and left unset when no parent
                // needs it.
                mutation.setLocalIdFields(localIdFields.toString());
            }
            _sourceLoader.setJoins(temp);
        }
        return mutation;
    }
}
