package com.kk.planet.ui.homestate;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the fragment itself as the owner whose ViewModelStore backs the view model.
 */
public final class OwnerProducer extends Lambda<Fragment> implements Function0<Fragment> {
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
