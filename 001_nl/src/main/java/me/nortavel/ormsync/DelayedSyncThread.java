/*
 * Waits a fixed delay, then starts a sync on the service unless deactivate was called in the
 * meantime; the volatile flag makes a cancellation from another thread visible here.
 */
package me.nortavel.ormsync;

import android.os.SystemClock;

public class DelayedSyncThread extends Thread {
	OrmSyncService service;
	volatile boolean active;
	private long delay;
	
	public DelayedSyncThread(OrmSyncService service, long delay) {
		this.service = service;
		this.delay = delay;
		this.active = true;
	}
	
	@Override
	public void run() {
		SystemClock.sleep(delay);
		if(active) {
			service.startSync();
		}
	}
	
	public void deactivate() {
		active = false;
	}
}
