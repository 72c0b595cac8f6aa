package com.kk.planet.ui.homestate;

import androidx.lifecycle.v;

import com.kk.planet.network.Resource;
import com.kk.planet.ui.chat.MatchUser;

import h.w.c.Function0;
import h.w.d.Lambda;

/**
 * Builds the view model's result holder with Resource.idle() as its starting value, so observers
 * see idle before any request.
 */
final class LiveDataFactory extends Lambda implements Function0<v<Resource<MatchUser>>> {
    public static final LiveDataFactory INSTANCE = new LiveDataFactory();

    LiveDataFactory() {
        super(0);
    }

    @Override
    public final v<Resource<MatchUser>> invoke() {
        return new v<>(Resource.idle());
    }
}
