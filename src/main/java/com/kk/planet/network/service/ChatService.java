/*
 * Declares the Retrofit endpoints for video chat calls: placing, refusing, cancelling, accepting,
 * joining, rating, exchanging and validating a call, plus fetching a video. Every method returns
 * an RxJava Observable, so a request is sent only when something subscribes, and it is sent again
 * on each new subscription. The POST methods are form-encoded, so each @Field becomes a key in the
 * request body, and the GET methods put their @Query values in the URL. A call is placed with a
 * numeric target id, while most later endpoints take a string chatId. callUser and acceptCall
 * return their own result types, and the rest return an ApiResponse wrapper.
 */
package com.kk.planet.network.service;

import com.kk.planet.network.model.AcceptResult;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.CallResult;
import com.kk.planet.network.model.ExchangeInfo;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Chat 相关Api定义
 */
public interface ChatService {

    @FormUrlEncoded
    @POST("kk/chat/call")
    Observable<CallResult> callUser(@Field("toId") long toId,
                             @Field("exchangeId") String exchangeId,
                             @Field("scene") String scene);
    @FormUrlEncoded
    @POST("kk/chat/refuse")
    Observable<ApiResponse<Object>> refuseCall(@Field("chatId") String chatId);

    /**
     * isExchange is an int rather than a boolean, so it goes into the form as its decimal text.
     */
    @FormUrlEncoded
    @POST("kk/chat/cancel")
    Observable<ApiResponse<Object>> cancelCall(@Field("chatId") String chatId,
                                @Field("isExchange") int isExchange,
                                @Field("reason") String reason);

    @FormUrlEncoded
    @POST("kk/chat/rate")
    Observable<ApiResponse<Object>> rateCall(@Field("chatId") String chatId,
                              @Field("evaluation") String evaluation);

    /**
     * The boolean isForeground is written into the form through its string form, true or false.
     */
    @FormUrlEncoded
    @POST("kk/chat/exchange")
    Observable<ApiResponse<ExchangeInfo>> exchangeCall(@Field("exchangeId") String exchangeId,
                                                @Field("isForeground") boolean isForeground);

    @FormUrlEncoded
    @POST("kk/chat/join")
    Observable<ApiResponse<Object>> joinCall(@Field("chatId") String chatId);

    @GET("kk/user/video")
    Observable<ApiResponse<Object>> getVideo(@Query("chatId") String chatId,
                              @Query("babyId") String babyId);

    @FormUrlEncoded
    @POST("kk/chat/accept")
    Observable<AcceptResult> acceptCall(@Field("chatId") String chatId);

    /**
     * 视频通话验证
     */
    @GET("kk/chat/validate")
    Observable<ApiResponse<Boolean>> validateChat(@Query("chatId") String chatId);
}
