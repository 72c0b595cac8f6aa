/*
 * Launch screen that zooms its background for 3 seconds and then acts when a 4 second countdown
 * ends. If the guide flag is already set it opens the main screen and finishes. Otherwise it
 * fetches the user from the server: on success it stores the user, connects chat, starts the
 * seduce controller, posts event code 3, sets the guide flag and opens the main screen. On any
 * failure it opens the login screen instead. onDestroy cancels the countdown so it cannot fire
 * after the activity is gone.
 */
package com.kk.planet.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.ImSeduceManager;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kkplanet.chat.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 描述：启动Activity
 */
public class SplashPlanetActivity extends BaseActivity {

    private View backgroundView;
    /**
     * The countDownInterval of 1000 ms only drives onTick, which does nothing, so in effect this
     * is a single 4000 ms delay.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(4000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The guide flag is set only after a successful fetch in login, so until one succeeds
            // every launch goes through the fetch again.
            if (!UserSession.isGuideShown()) {
                login();
            } else {
                goToMain();
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        initViews();
        startZoomAnimation();

        countDownTimer.start();

        PageTrackerKt.trackShow("splash_p");
    }

    private void initViews() {
        backgroundView = findViewById(R.id.sdv_bg);
    }

    private void login() {
        // The response is handled by hand instead of through BaseActivity.enqueue, so that every
        // kind of failure takes one path to the login screen.
        RetrofitClient.create(UserApi.class).getUser().enqueue(new Callback<ApiResponse<UserBean>>() {
            @Override
            public void onFailure(Call<ApiResponse<UserBean>> call, Throwable t) {
                // The login screen is started with the application context and before the
                // isFinishing check, so it opens even if this activity is already finishing.
                LoginPlanetActivity.launch(MeetPlanetApp.getContext());
                if(!isFinishing()) {
                    showToastResId(R.string.login_failed_text);
                    finish();
                }
            }

            @Override
            public void onResponse(Call<ApiResponse<UserBean>> call, Response<ApiResponse<UserBean>> response) {
                ApiResponse<UserBean> body = response.body();
                // A non-2xx response has a null body in Retrofit, so it fails here along with a
                // false isSuccess or missing data.
                if (body != null && body.isSuccess() && body.data != null) {
                    UserBean user = body.data;

                    UserSession.updateUserInfo(user);
                    ChatManager.connect(user.getRongCloudTk());
                    ImSeduceManager.controller.start();

                    EventBusHelper.post(3);

                    UserSession.markGuideShown();

                    goToMain();

                    // The main screen is already started at this point, so the check only skips
                    // the toast and finish on an activity that is already finishing.
                    if (isFinishing()) {
                        return;
                    }

                    showToastResId(R.string.login_suc_text);
                    finish();
                } else {
                    // Routes every bad response through onFailure with a plain Throwable, so both
                    // cases end on the login screen.
                    onFailure(call, new Throwable());
                }
            }
        });
    }

    private void startZoomAnimation() {
        backgroundView.animate().scaleX(1.5f).scaleY(1.5f).setDuration(3000).start();
    }

    private void goToMain() {
        Intent intent = new Intent(this, MainPlanetActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from running login or goToMain after destruction, and setting
        // the field to null makes a second call skip this block.
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        backgroundView.clearAnimation();
    }
}
