/*
 * The constructor starts one countdown from now to ChargeManager's deadline. Each tick rewrites
 * timerText, and the finish writes 00:00:00 and turns activeState false. getProduct hands out
 * ChargeManager's LiveData itself, so every holder sees the same product.
 */
package com.kk.planet.ui.charge;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.kk.planet.network.model.ChargeProduct;

import java.util.Locale;

/**
 * State of the new-user offer dialog: its product (ChargeManager), whether the offer still runs,
 * and the time left until ChargeManager's deadline, ticking each second.
 */
public class BenefitViewModel extends ViewModel {
    private final MutableLiveData<Boolean> activeState = new MutableLiveData<>(true);
    private final MutableLiveData<String> timerText = new MutableLiveData<>();
    private final CountdownTimer timer;

    public BenefitViewModel() {
        long left = ChargeManager.getInstance().getDeadline() - System.currentTimeMillis();
        timer = new CountdownTimer(left, 1000L, Looper.getMainLooper()) {
            @Override
            public void onTick(long millisUntilFinished) {
                timerText.setValue(format(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                timerText.setValue(format(0));
                activeState.setValue(false);
            }
        }.start();
    }

    /**
     * Whole seconds split into hours, minutes and seconds: 3725000 ms is 3725 s, printed
     * "01:02:05". Hours are not wrapped, so 100 hours prints "100:00:00".
     */
    static String format(long millis) {
        long s = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public LiveData<Boolean> getActiveState() {
        return activeState;
    }

    public LiveData<ChargeProduct> getProduct() {
        return ChargeManager.getInstance().getProduct();
    }

    public LiveData<String> getTimerText() {
        return timerText;
    }

    @Override
    protected void onCleared() {
        // Stops the countdown when the owner is gone, so the timer writes to these LiveData no
        // more.
        timer.cancel();
    }
}
