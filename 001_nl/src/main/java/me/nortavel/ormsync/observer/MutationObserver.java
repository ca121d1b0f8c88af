/*
 * Watches one Mutation row's item uri and keeps the owning MutationQueue's pending, succeeded and
 * failed maps in step with it. On construction it registers itself and files the mutation by its
 * current state, and on each change it reloads the row with its child cascade mutations. Once the
 * mutation has ended, it enqueues each child, which creates further observers. It then invalidates
 * the view, flushes the queue if nothing is pending, and stops observing.
 */
package me.nortavel.ormsync.observer;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import me.nortavel.ormprovider.loader.EntityLoader;
import me.nortavel.ormprovider.meta.MetaTable;
import me.nortavel.ormsync.model.Mutation;

/**
 * observes a single mutation and moves it between the lists of its queue as its state changes.
 */
class MutationObserver extends ContentObserver {

    final MutationQueue queue;
    private final Context context;
    private boolean unregistered = false;
    private Mutation mutation;
    private Uri uri;

    public MutationObserver(MutationQueue queue, Context context, Mutation mutation, boolean notifyForDescendents) {
        // Uses the queue's handler if one is set, otherwise a new Handler bound to the current
        // thread's Looper, so the constructor then has to run on a thread that has one.
        super(queue.handler != null ? queue.handler : new Handler());
        this.queue = queue;
        this.context = context;
        this.mutation = mutation;
        this.uri = MetaTable.forClass(Mutation.class).getItemUri("" + mutation.getId());
        context.getContentResolver().registerContentObserver(this.uri, notifyForDescendents, this);

        // An ended mutation whose end state is neither 3 nor 4 is put into no map here, whereas
        // onChange throws for it.
        if (this.mutation.isEnded()) {
            if (this.mutation.getEndState() == 3) {
                queue.moveTo(this.mutation, queue.succeeded);
            } else if (this.mutation.getEndState() == 4) {
                queue.moveTo(this.mutation, queue.failed);
            }
        } else {
            queue.moveTo(this.mutation, queue.pending);
        }

        // Increments the static counter shared by all queues.
        queue.observerCount++;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!unregistered) {
            // reload the mutation together with its child cascade mutations
            Mutation loaded = new EntityLoader<>(context, Mutation.class)
                    .include("mChildrenCascadeMutations")
                    .findById(mutation.getId());
            if (loaded == null) {
                // the mutation row no longer exists
                unregister();
                return;
            }
            mutation = loaded;

            if (mutation.isEnded()) {

                if (mutation.getEndState() == 3) {
                    queue.moveTo(mutation, queue.succeeded);
                } else if (mutation.getEndState() == 4) {
                    queue.moveTo(mutation, queue.failed);
                } else {
                    throw new RuntimeException("invalid endstate of mutation " + mutation);
                }

                // add each cascaded mutation as an observable
                for (Mutation childMutation : mutation.getChildrenCascadeMutations()) {
                    // Children are enqueued before the pending check below, so a child that has
                    // not ended lands in pending and keeps the queue from flushing.
                    queue.enqueue(childMutation);
                }

                if (queue.view != null) {
                    queue.view.invalidateView();
                }

                if (queue.pending.size() == 0) {
                    queue.flush();
                }

                // Stops observing this row; calling it again after flush has already unregistered
                // it does nothing, because of the flag.
                unregister();
            } else {
                queue.moveTo(mutation, queue.pending);
            }
        }
    }

    public void unregister() {
        if (unregistered == false) {
            unregistered = true;
            context.getContentResolver().unregisterContentObserver(this);
        }
    }
}
