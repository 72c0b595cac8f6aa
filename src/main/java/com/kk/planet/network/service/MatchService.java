/*
 * Declares one endpoint that fetches a match as an Observable, and each subscription sends a new
 * GET.
 */
package com.kk.planet.network.service;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.ui.chat.MatchUser;

import io.reactivex.Observable;
import retrofit2.http.GET;

/**
 * Match相关Api定义
 */
public interface MatchService {

    @GET("kk/match/fetch")
    Observable<ApiResponse<MatchUser>> fetchMatch();
}
