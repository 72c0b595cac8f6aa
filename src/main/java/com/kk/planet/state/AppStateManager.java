/*
 * A single shared instance, reached through INSTANCE; the private constructor stops any other from
 * being made.
 */
package com.kk.planet.state;

/**
 * Session-scoped app state, cleared at sign-out. No state is kept in it yet, so clear has nothing
 * to drop.
 */
public final class AppStateManager {

    public static final AppStateManager INSTANCE = new AppStateManager();

    private AppStateManager() {
    }

    public void clear() {
    }
}
