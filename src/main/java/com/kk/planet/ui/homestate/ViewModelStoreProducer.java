package com.kk.planet.ui.homestate;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import h.w.c.Function0;
import h.w.d.Intrinsics;
import h.w.d.Lambda;

/**
 * Asks the owner supplier for its store on each call. The supplied object must be a
 * ViewModelStoreOwner, or the cast throws ClassCastException.
 */
public final class ViewModelStoreProducer extends Lambda implements Function0<ViewModelStore> {
    final Function0 ownerProducer;

    public ViewModelStoreProducer(Function0 function0) {
        super(0);
        ownerProducer = function0;
    }

    @Override
    public final ViewModelStore invoke() {
        ViewModelStore viewModelStore = ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
        Intrinsics.a((Object) viewModelStore, "ownerProducer().viewModelStore");
        return viewModelStore;
    }
}
