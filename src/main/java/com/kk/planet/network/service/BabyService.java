package com.kk.planet.network.service;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BabyDetailInfo;
import com.kk.planet.network.model.BabyItem;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Endpoints under kk/baby. List and info return Retrofit Calls, while the quality status returns
 * an Observable.
 */
public interface BabyService {
    @GET("kk/baby/list")
    Call<ApiResponse<List<BabyItem>>> getBabyList();

    @GET("kk/baby/info")
    Call<ApiResponse<BabyDetailInfo>> getBabyInfo(@Query("userId") String userId);

    /**
     * 获取 quality 状态
     */
    @GET("kk/baby/quality")
    Observable<ApiResponse<Boolean>> getQualityStatus();
}
