/*
 * Repurchase offer limits, held as a plain object. Each load returns a new copy with the defaults,
 * so changes made to one copy stay in that copy.
 */
package com.kk.planet.config;

/**
 * Limits of the old-user repurchase offer. The app has no remote source for them, so load gives
 * these defaults.
 */
public class RepurchaseConfig {

    public boolean enabled = true;
    public int maxCount = 3;
    public int intervalHours = 24;

    public static RepurchaseConfig load() {
        return new RepurchaseConfig();
    }
}
