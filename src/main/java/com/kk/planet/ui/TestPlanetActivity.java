/*
 * Developer screen of buttons that run single features by hand. One click listener handles every
 * button by switching on the view id. The handled buttons upload a bitmap, log URL counts, show a
 * recharge dialog whose login events go to LoginTracker, open login with a VIP dialog, and reset a
 * stored count. showNewUserBenefitDialog takes a View, which matches the signature of an XML
 * onClick handler.
 */
package com.kk.planet.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.kk.planet.network.UrlStatInterceptor;
import com.kk.planet.network.s3.BitmapUploader;
import com.kk.planet.payment.popup.dialog.OldUserRepurchaseDialog;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.LoginTracker;
import com.kk.planet.ui.videochat.RechargeDialog;
import com.kkplanet.chat.R;

public class TestPlanetActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test);

        bindClickListeners();
    }

    private void bindClickListeners() {
        findViewById(R.id.btn_test_called).setOnClickListener(this);
        findViewById(R.id.btn_test_calling).setOnClickListener(this);
        findViewById(R.id.btn_test_s3).setOnClickListener(this);
        findViewById(R.id.btn_test_nocoin_dialog).setOnClickListener(this);
        findViewById(R.id.btn_baby_accept).setOnClickListener(this);
        findViewById(R.id.btn_can_receive_notify).setOnClickListener(this);
        findViewById(R.id.btn_test_vip_dialog).setOnClickListener(this);
        findViewById(R.id.btn_reset_videocount).setOnClickListener(this);
        findViewById(R.id.btn_test_crash).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Switching on R.id values needs them to be compile-time constants, which they are in an
        // application module. Ids with no case fall through with no effect.
        switch (v.getId()) {
            case R.id.btn_test_s3:
                // Decodes the launcher icon and hands it to a BitmapUploader with the /avatar/
                // path, and start() kicks off the upload.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                BitmapUploader uploader = new BitmapUploader(bitmap, "/avatar/");
                uploader.start();
                break;
            case R.id.btn_baby_accept:
                // This writes the counts that UrlStatInterceptor has collected to its log.
                UrlStatInterceptor.INSTANCE.logCounts();

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 2000);
                break;
            case R.id.btn_test_nocoin_dialog:
                // The recharge dialog is shown with a scene of test and an empty final argument.
                RechargeDialog dialog = new RechargeDialog(this, new LoginHelper.LoginCallback() {
                    @Override
                    public void onFailed(int loginFailed) {
                        // Inside the anonymous class, this refers to the callback object, not the
                        // activity, so LoginTracker receives the callback instance.
                        LoginTracker.onFailed(this, loginFailed);
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onStart() {
                        LoginTracker.onStart(this);
                    }

                    @Override
                    public void onCancel() {
                        LoginTracker.onCancel(this);
                    }

                    @Override
                    public void onPending() {
                        LoginTracker.onPending(this);
                    }

                    @Override
                    public void onFinish() {
                        LoginTracker.onFinish(this);
                    }
                }, "test", "");
                dialog.show();
                break;
            case R.id.btn_test_vip_dialog:
                LoginPlanetActivity.launch(this);
                // The login activity is started and the VIP dialog is then shown on this activity,
                // and its listener only dismisses it.
                SubVipDialog vipDialog = new SubVipDialog(this, dialog1 -> dialog1.dismiss());
                vipDialog.show();
                break;
            case R.id.btn_reset_videocount:
                // The k_match_video_count_perday key is overwritten with an empty string.
                PrefsStore.putStringPref("k_match_video_count_perday", "");
                break;
        }
    }

    /**
     * Passes a null second argument and an empty third argument, and the dialog is shown only when
     * OldUserRepurchaseDialog.showIfAllowed agrees.
     */
    public void showNewUserBenefitDialog(View view) {
        OldUserRepurchaseDialog.showIfAllowed(this, null, "");
    }
}
