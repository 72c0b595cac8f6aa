package com.kk.planet.module.sayhi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Height is the computed item width, so grid cells are square.
 */
final class ItemHeightProvider extends Lambda<Integer> implements Function0<Integer> {
    public static final ItemHeightProvider INSTANCE = new ItemHeightProvider();

    ItemHeightProvider() {
        super(0);
    }

    public final int invokeInt() {
        return SayHiUtilsKt.getItemWidth();
    }

    @Override
    public Integer invoke() {
        return invokeInt();
    }
}
