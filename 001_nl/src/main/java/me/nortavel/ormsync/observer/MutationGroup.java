/*
 * Takes a snapshot of a root Mutation and its grand-children cascade mutations, sorting each by
 * end state into pending, succeeded or failed maps keyed by id in encounter order. From those maps
 * the constructor derives, once, the mutation to show as current, whether only pending work
 * exists, the first success, the percentage of ended mutations, and whether everything has ended.
 * equals and hashCode compare only the three maps, so groups built from equal mutations compare
 * equal.
 */
package me.nortavel.ormsync.observer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import me.nortavel.ormsync.model.Mutation;

public class MutationGroup {

    private final Mutation current;
    private LinkedHashMap<Long, Mutation> pendingMutations;
    private LinkedHashMap<Long, Mutation> succeededMutations;
    private LinkedHashMap<Long, Mutation> failedMutations;
    private final boolean pendingOnly;
    private final Mutation firstSucceeded;
    private final int progress;
    private final boolean complete;

    /**
     * sorts the given mutation and its grand-children cascade mutations into pending, succeeded and failed ones
     */
    public MutationGroup(Mutation root) {
        pendingMutations = new LinkedHashMap<>();
        succeededMutations = new LinkedHashMap<>();
        failedMutations = new LinkedHashMap<>();

        // The root is added first, so within its own map it comes before its cascade mutations.
        final List<Mutation> families = new ArrayList<>();

        if (root != null) {
            families.add(root);
            families.addAll(root.getGrandChildrenCascadeMutations());

            for (Mutation m : families) {
                if (m.isEnded()) {
                    // End state 3 counts as success; any other end state counts as failure.
                    if (m.getEndState() == 3) {
                        succeededMutations.put(m.getId(), m);
                    } else {
                        failedMutations.put(m.getId(), m);
                    }
                } else {
                    pendingMutations.put(m.getId(), m);
                }
            }
        }


        // current is set only when nothing is pending. It takes the first failed mutation if there
        // is one, otherwise the first succeeded one, which is the root whenever the root
        // succeeded.
        if (pendingMutations.isEmpty()) {
            if (failedMutations.size() > 0) {
                current = failedMutations.values().iterator().next();
            } else if (succeededMutations.size() > 0) {
                current = succeededMutations.values().iterator().next();
            } else {
                current = null;
            }
        } else {
            current = null;
        }

        // Since current is always null while something is pending, this is true exactly when the
        // pending map is non-empty.
        pendingOnly = pendingMutations.size() > 0 && current == null;

        if (succeededMutations.size() > 0) {
            firstSucceeded = succeededMutations.values().iterator().next();
        } else {
            firstSucceeded = null;
        }

        final int sortedCount = pendingMutations.size() + succeededMutations.size() + failedMutations.size();
        // The float cast avoids integer division. Example: 1 pending, 2 succeeded and 1 failed
        // give 3 / 4 * 100 = 75. A null root leaves all maps empty, so progress is 0.
        progress = sortedCount > 0 ? Math.round(((float)succeededMutations.size() + failedMutations.size()) / sortedCount * 100) : 0;

        // A null root gives false even though nothing is pending.
        complete = pendingMutations.isEmpty() && (failedMutations.size() + succeededMutations.size() > 0);
    }

    public Mutation getCurrent() {
        return current;
    }

    public Mutation getFirstSucceeded() {
        return firstSucceeded;
    }

    public boolean isPendingOnly() {
        return pendingOnly;
    }

    public boolean isComplete() {
        return complete;
    }

    public int getFailedCount() {
        return failedMutations.size();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MutationGroup)) return false;

        MutationGroup that = (MutationGroup) o;

        if (failedMutations != null ? !failedMutations.equals(that.failedMutations) : that.failedMutations != null)
            return false;
        if (pendingMutations != null ? !pendingMutations.equals(that.pendingMutations) : that.pendingMutations != null)
            return false;
        if (succeededMutations != null ? !succeededMutations.equals(that.succeededMutations) : that.succeededMutations != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = pendingMutations != null ? pendingMutations.hashCode() : 0;
        result = 31 * result + (succeededMutations != null ? succeededMutations.hashCode() : 0);
        result = 31 * result + (failedMutations != null ? failedMutations.hashCode() : 0);
        return result;
    }
}
