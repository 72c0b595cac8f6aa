/*
 * Settings fragment that reads and writes the quiet-hours window kept in UserSession. Every
 * change, whether a switch toggle or a picked time, first writes UserSession and then calls
 * showQuietHours. That method reads UserSession again, so the rows always show the stored values
 * and never a local copy. Sign-out shows a loading indicator and sends the request asynchronously.
 * Both outcomes of that request dismiss the indicator.
 */
package com.kk.planet.ui.my;

import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.BaseResponse;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.BaseDialogFragment;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kkplanet.chat.R;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Settings: the quiet hours for incoming calls (UserSession's order time), About, and sign-out
 * (POST kk/user/signOut, then the session is cleared and only the login screen is left).
 */
public class MyFeaturePage extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Bound in onViewCreated before showQuietHours first runs; showQuietHours reads its checked
     * state and would fail if it were still unbound.
     */
    private Switch quietSwitch;
    private TextView startText;
    private TextView endText;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.meet_my_feature_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        quietSwitch = view.findViewById(R.id.switch_quiet_hours);
        startText = view.findViewById(R.id.tv_quiet_start);
        endText = view.findViewById(R.id.tv_quiet_end);
        // The stored value is set before the listener is attached, so restoring it neither writes
        // back to UserSession nor redraws the rows.
        quietSwitch.setChecked(UserSession.isCustomTimeDuration());
        quietSwitch.setOnCheckedChangeListener((button, checked) -> {
            UserSession.setCustomTimeDuration(checked);
            showQuietHours();
        });
        // One listener serves all five rows, and onClick tells them apart by view id.
        for (int id : new int[]{R.id.row_quiet_start, R.id.row_quiet_end, R.id.tv_about, R.id.btn_sign_out, R.id.iv_back}) {
            view.findViewById(id).setOnClickListener(this);
        }
        // The first draw happens here, because the restored switch state did not fire the
        // listener.
        showQuietHours();
    }

    // The window's rows show only while a custom window is on.
    private void showQuietHours() {
        // The parents of the two text views are hidden, so each whole row goes, label included.
        int visibility = quietSwitch.isChecked() ? View.VISIBLE : View.GONE;
        ((View) startText.getParent()).setVisibility(visibility);
        ((View) endText.getParent()).setVisibility(visibility);
        // Each value is padded to two digits, so hour 7 and minute 5 show as 07:05. Locale.US
        // keeps ASCII digits on any device locale.
        startText.setText(String.format(Locale.US, "%02d:%02d", UserSession.getOrderStartHour(), UserSession.getOrderStartMinute()));
        endText.setText(String.format(Locale.US, "%02d:%02d", UserSession.getOrderEndHour(), UserSession.getOrderEndMinute()));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.row_quiet_start) {
            // A 24-hour picker (last argument true) opens at the stored start time. Nothing
            // compares start with end, so a window such as 22:00 to 07:00 is stored just as it was
            // picked.
            new TimePickerDialog(activity, (picker, hour, minute) -> {
                UserSession.setOrderStartHour(hour);
                UserSession.setOrderStartMinute(minute);
                showQuietHours();
            }, UserSession.getOrderStartHour(), UserSession.getOrderStartMinute(), true).show();
        } else if (id == R.id.row_quiet_end) {
            new TimePickerDialog(activity, (picker, hour, minute) -> {
                UserSession.setOrderEndHour(hour);
                UserSession.setOrderEndMinute(minute);
                showQuietHours();
            }, UserSession.getOrderEndHour(), UserSession.getOrderEndMinute(), true).show();
        } else if (id == R.id.tv_about) {
            // AboutFragment opens in the shared container activity with no arguments.
            MEContainerPlanetActivity.start(activity, AboutFragment.class, null);
        } else if (id == R.id.btn_sign_out) {
            signOut();
        } else if (id == R.id.iv_back) {
            // Back closes this page with the base class's default animation.
            playDefaultAnimation();
        }
    }

    private void signOut() {
        showLoading();
        RetrofitClient.create(UserApi.class).signOut().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                dismissLoading();
                BaseResponse body = response.body();
                // A missing body or a non-success answer goes down the network-failure path. The
                // session is kept and the user sees the network toast.
                if (body == null || !body.isSuccess()) {
                    onFailure(call, null);
                    return;
                }
                // The session is cleared before the activity check, so it is gone even if the
                // screen closed while the request ran.
                UserSession.clearSession();
                // The login screen is not started when the host activity is gone, but the session
                // has already been cleared either way.
                if (!isActivityGone()) {
                    // The login screen replaces every page of the signed-out session.
                    startActivity(new Intent(activity, LoginPlanetActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                dismissLoading();
                // Any transport error ends here with the session untouched, so the user is still
                // signed in.
                showToast(R.string.network_is_not_available);
            }
        });
    }
}
