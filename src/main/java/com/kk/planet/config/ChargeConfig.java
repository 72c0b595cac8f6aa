/*
 * Offer limits for new users, held as a plain object. Each load returns a fresh copy that holds
 * the defaults below.
 */
package com.kk.planet.config;

/**
 * Limits of the new-user first-charge offer. The app has no remote source for them, so load gives
 * these defaults.
 */
public class ChargeConfig {

    public boolean enabled = true;
    /** How long the offer runs, in minutes. */
    public int intervalMinutes = 30;
    public int maxCoinShowCount = 3;
    public int coinShowIntervalHours = 24;
    /**
     * The wallet open whose back offers it, as WalletFragment counts opens (the first reads 1; each
     * open of a new user adds one): the first.
     */
    public int deadlineOpen = 1;

    /**
     * Returns deadlineOpen widened to long. It is an open count, not a time.
     */
    public long getDeadline() {
        return deadlineOpen;
    }

    public static ChargeConfig load() {
        return new ChargeConfig();
    }
}
