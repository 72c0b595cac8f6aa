/*
 * Memory and prefs hold the same config, stored as JSON under one key: saveConfig writes both,
 * reset clears both, and the getters load it lazily from prefs on the first read. fetchConfig only
 * talks to the server and reports back, while refreshConfig chains it into saveConfig. The methods
 * that touch this state are synchronized on the class, so a save on the main thread and a read
 * elsewhere don't interleave.
 */
package com.kk.planet.utils;

import android.text.TextUtils;

import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.network.service.UserService;
import com.kk.planet.prefs.PrefsStore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The server's common config (GET kk/config/common), kept in memory and in the prefs. The getters
 * return null until a config has been fetched and saved.
 */
public final class CommonConfigUtil {

    private static final String KEY = "kp_common_config";
    private static CommonConfig config;

    private CommonConfigUtil() {
    }

    public static synchronized CommonConfig getCommonConfig() {
        // While nothing is saved, every call reads prefs again, because config stays null.
        if (config == null) {
            String json = PrefsStore.getStringPref(KEY, "");
            if (!TextUtils.isEmpty(json)) {
                config = JsonUtils.fromJson(json, CommonConfig.class);
            }
        }
        return config;
    }

    public static CommonConfig getConfig() {
        return getCommonConfig();
    }

    public static CommonConfig getCachedConfig() {
        return getCommonConfig();
    }

    public static synchronized void saveConfig(CommonConfig value) {
        // Memory is set first and then prefs, both under the same lock, so a getter never sees one
        // updated without the other.
        config = value;
        PrefsStore.putStringPref(KEY, JsonUtils.toJson(value));
    }

    public static synchronized void reset() {
        config = null;
        // With a blank prefs entry, getCommonConfig finds nothing to parse and returns null.
        PrefsStore.putStringPref(KEY, "");
    }

    /** Fetches the config and hands it to callback on the main thread, without saving it. */
    public static void fetchConfig(ResponseCallback<CommonConfig> callback) {
        RetrofitClient.create(UserService.class).getCommonConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NoOpObserver<ApiResponse<CommonConfig>>() {
                    @Override
                    public void onNext(ApiResponse<CommonConfig> response) {
                        // A reply counts as success only when isSuccess holds and data is
                        // non-null; anything else goes to onError.
                        if (response.isSuccess() && response.data != null) {
                            callback.onSuccess(response.data);
                        } else {
                            callback.onError(new Throwable("response is no success"));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network and parsing failures reach the callback here, also on the main
                        // thread.
                        callback.onError(throwable);
                    }
                });
    }

    /** Fetches the config and saves it; a failure keeps the saved one. */
    public static void refreshConfig() {
        fetchConfig(new ResponseCallback<CommonConfig>() {
            @Override
            public void onSuccess(CommonConfig result) {
                saveConfig(result);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        });
    }
}
