/*
 * Shows an empty-state screen inflated from MatchEmptyBinding and, three seconds after its view is
 * created, asks its parent to return to the initial screen if that parent is a HomeFragment. The
 * delay runs on a main-looper Handler owned by the fragment. releaseResources, which onDestroy
 * calls, removes the pending timeout so it no longer runs once the fragment is destroyed.
 */
package com.kk.planet.ui.videochat.match;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.kk.planet.binding.MatchEmptyBinding;
import com.kk.planet.ui.homestate.HomeFragment;
import com.kk.planet.ui.videochat.base.BindingFragment;

import java.util.HashMap;

public final class MatchEmptyFragment extends BindingFragment<MatchEmptyBinding> {
    private HashMap viewCache;
    // Returns the parent to its initial state once the delay has passed
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public final void run() {
            Fragment parentFragment = MatchEmptyFragment.this.getParentFragment();
            // A parent of any other type, or no parent once detached, makes the timeout do
            // nothing.
            HomeFragment homeFragment = parentFragment instanceof HomeFragment ? (HomeFragment) parentFragment
                    : null;
            if (homeFragment != null) {
                homeFragment.showInit();
            }
        }
    };
    /**
     * Bound to the main looper so the timeout runs on the UI thread, where fragment calls are
     * allowed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void clearCachedViews() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void releaseResources() {
        handler.removeCallbacks(timeoutTask);
    }

    @Override
    public void onRefresh() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MatchEmptyBinding binding = MatchEmptyBinding.inflate(inflater, container, false);
        setViewBinding(binding);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The 3000 ms delay starts once the view exists; only releaseResources, reached from
        // onDestroy, cancels it.
        handler.postDelayed(timeoutTask, 3000L);
    }
}
