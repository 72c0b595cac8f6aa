/*
 * Lazy initializer for the item height; it returns getItemWidth, so grid items come out square.
 */
package com.kk.planet.module.sayhi;

import kotlin.jvm.functions.Function0;

final class ItemHeightProvider implements Function0<Integer> {
    public static final ItemHeightProvider INSTANCE = new ItemHeightProvider();

    public final int invokeInt() {
        return SayHiUtilsKt.getItemWidth();
    }

    @Override
    public Integer invoke() {
        return invokeInt();
    }
}
