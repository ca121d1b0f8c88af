package me.nortavel.ormprovider;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ensures unreleased locks will not block forever. Once a second it checks the
 * acquired locks, forcefully releases every lock that was held longer than the
 * maximum lock time and logs a warning for it.
 */
class LockMonitorThread extends Thread {
    final OrmProvider<?> provider;

    LockMonitorThread(OrmProvider<?> provider) {
        this.provider = provider;
    }

    @Override
    public void run() {
        // Clearing lockMonitorRunning stops the loop after at most one more sleep.
        while (provider.lockMonitorRunning) {
            SystemClock.sleep(Math.round(1000.0F));
            List<Map.Entry<String, Long>> hanging = new ArrayList<Map.Entry<String, Long>>();
            Long now = System.currentTimeMillis();
            String lockPrefix;
            // The timestamps and the prefix are read together under lockSync; releaseLock is
            // called only after leaving it.
            synchronized (provider.lockSync) {
                lockPrefix = provider.lockPrefix;
                for (Map.Entry<String, Long> e : provider.lockTimes.entrySet()) {
                    // Example: a lock taken at 10000 is released at a check where now is 13500,
                    // and the log reports an overrun of 500 ms.
                    if (e.getValue() < now - 3000L) {
                        hanging.add(e);
                    }
                }
            }

            for (Map.Entry<String, Long> e : hanging) {
                final String lockName = lockPrefix + "_" + e.getKey();
                provider.releaseLock(lockName);
                Log.w("OrmProvider", String.format("OrmResolver %s surpassed " + "maximum lock time of %d ms with %d ms. " + "The lock for this OrmResolver has been released.", lockName, 3000L, now - e.getValue() - 3000L));
            }
        }
    }
}
