/*
 * Persistable row of the "sync_users" table holding a username, password, last sync time, an extra
 * values string and a logged-in flag; only the id can be read, and the class has no public
 * constructor.
 */
package me.nortavel.ormsync.model;

import java.util.Calendar;

import me.nortavel.ormprovider.annotation.Column;
import me.nortavel.ormprovider.annotation.NotifyOnChange;
import me.nortavel.ormprovider.model.Persistable;

@NotifyOnChange(table = "sync_users")
public class SyncUserOld implements Persistable{
	@Column(primaryKey = true)
	private long mId;
	@Column(name = "username")
	private String mUsername;
	@Column(name = "password")
	private String mPassword;
	@Column(name = "last_sync")
	private Calendar mLastSync;
	@Column(name = "other_values")
	private String mOtherValues;
	@Column(name = "logged_in")
	private boolean mLoggedIn;

	@Override
	public long getId() {
		return mId;
	}
	
    @SuppressWarnings("unused")
	private SyncUserOld() {
	
	}
}
