package com.kk.planet.ui.videochat.match;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;

import kotlin.jvm.functions.Function0;

/**
 * Supplies the view model store of the owner returned by the producer.
 */
public final class ViewModelStoreProducer implements Function0<ViewModelStore> {
    final Function0 ownerProducer;

    public ViewModelStoreProducer(Function0 ownerProducer) {
        this.ownerProducer = ownerProducer;
    }

    @Override
    public final ViewModelStore invoke() {
        // The owner is produced on every call. The cast throws ClassCastException if the producer
        // returns something that is not a ViewModelStoreOwner.
        return ((ViewModelStoreOwner) ownerProducer.invoke()).getViewModelStore();
    }
}
