/*
 * Tracks a set of mutations through MutationObserver instances, one per enqueue call, each of
 * which moves its mutation among the pending, succeeded and failed maps through moveTo. Observers
 * call back into the package-private fields and call flush once nothing is pending. flush
 * unregisters every observer and, when a handler is set, posts the result of peekNextMutation as
 * the message object.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nortavel.ormprovider.logging.Logger;
import me.nortavel.ormsync.model.Mutation;

/**
 * a queue of observed mutations, sorted into pending, succeeded and failed ones.
 */
public class MutationQueue {
    public static int observerCount = 0;

    private static final String TAG = MutationQueue.class.getSimpleName();

    private final Context context;
    final InvalidateListener view;
    private List<MutationObserver> observers;
    /**
     * Null after construction. While it is null, each observer creates its own Handler and flush
     * posts no message.
     */
    Handler handler;
    LinkedHashMap<Long, Mutation> pending;
    LinkedHashMap<Long, Mutation> succeeded;
    LinkedHashMap<Long, Mutation> failed;

    public int pendingCount() {
        return pending.size();
    }

    public MutationQueue(Context context, InvalidateListener view) {
        this.context = context;
        this.view = view;
        observers = new ArrayList<>();
        handler = null;
        pending = new LinkedHashMap<>();
        succeeded = new LinkedHashMap<>();
        failed = new LinkedHashMap<>();
    }

    public void flush() {
        for (MutationObserver observer : observers) {
            observer.unregister();
        }

        if (handler != null) {
            Message message = new Message();
            message.obj = peekNextMutation();
            handler.sendMessage(message);
        }

        observers.clear();
    }

    public void enqueue(Mutation mutation) {
        Logger.log(TAG, "added mutation: " + mutation.toString());
        observers.add(new MutationObserver(this, getContext(), mutation, false));
    }

    private Context getContext() {
        return context;
    }

    /**
     * once nothing is pending, returns the first failed mutation, else the last succeeded one
     */
    public Mutation peekNextMutation() {

        Mutation current = null;
        // Returns null while anything is pending, when nothing was ever observed, or when no
        // observed mutation was sorted into a map.
        if (pending.size() == 0 && observers.size() + succeeded.size() + failed.size() > 0) {
            // Example: failed {7} with succeeded {5, 9} returns 7; with only succeeded {5, 9} it
            // returns 9, the entry last inserted into that map.
            if (failed.size() > 0) {
                current = (Mutation) failed.values().toArray()[0];
            } else if (succeeded.size() > 0) {
                current = (Mutation) succeeded.values().toArray()[succeeded.size() - 1];
            } else {
                current = null;
            }
        }
        return current;
    }

    public boolean isWaiting() {
        // True only while observers are registered and at least one mutation is still pending.
        return observers.size() > 0 && pending.size() > 0;
    }

    public boolean hasFinished() {
        return pending.size() == 0 && failed.size() + succeeded.size() > 0;
    }

    /**
     * Removes the id from the two other maps and puts it into target, so each id sits in at most
     * one map. Putting an id that is already in target updates the value but keeps its original
     * insertion position.
     */
    final void moveTo(Mutation mutation, LinkedHashMap<Long, Mutation> target) {
        if (target != succeeded) {
            succeeded.remove(mutation.getId());
        }

        if (target != failed) {
            failed.remove(mutation.getId());
        }

        if (target != pending) {
            pending.remove(mutation.getId());
        }

        target.put(mutation.getId(), mutation);
    }
}
