/*
 * Asks the user to rate a finished video chat with a good or bad emoji and sends the choice to the
 * server. The entry point waits for the given activity to be destroyed, then builds the dialog on
 * whatever activity is now on top of the activity stack, so the rating appears once the chat
 * screen is gone. The dialog closes when that host activity pauses, when the rating request
 * completes either way, or on the close view, back or an outside tap.
 */
package com.kk.planet.ui.videochat;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.service.ChatService;
import com.kk.planet.utils.ActivityStack;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class VideoChatEvaluateDialog extends Dialog implements View.OnClickListener{

    private final String chatId;
    private ImageView badEmojiView;
    private ImageView goodEmojiView;
    private View closeView;

    View rootView;

    // shows the dialog once the given activity has been destroyed
    public static void showWhenOwnerDestroyed(FragmentActivity activity, String chatId) {
        // An observer added to an already destroyed lifecycle gets no ON_DESTROY event, so this
        // case shows the dialog at once.
        if (activity.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            showDialog(chatId);
            return;
        }

        activity.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                showDialog(chatId);
            }
        });
    }

    private VideoChatEvaluateDialog(Activity activity, String chatId) {
        super(activity, R.style.DialogStyle);

        this.chatId = chatId;

        initDialog();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        rootView = LayoutInflater.from(activity).inflate(R.layout.wemt_dialog_evalute_vchat, null);

        setContentView(rootView);

        bindViews();
    }

    private void initDialog() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null) {
            return;
        }
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        int screenWidth = ScreenUtils.getScreenWidth();
        // Width is 80% of the screen width, e.g. a 1080-pixel screen gives 864 pixels; the cast
        // drops any fraction.
        lp.width = (int) (screenWidth * 0.8f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.7f;
        // Assigning flags replaces any flags already on the window, leaving only dim-behind, which
        // with dimAmount 0.7 darkens what lies behind the dialog.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.gravity = Gravity.CENTER;
        lp.format = PixelFormat.RGBA_8888;
        dialogWindow.setAttributes(lp);
    }

    private void submitRating(String rate) {
        // The request runs on the io scheduler and reports on the main thread, where showing a
        // toast and dismissing the dialog are allowed.
        RetrofitClient.create(ChatService.class).rateCall(chatId, rate)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NoOpObserver<ApiResponse>() {
                    @Override
                    public void onSuccess(ApiResponse o) {
                        super.onSuccess(o);
                        // Both outcomes close the dialog; success shows the rating-success toast,
                        // failure shows the no-internet toast.
                        Toast.makeText(MeetPlanetApp.getAppContext(), R.string.tip_rate_videochat_success, Toast.LENGTH_SHORT).show();
                        dismiss();
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        super.onFailure(e);
                        dismiss();
                        Toast.makeText(MeetPlanetApp.getAppContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void bindViews() {

        badEmojiView = (ImageView) rootView.findViewById(R.id.imv_bad_emoji);
        goodEmojiView = (ImageView) rootView.findViewById(R.id.imv_good_emoji);
        badEmojiView.setOnClickListener(this);
        goodEmojiView.setOnClickListener(this);

        closeView = rootView.findViewById(R.id.tv_close);
        closeView.setOnClickListener(this);
    }

    /**
     * Uses the top activity of the stack rather than the destroyed one, and does nothing when
     * there is none or it is finishing, since a dialog cannot be shown there.
     */
    private static void showDialog(String chatId) {
        final Activity activity = ActivityStack.getTopActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final VideoChatEvaluateDialog dialog = new VideoChatEvaluateDialog(activity, chatId);
        dialog.show();

        // Hosts with a lifecycle dismiss the dialog on their next pause; other activities keep it
        // until the user closes it.
        if (activity instanceof ComponentActivity) {
            ((ComponentActivity)activity).getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    @Override
    public void onClick(View v) {

        // Clicks are matched by identity against the views stored in bindViews; the close view
        // only dismisses and sends no rating.
        if (v == badEmojiView) {
            submitRating("");
        } else if (v == goodEmojiView) {
            submitRating("good");
        } else if (v == this.closeView) {
            dismiss();
        }
    }
}
