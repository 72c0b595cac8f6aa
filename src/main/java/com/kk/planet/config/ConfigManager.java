/*
 * Holds the cloud config in a singleton that is created lazily. The first getInstance starts one
 * asynchronous request, and showCurrencyPrice keeps its default of false until that response
 * arrives. The response data is a JSON string parsed as an object, and only showCurrencyPrice is
 * read from it.
 */
package com.kk.planet.config;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.user.UserApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** The cloud config (kk/config/cloudConfig), loaded once when first used. */
public class ConfigManager {

    private static ConfigManager instance;

    /** Whether plan cards also show the price in the local currency. */
    public boolean showCurrencyPrice = false;

    public static synchronized ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
            // load only enqueues the request, so getInstance returns before the value is known. No
            // later call starts another load.
            instance.load();
        }
        return instance;
    }

    private void load() {
        RetrofitClient.create(UserApi.class).getCloudConfig().enqueue(new Callback<ApiResponse<String>>() {
            @Override
            public void onResponse(Call<ApiResponse<String>> call, Response<ApiResponse<String>> response) {
                ApiResponse<String> body = response.body();
                if (body != null && body.isSuccess() && body.data != null) {
                    JsonElement show = JsonParser.parseString(body.data).getAsJsonObject().get("showCurrencyPrice");
                    // A missing key gives false. For example, data {"showCurrencyPrice":true} sets
                    // the field to true.
                    showCurrencyPrice = show != null && show.getAsBoolean();
                }
            }

            // On failure the field keeps whatever value it already had.
            @Override
            public void onFailure(Call<ApiResponse<String>> call, Throwable t) {
            }
        });
    }
}
