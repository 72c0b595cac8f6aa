package com.kk.planet.ui.videochat.match;

import java.util.LinkedList;

public final class LinkedListUtilsKt {
    public static final Object pollFirstOrNull(LinkedList list) {
        return removeFirstOrNull(list);
    }

    private static final <T> T removeFirstOrNull(LinkedList<T> list) {
        // Returns null on an empty list instead of letting removeFirst throw.
        return list.isEmpty() ? null : list.removeFirst();
    }
}
