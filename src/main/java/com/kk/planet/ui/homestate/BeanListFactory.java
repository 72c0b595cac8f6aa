/*
 * Supplies the empty LinkedList that HomeViewModel's lazy bean list is built from, once, on the
 * first call to getBeanList.
 */
package com.kk.planet.ui.homestate;

import com.kk.planet.ui.chat.MatchUser;

import kotlin.jvm.functions.Function0;

import java.util.LinkedList;

final class BeanListFactory implements Function0<LinkedList<MatchUser>> {
    public static final BeanListFactory INSTANCE = new BeanListFactory();

    @Override
    public final LinkedList<MatchUser> invoke() {
        return new LinkedList<>();
    }
}
