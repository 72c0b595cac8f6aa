package com.kk.planet.ui.homestate;

import androidx.fragment.app.Fragment;

import h.w.c.Function0;
import h.w.d.Lambda;

/**
 * Supplies the fragment itself as the owner whose ViewModelStore backs the view model.
 */
public final class OwnerProducer extends Lambda implements Function0<Fragment> {
    final Fragment fragment;

    public OwnerProducer(Fragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Fragment invoke() {
        return fragment;
    }
}
