/*
 * Produces the ViewModelStore of whatever its owner producer returns. That value must be a
 * ViewModelStoreOwner, such as a Fragment, or the cast throws ClassCastException.
 */
package com.kk.planet.ui.homestate;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

public final class ViewModelStoreProducer implements Function0<ViewModelStore> {
    final Function0 ownerProducer;

    public ViewModelStoreProducer(Function0 function0) {
        ownerProducer = function0;
    }

    @Override
    public final ViewModelStore invoke() {
        return ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
    }
}
