/*
 * Returns the fragment it was given, so HomeFragment's ViewModel lazy uses that fragment as its
 * store owner.
 */
package com.kk.planet.ui.homestate;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

public final class OwnerProducer implements Function0<Fragment> {
    final Fragment fragment;

    public OwnerProducer(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return fragment;
    }
}
