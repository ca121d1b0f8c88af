package unnamed;

import android.os.Handler;

/*
 * Implement the scheduler interface by forwarding to the scheduler from the Android framework.
 */
public class HandlerScheduler implements Scheduler {
    /**
     * Bound to the Looper of the thread that creates this object, so that thread must have one.
     * Runnables run on that thread.
     */
    final private Handler handler = new Handler();

    @Override
    public void schedule(Runnable runnable, long delay) {
        handler.postDelayed(runnable, delay);
    }
}
