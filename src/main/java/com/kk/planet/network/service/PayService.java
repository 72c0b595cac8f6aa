/*
 * Declares the payment endpoints, each returning a Retrofit Call that the caller must enqueue or
 * execute, and a Call runs only once, so a retry needs clone(). Google purchases and subscriptions
 * send the signature and original JSON to the server along with attribution ids. The three create
 * order methods share one form shape of product id, currency and two attribution ids, differ only
 * in path, and return a PayOrder. Each of these order types has a GET that looks an order up by
 * orderId and returns its own result type. getGoogleSubscription takes no parameters and returns
 * the current subscription as VipInfo.
 */
package com.kk.planet.network.service;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.CodaOrder;
import com.kk.planet.network.model.MiddleEastOrder;
import com.kk.planet.network.model.PayOrder;
import com.kk.planet.network.model.PayssionOrder;
import com.kk.planet.network.model.VipInfo;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 支付相关API定义
 */
public interface PayService {

    /**
     * Google 支付
     *
     * @param signature   签名
     * @param originalJson 原始JSON
     * @return 支付结果
     */
    @FormUrlEncoded
    @POST("kk/pay/google")
    Call<ApiResponse<Object>> submitGooglePay(@Field("signature") String signature,
                                              @Field("originalJson") String originalJson,
                                              @Field("appsflyerId") String appsflyerId,
                                              @Field("advertisingId") String advertisingId);

    /**
     * Google 订阅
     *
     * @param signature  签名
     * @return 订阅结果
     */
    @FormUrlEncoded
    @POST("kk/pay/google/subscribe")
    Call<ApiResponse<Object>> subscribeGoogle(@Field("signature") String signature,
                                              @Field("originalJson") String originalJson,
                                              @Field("appsflyerId") String appsflyerId,
                                              @Field("gaid") String gaid,
                                              @Field("advertisingId") String advertisingId);

    @FormUrlEncoded
    @POST("kk/pay/coda")
    Call<ApiResponse<PayOrder>> createCodaOrder(@Field("productId") String productId,
                                                @Field("currency") String currency,
                                                @Field("appsflyerId") String appsflyerId,
                                                @Field("advertisingId") String advertisingId);

    @FormUrlEncoded
    @POST("kk/pay/payssion")
    Call<ApiResponse<PayOrder>> createPayssionOrder(@Field("productId") String productId,
                                                    @Field("currency") String currency,
                                                    @Field("appsflyerId") String appsflyerId,
                                                    @Field("advertisingId") String advertisingId);

    @FormUrlEncoded
    @POST("kk/pay/mep")
    Call<ApiResponse<PayOrder>> createMepOrder(@Field("productId") String productId,
                                               @Field("currency") String currency,
                                               @Field("appsflyerId") String appsflyerId,
                                               @Field("advertisingId") String advertisingId);

    @GET("kk/pay/payssion/order")
    Call<ApiResponse<PayssionOrder>> getPayssionOrder(@Query("orderId") String orderId);

    @GET("kk/pay/coda/order")
    Call<ApiResponse<CodaOrder>> getCodaOrder(@Query("orderId") String orderId);

    @GET("kk/pay/middleEastPay/order")
    Call<ApiResponse<MiddleEastOrder>> getMiddleEastOrder(@Query("orderId") String orderId);

    @GET("kk/pay/google/subscription/current")
    Call<ApiResponse<VipInfo>> getGoogleSubscription();
}
