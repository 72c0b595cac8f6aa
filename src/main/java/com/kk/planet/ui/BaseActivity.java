/*
 * Base activity that makes every subclass's status bar transparent in onCreate and lets content
 * draw under it. It also offers toast helpers and a static enqueue that turns a Retrofit
 * ApiResponse call into a single success or error callback. setLightStatusBar is for pages that
 * need dark status bar icons. Because applyTransparentStatusBar replaces the decor view's whole
 * system UI flag set, setLightStatusBar only lasts if it is called after super.onCreate.
 */
package com.kk.planet.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.network.ApiException;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.model.ApiResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：Activity 基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * @param isDarkIcon 是否是暗的 Icon
     */
    public static boolean setLightStatusBar(Activity activity, boolean isDarkIcon) {
        // The light status bar flag exists only from API 23, so older devices get false and keep
        // light icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            if (decor != null) {
                int oldVisibility = decor.getSystemUiVisibility();
                int newVisibility = oldVisibility;
                if (isDarkIcon) {
                    newVisibility = oldVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    newVisibility = oldVisibility & (~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                // The flags are written only when they actually change, yet the method still
                // returns true, meaning the request could be honoured, not that anything changed.
                if (decor.getSystemUiVisibility() != newVisibility) {
                    decor.setSystemUiVisibility(newVisibility);
                }
                return true;
            }
        }
        return false;
    }

    public static void applyTransparentStatusBar(Window window) {
        // setStatusBarColor and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS need API 21, so older devices
        // keep the default bar.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        // The translucent flag must be cleared, otherwise the system draws its own scrim and
        // ignores the colour set below.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // This call sets the whole flag set rather than adding to it, which drops any light status
        // bar flag set earlier. The two layout flags let the content extend under the status bar.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * Exactly one callback method runs per call. A transport failure passes the Throwable through,
     * a non-2xx status or a null body becomes an IOException, and a body whose isSuccess is false
     * becomes an ApiException carrying its code and message. With a null callback the result is
     * simply dropped.
     */
    public static <T> void enqueue(Call<ApiResponse<T>> call, final ResponseCallback<T> callback) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                if (callback != null)
                    callback.onError(t);
            }

            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                if (callback == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    callback.onError(new IOException("response is not successful"));
                    return;
                }
                ApiResponse<T> body = response.body();
                if (body != null) {
                    if (body.isSuccess()) {
                        // Success is decided by the body's own flag, not only by HTTP status, and
                        // data is passed as it is, so it may still be null.
                        callback.onSuccess(body.data);
                    } else {
                        callback.onError(new ApiException(body.getErrorCode(), body.getErrorMessage()));
                    }
                } else {
                    callback.onError(new IOException("response body is null"));
                }
            }
        });
    }

    protected void showToast(String text) {
        // The application context is used so the toast does not hold on to this activity.
        Toast.makeText(MeetPlanetApp.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    protected void showToastResId(int resId) {
        String text = getString(resId);
        showToast(text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs for every subclass, after super.onCreate and before the subclass sets its
        // content view.
        applyTransparentStatusBar(getWindow());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
