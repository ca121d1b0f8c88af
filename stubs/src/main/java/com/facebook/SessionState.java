package com.facebook;

/**
 * Stand-in for the Facebook SDK's SessionState (SDK 3.0 jar, which no registry serves).
 */
public enum SessionState {
    CREATED, OPENING, OPENED, CLOSED;

    public boolean isOpened() {
        return this == OPENED;
    }
}
