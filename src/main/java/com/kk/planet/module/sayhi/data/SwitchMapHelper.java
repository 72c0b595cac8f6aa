/*
 * source is invoked once, when switchMap is called. Its value seeds a LiveData that nothing
 * changes afterwards, and load runs on that value once the returned LiveData is observed.
 */
package com.kk.planet.module.sayhi.data;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SwitchMapHelper {
    private SwitchMapHelper() {
    }

    /**
     * The LiveData that load gives for the source's value, followed as that value changes.
     */
    public static <X, Y> LiveData<Y> switchMap(Function0<X> source, Function1<X, LiveData<Y>> load) {
        return Transformations.switchMap(new MutableLiveData<>(source.invoke()), load);
    }
}
