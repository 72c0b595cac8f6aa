/*
 * Drives the app's push receiver with broadcasts and counts the notifications it posts. Each push
 * call sends an arrived-push intent carrying a message with the shared EXTRA, runs the main looper
 * so the receiver finishes, and returns the active notification count that shown also reads. setUp
 * zeroes ActivityStack's started-screen count so the app starts in the background, and clears both
 * PushSwitch flags. The test then toggles the call flag between pushes.
 */
package com.kk.planet.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.utils.ActivityStack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

/** J36: which pushes become notifications; J37: the screen a push notification opens. */
@RunWith(AppTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestEnv.setStatic(ActivityStack.class, "startedCount", 0);
        PushSwitch.setInCall(false);
        PushSwitch.setPushEnabled(false);
    }

    /**
     * Nested JSON: the message field is itself a JSON string, and the test later expects the whole
     * extra back unchanged as the extra query parameter.
     */
    private static final String EXTRA = "{\"message\":\"{\\\"domain\\\":\\\"ORDER\\\"}\"}";

    private int push(RongPushClient.ConversationType type) {
        PushNotificationMessage message = new PushNotificationMessage();
        message.setConversationType(type);
        message.setExtra(EXTRA);
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_ARRIVED).setPackage(app.getPackageName())
                .putExtra("pushType", PushType.values()[0]).putExtra("message", message));
        shadowOf(Looper.getMainLooper()).idle();
        return shown();
    }

    private int shown() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getActiveNotifications().length;
    }

    @Test
    public void onlyPushServicePushInBackgroundOutsideCallsIsShownAndTappingItOpensThePushScreen() throws Exception {
        // A private-conversation push posts nothing, even in the background and outside a call.
        assertEquals(0, push(RongPushClient.ConversationType.PRIVATE));
        PushSwitch.setInCall(true);
        assertEquals(0, push(RongPushClient.ConversationType.PUSH_SERVICE));
        PushSwitch.setInCall(false);
        // Counts are cumulative, so this one notification is the first posted: both earlier pushes
        // were dropped.
        assertEquals(1, push(RongPushClient.ConversationType.PUSH_SERVICE));

        // The app leaves the tap to the push SDK, which opens the push screen with the push's extra
        app.getSystemService(NotificationManager.class).getActiveNotifications()[0].getNotification().contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(PushPlanetActivity.class.getName(), app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
        assertEquals(EXTRA, open.getData().getQueryParameter("extra"));
        // The push screen finishes at once, and opening it removes the notification, so the count
        // drops back to zero.
        Activity push = Robolectric.buildActivity(PushPlanetActivity.class, open).setup().get();
        assertTrue(push.isFinishing());
        assertEquals(0, shown());
        // A screen is started: the app is in the foreground and keeps its pushes to itself
        assertEquals(0, push(RongPushClient.ConversationType.PUSH_SERVICE));
    }
}
