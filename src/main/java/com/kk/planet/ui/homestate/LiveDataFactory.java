/*
 * Builds the MutableLiveData behind HomeViewModel's match results. It starts at Resource.idle(),
 * so a new observer gets an idle value before any request.
 */
package com.kk.planet.ui.homestate;

import androidx.lifecycle.MutableLiveData;

import com.kk.planet.network.Resource;
import com.kk.planet.ui.chat.MatchUser;

import kotlin.jvm.functions.Function0;

final class LiveDataFactory implements Function0<MutableLiveData<Resource<MatchUser>>> {
    public static final LiveDataFactory INSTANCE = new LiveDataFactory();

    @Override
    public final MutableLiveData<Resource<MatchUser>> invoke() {
        return new MutableLiveData<>(Resource.idle());
    }
}
