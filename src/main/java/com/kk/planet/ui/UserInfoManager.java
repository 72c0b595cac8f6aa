/*
 * Keeps the user's balance result in one app-wide LiveData and refreshes it from the coin balance
 * endpoint. fetchUserInfo sends a request only when the session has an auth key. On a successful
 * reply it stores the VIP time in the session, posts the result and calls onSuccess, and a VIP
 * user without an IM token also requests one. Rejected or empty replies and network errors call
 * onFailed. setCoins edits the cached value in place, and scheduleFetch runs a default fetch after
 * a delay.
 */
package com.kk.planet.ui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.kk.planet.im.ChatManager;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class UserInfoManager {
    public static final Companion Companion = new Companion();
    /**
     * Created once when the class loads; getSharedInstance, obtain and Companion.getInstance all
     * return it.
     */
    private static final UserInfoManager instance = new UserInfoManager();
    /**
     * Bound to the main looper, so scheduled fetches start on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds no value until the first successful fetch posts one.
     */
    private final MutableLiveData<BalanceResult> userInfoLiveData = new MutableLiveData<>();

    public final MutableLiveData<BalanceResult> getUserInfoLiveData() {
        return this.userInfoLiveData;
    }

    /**
     * Nothing is written while there is no value yet. The same object is changed and written back, and
     * the long is narrowed to int, so 2147483648 becomes -2147483648.
     */
    public final void setCoins(long coins) {
        BalanceResult bResult = this.userInfoLiveData.getValue();
        if (bResult != null) {
            bResult.setCoins((int) coins);
            // Unlike postValue, setValue must be called on the main thread, and it notifies
            // observers at once.
            this.userInfoLiveData.setValue(bResult);
        }

    }

    public final void fetchUserInfo(final Function1<? super BalanceResult, Unit> onSuccess, final Function0<Unit> onFailed) {
        // With no auth key nothing is sent and neither callback runs.
        if (!TextUtils.isEmpty(UserSession.getAuthKey())) {
            RetrofitClient.create(UserApi.class).getCoinLeft().enqueue(new Callback<ApiResponse<BalanceResult>>() {
                @Override
                public void onResponse(Call<ApiResponse<BalanceResult>> call, Response<ApiResponse<BalanceResult>> response) {
                    // Retrofit leaves body() null for non-2xx replies, so those take the failure
                    // path below.
                    ApiResponse<BalanceResult> apiResp = response.body();
                    if (apiResp != null && apiResp.isSuccess() && apiResp.data != null) {
                        long vipTime = apiResp.data.getVipTime();
                        UserSession.setVipTime(vipTime);
                        // postValue reaches observers later on the main thread, so a getValue made
                        // inside onSuccess may still return the older result.
                        userInfoLiveData.postValue(apiResp.data);
                        onSuccess.invoke(apiResp.data);
                        // A VIP user without an IM token fetches one now.
                        if (apiResp.data.getVipTime() > 0L && !UserSession.hasRongCloudToken()) {
                            ChatManager.fetchImToken();
                        }
                    } else {
                        // Server rejections and missing data share the network-error path, so
                        // callers get one failure signal, and this Throwable carries no detail.
                        onFailure(call, new Throwable());
                    }

                }

                @Override
                public void onFailure(Call<ApiResponse<BalanceResult>> call, Throwable t) {
                    onFailed.invoke();
                }
            });
        }

    }

    public final void fetchUserInfoDefault() {
        // Only the LiveData and session side effects matter here; both callbacks do nothing.
        this.fetchUserInfo(OnSuccessNoOp.INSTANCE, OnFailedNoOp.INSTANCE);
    }

    public final void scheduleFetch() {
        // Runs 5000 ms later; each call queues its own fetch, so two calls within that time send
        // two requests.
        this.mainHandler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                UserInfoManager.this.fetchUserInfoDefault();
            }
        }, 5000L);
    }

    public static final UserInfoManager getSharedInstance() {
        return instance;
    }

    public static final UserInfoManager obtain() {
        return Companion.getInstance();
    }

    public static final class Companion {
        private Companion() {
        }

        public final UserInfoManager getInstance() {
            return UserInfoManager.getSharedInstance();
        }

    }
}
