/*
 * Persisted, synced record of a file to download: its remote name, unique identifier and MIME
 * type, the owning object's class name and remote and local ids, and the name of the field the
 * file belongs to. When a sync runs, createRequest hands the work to a FileDownloadHandler.
 * getSyncClass loads the owner class by name through reflection, and getSyncField looks the named
 * field up in that class's MetaEntity. Each caches its result after the first lookup that is not
 * null. getDownloadedColumn goes through both of them.
 */
package me.nortavel.ormsync.model;

import android.content.Context;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.meta.MetaColumn;
import me.nortavel.ormsync.annotation.SerializedField;
import me.nortavel.ormsync.annotation.SyncEndpoint;
import me.nortavel.ormsync.rest.BaseSyncHandler;
import me.nortavel.ormsync.rest.FileDownloadHandler;
import me.nortavel.ormsync.meta.MetaEntity;
import me.nortavel.ormsync.meta.MetaField;

@NotifyOnChange(table = "file_requests")
@SyncEndpoint
public class FileRequest extends SyncedModel {
	
	@Column(name = "remote_file_name")
	@SerializedField
	private String mRemoteFileName;

	@Column(name = "unique_file_identifier")
	@SerializedField
	private String mUniqueFileIdentifier;

	@Column(name = "mime_type")
	@SerializedField
	private String mMimeType;

	@Column(name = "o_object_class_name")
	@SerializedField
	private String mOObjectClassName;

	@Column(name = "o_object_id")
	@SerializedField
	private long mOObjectId;
	
	@Column(name = "o_local_object_id")
	@SerializedField
	private long mLocalOObjectId;

	@Column
	@SerializedField
	public String mSyncFieldName;
	
	private MetaField syncField;
	
	/**
	 * Runtime cache filled by getSyncField's call to getSyncClass. Like syncField, it is neither
	 * stored nor serialized.
	 */
	private Class<? extends SyncedModel> syncClass;
	
	public FileRequest() {
		super();
	}
	
	/**
	 * oLocalObject becomes mLocalOObjectId. syncField and syncClass start null and are resolved
	 * lazily from the class and field names.
	 */
	public FileRequest(String remoteFileName, String uniqueFileIdentifier, String mimeType, String oObjectClassName, long oObjectId, long oLocalObject, String syncFieldName) {
		super();
		mRemoteFileName = remoteFileName;
		mUniqueFileIdentifier = uniqueFileIdentifier;
		mMimeType = mimeType;
		mOObjectClassName = oObjectClassName;
		mOObjectId = oObjectId;
		mLocalOObjectId = oLocalObject;
		mSyncFieldName = syncFieldName;
	}
	
	@Override
	public BaseSyncHandler createRequest(Context context, MutationAggregation syncEndpoint) {
		// The handler gets only the context and the aggregation. This record does not pass itself
		// to it.
		return new FileDownloadHandler(context, syncEndpoint);
	}
	
	public String getRemoteFileName() {
		return mRemoteFileName;
	}
	
	public long getLocalOObjectId() {
		return mLocalOObjectId;
	}
	
	public String getOObjectClassName() {
		return mOObjectClassName;
	}
	
	public long getOObjectId() {
		return mOObjectId;
	}
	
	public MetaField getSyncField() {
		// The lookup is skipped without a field name, so null is returned. If the lookup itself
		// gives null, it runs again on the next call because nothing was cached.
		if(syncField == null && mSyncFieldName != null) {
            syncField = MetaEntity.forClass(getSyncClass()).getFieldByName(mSyncFieldName);
        }
		
		return syncField;
	}
	
	public Class<? extends SyncedModel> getSyncClass() {
		if(this.syncClass == null && getOObjectClassName() != null) {
            try {
            	// The class must be loadable by name. If it is not, the checked
            	// ClassNotFoundException comes out as an unchecked RuntimeException.
            	this.syncClass = (Class<? extends SyncedModel>) Class.forName(getOObjectClassName());
            } catch(ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
        }
		
		return syncClass;
	}
	
	public MetaColumn getDownloadedColumn() {
		// The second getSyncField call hits the cached field. The result is null when no field
		// name was stored.
		return getSyncField() != null ? getSyncField().getDownloadedColumn() : null;
	}

	public String getUniqueFileIdentifier() { return mUniqueFileIdentifier; }

	public String getMimeType() { return mMimeType; }
}
