/*
 * Walks the launcher flow once and prints what each screen shows instead of asserting on it. The
 * splash is built and its clock advanced, and the activity it starts is then built from that exact
 * Intent. Each of the four tabs is clicked in turn, and after each click show flattens the visible
 * TextViews of the window into one output line.
 */
package com.kk.planet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.planet.ui.SplashPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Runs the app from its launcher against the server at -Dkk.base.url, doing only what Android
 * would: start the activities the app asks for, run the clock, and tap the four tabs.
 * mvn -q test -Dtest=RunApp -Dkk.base.url=http://127.0.0.1:8080/
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Gives the device an ANDROID_ID before the splash is built.
        TestEnv.deviceId();
        Activity screen = Robolectric.buildActivity(SplashPlanetActivity.class).setup().get();
        show(screen);
        // Four seconds of main-looper time lets the splash's delayed steps run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Activity splash = screen;
        // The splash may start the next screen from itself or through the application, so both
        // queues of started activities are polled until one yields an Intent.
        Intent next = TestEnv.await(() -> {
            Intent i = shadowOf(splash).getNextStartedActivity();
            return i != null ? i : shadowOf(splash.getApplication()).getNextStartedActivity();
        });
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        // Building from the Intent's own class and extras opens whichever screen the splash chose,
        // with the data it passed.
        screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        show(screen);
        for (int tab : new int[] {R.id.babyRadioBtn, R.id.messageRadioBtn, R.id.mineRadioBtn, R.id.matchRadioBtn}) {
            View button = screen.findViewById(tab);
            // A tab missing from that screen is skipped rather than failing the run.
            if (button != null) {
                button.performClick();
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
                show(screen);
            }
        }
    }

    private static void show(Activity activity) {
        StringBuilder text = new StringBuilder();
        texts(activity.getWindow().getDecorView(), text);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + text);
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view's whole subtree is skipped, since none of its children can be seen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Each non-empty text is bracketed, with '*' added for a selected view: a selected
            // TextView reading Hi prints [Hi*].
            out.append('[').append(((TextView) view).getText()).append(view.isSelected() ? "*" : "").append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
