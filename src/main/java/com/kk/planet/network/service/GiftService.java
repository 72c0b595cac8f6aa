/*
 * Declares the gift endpoints. The gift list comes back as a plain Retrofit Call, which the caller
 * must enqueue or execute itself. Sending a gift is a form POST returned as an Observable,
 * carrying the gift code, the recipient and the scene.
 */
package com.kk.planet.network.service;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.GiftList;
import com.kk.planet.network.model.SendGiftResult;

import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface GiftService {
    @GET("kk/gift/list")
    Call<GiftList> getGiftList();

    @FormUrlEncoded
    @POST("kk/gift/send")
    Observable<ApiResponse<SendGiftResult>> sendGift(@Field("code") int code,
                                              @Field("toUserId") String toUserId,
                                              @Field("scene") String scene);
}
