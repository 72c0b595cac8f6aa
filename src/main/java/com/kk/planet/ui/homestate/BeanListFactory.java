package com.kk.planet.ui.homestate;

import com.kk.planet.ui.chat.MatchUser;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.LinkedList;

/**
 * Supplies the empty list of matched users that onMatchSuccess appends to.
 */
final class BeanListFactory extends Lambda<LinkedList<MatchUser>> implements Function0<LinkedList<MatchUser>> {
    public static final BeanListFactory INSTANCE = new BeanListFactory();

    BeanListFactory() {
        super(0);
    }

    @Override
    public final LinkedList<MatchUser> invoke() {
        return new LinkedList<>();
    }
}
