package com.facebook;

/**
 * Stand-in for the Facebook SDK's Session. Facebook sign-in is not rebuilt: a session is created
 * and can be closed, but never opens.
 */
public class Session {

    private SessionState state = SessionState.CREATED;

    public SessionState getState() {
        return state;
    }

    public void close() {
        state = SessionState.CLOSED;
    }
}
