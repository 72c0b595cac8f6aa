package com.kk.planet.network.service;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.network.model.FreeVideoInfo;
import com.kk.planet.network.model.SeduceMsg;
import com.kk.planet.network.user.UserBean;

import java.util.List;

import g.a.e_2;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every method here returns e_2 wrapping ApiResponse.
 */
public interface UserService {
    /**
     * babyId and originalVc are sent as query parameters, and Retrofit leaves out a query
     * parameter whose value is null.
     */
    @GET("kk/user/getMsg")
    e_2<ApiResponse<SeduceMsg>> getMessage(@Query("babyId") String babyId,
                                           @Query("originalVc") String originalVc);

    @GET("kk/config/common")
    e_2<ApiResponse<CommonConfig>> getCommonConfig();

    /**
     * 注册融IM
     */
    @POST("kk/user/registerRongCloud")
    e_2<ApiResponse<UserBean>> registerRongCloud();

    @GET("kk/user/fcvList")
    e_2<ApiResponse<List<FreeVideoInfo>>> getFcvList();
}
