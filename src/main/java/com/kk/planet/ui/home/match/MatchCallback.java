package com.kk.planet.ui.home.match;

/**
 * Marks the host of the match tab (the main screen); HomeFragment checks for it when attached.
 */
public interface MatchCallback {
}
