/*
 * Declares the Retrofit endpoints for account, payment, presence and config calls, all relative to
 * the client's base URL. Most methods return a Call that the caller must execute or enqueue;
 * getCurrencyByScene and getPaid return RxJava Observables instead. Form-encoded methods send
 * their @Field values in the request body, and Retrofit leaves out any field whose value is null.
 */
package com.kk.planet.network.user;

import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BabyItem;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.model.BaseResponse;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.model.PayConfig;

import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;
import io.reactivex.Observable;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public interface UserApi {

    @GET("kk/pay/config")
    Call<ApiResponse<PayConfig>> getPayConfig(
            @Query("currency") String currency
    );

    @GET("kk/pay/currency/list")
    Call<ApiResponse<List<ChargeProduct>>> getCurrencyList(
            @Query("payType") String payType,
            @Query("currency") String currency
    );

    /**
     * The password is sent in the form body, not in the query string.
     */
    @FormUrlEncoded
    @POST("kk/user/login")
    Call<ApiResponse<UserBean>> login(
            @Field("userId") String userId,
            @Field("password") String pwd);

    @FormUrlEncoded
    @POST("kk/user/feedback")
    Call<ResponseBody> sendFeedback(
            @Field("email") String email,
            @Field("content") String content);

    @SuppressWarnings("UnusedReturnValue")
    @FormUrlEncoded
    @POST("kk/user/userInfo")
    Call<ApiResponse<UserBean>> getUserInfo(@Field("userId") String userId);


    @POST("kk/user")
    Call<ApiResponse<UserBean>> getUser();

    /**
     * Nothing is sent until the Observable is subscribed.
     */
    @GET("kk/pay/currency/payScene")
    Observable<ApiResponse<List<ChargeProduct>>> getCurrencyByScene(
            @Query("payScene") String scene,
            @Query("currency") String currency
    );

    @GET("kk/user/paid")
    Observable<ApiResponse<UserInfo>> getPaid();

    @SuppressWarnings("UnusedReturnValue")
    @FormUrlEncoded
    @POST("kk/user/bind")
    Call<ApiResponse<UserBean>> bindAccount(
            @Field("loginType") String type,
            @Field("thirdPlatformUserId") String platformUserId,
            @Field("verifyToken") String token);

    @POST("kk/user/signOut")
    Call<BaseResponse> signOut();

    @GET("kk/user/chatBabys")
    Call<ApiResponse<List<BabyItem>>> getChatBabies();

    /**
     * 心跳接口
     */
    @SuppressWarnings("UnusedReturnValue")
    @FormUrlEncoded
    @POST("kk/user/heart")
    Call<ApiResponse> sendHeart(@Field("userStatus") String userStatus, @Field("isFirst") boolean isFirst);

    @SuppressWarnings("unchecked")
    @FormUrlEncoded
    @POST("kk/user/statusList")
    Call<ApiResponse<HashMap<String, String>>> getStatusList(@Field("uids") String uids);

    /**
     * 获取云配置
     */
    @SuppressWarnings("unchecked")
    @GET("kk/config/cloudConfig")
    Call<ApiResponse<String>> getCloudConfig();

    /**
     * PUT with a form body; passing null for avatar or nickName leaves that field out, which makes
     * it possible to update just one of them.
     */
    @FormUrlEncoded
    @PUT("kk/user")
    Call<ApiResponse<UserBean>> updateUser(
            @Field("avatar") String avatar,
            @Field("nickName") String nickName
    );

    @GET("kk/user/coinLeft")
    Call<ApiResponse<BalanceResult>> getCoinLeft();
}
