/*
 * Declares user and config endpoints, each returning an Observable of ApiResponse. They fetch a
 * message for a baby id together with the originalVc value, fetch the common config, and fetch a
 * list of FreeVideoInfo. registerRongCloud is a POST with no parameters that returns a UserBean.
 */
package com.kk.planet.network.service;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.network.model.FreeVideoInfo;
import com.kk.planet.network.model.SeduceMsg;
import com.kk.planet.network.user.UserBean;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every method here returns an Observable wrapping ApiResponse.
 */
public interface UserService {
    @GET("kk/user/getMsg")
    Observable<ApiResponse<SeduceMsg>> getMessage(@Query("babyId") String babyId,
                                           @Query("originalVc") String originalVc);

    @GET("kk/config/common")
    Observable<ApiResponse<CommonConfig>> getCommonConfig();

    /**
     * 注册融IM
     */
    @POST("kk/user/registerRongCloud")
    Observable<ApiResponse<UserBean>> registerRongCloud();

    @GET("kk/user/fcvList")
    Observable<ApiResponse<List<FreeVideoInfo>>> getFcvList();
}
