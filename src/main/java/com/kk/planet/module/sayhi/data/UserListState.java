/*
 * Fetches the say-hi recommendation list and reports it as a Result LiveData: loading at once,
 * then one success or error, posted from OkHttp's callback thread.
 */
package com.kk.planet.module.sayhi.data;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.kk.planet.module.sayhi.SayHiUtilsKt;
import com.kk.planet.module.sayhi.data.model.RecommendedUser;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The recommendation list's answer: the users to greet.
 */
public final class UserListState {
    public List<RecommendedUser> users;

    /**
     * Loads the list from url with the app's HTTP client: loading first, then success, or error
     * when the request fails or the answer holds no list.
     */
    public static LiveData<Result<UserListState>> fetchUsers(String url) {
        // An observer that attaches right away sees the loading state before any answer arrives.
        MutableLiveData<Result<UserListState>> result = new MutableLiveData<>(Result.loading());
        SayHiUtilsKt.getRequestClient().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                result.postValue(Result.error());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                // Any HTTP status is parsed. A null body or a failed parse lands in the catch, and
                // a null state or missing list gives error as well. postValue is used because
                // OkHttp runs these callbacks off the main thread.
                try {
                    UserListState state = SayHiUtilsKt.parseJson(response.body().string(), UserListState.class);
                    result.postValue(state != null && state.users != null ? Result.success(state) : Result.error());
                } catch (Exception e) {
                    result.postValue(Result.error());
                }
            }
        });
        return result;
    }
}
