/*
 * One instance, made when the class loads, always returns the same Status object, so a change to
 * enabled through any caller is seen by all others.
 */
package com.kk.planet.manager.status;

/**
 * Process-wide holder of the user's status switch.
 */
public final class StatusManager {

    public static final class Status {
        public boolean enabled;
    }

    private static final StatusManager INSTANCE = new StatusManager();
    private final Status status = new Status();

    private StatusManager() {
    }

    public static StatusManager get() {
        return INSTANCE;
    }

    public Status getStatus() {
        return status;
    }
}
