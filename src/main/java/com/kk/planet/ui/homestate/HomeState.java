/*
 * Lists the four home match screens and builds a fresh child fragment for each one. HomeFragment
 * uses each constant's name as its child's tag, so renaming a constant changes the tag.
 */
package com.kk.planet.ui.homestate;

import androidx.fragment.app.Fragment;

import com.kk.planet.ui.videochat.base.BindingFragment;
import com.kk.planet.ui.videochat.match.MatchEmptyFragment;
import com.kk.planet.ui.videochat.match.MatchInitFragment;
import com.kk.planet.ui.videochat.match.MatchProgressFragment;
import com.kk.planet.ui.videochat.match.MatchedResultFragment;

import kotlin.NoWhenBranchMatchedException;

public enum HomeState {
    Init,
    Matching,
    Blank,
    Success;

    public final Fragment createFragment() {
        BindingFragment fragment;
        // Each call returns a new instance. No current constant reaches the default branch, so a
        // new constant needs its own case here.
        switch (this) {
            case Init:
                fragment = new MatchInitFragment();
                break;
            case Matching:
                fragment = new MatchProgressFragment();
                break;
            case Blank:
                fragment = new MatchEmptyFragment();
                break;
            case Success:
                fragment = new MatchedResultFragment();
                break;
            default:
                throw new NoWhenBranchMatchedException();
        }
        return fragment;
    }
}
