/*
 * Checked exception whose message appends " on " and the mutation's string form.
 */
package me.nortavel.ormsync.exception;

import me.nortavel.ormsync.model.Mutation;

public class MutationException extends Exception {
    public MutationException(String msg, Mutation mutation){
        super(msg + " on " + mutation.toString());
    }
}
