/*
 * Holds the shared fixtures of the Robolectric tests: one StubServer for the whole run, the resets
 * that clear app-wide statics and leftover network work between tests, and helpers that sign in,
 * open screens and wait. server() publishes the base URLs as system properties, so it runs first
 * in reset, before anything else touches the app. await is the common wait: it turns the main
 * looper and polls a supplier, so results delivered from OkHttp's threads become visible.
 * awaitRequests and the sign-in helpers build on the same client and server objects.
 */
package com.kk.planet;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.test.platform.app.InstrumentationRegistry;

import com.android.billingclient.api.BillingClient;
import com.kk.planet.im.ChatManager;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.stubserver.State;
import com.kk.planet.stubserver.StubServer;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.utils.ActivityStack;
import com.kkplanet.chat.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.function.Supplier;

import okhttp3.Dispatcher;

/** The server replacement the tests run against, and the resets between tests. */
public final class TestEnv {
    static {
        // Retrofit hands its callbacks to the main thread only on Android's runtime, which it
        // knows by this name.
        System.setProperty("java.vm.name", "Dalvik");
    }

    /**
     * Null until server() first runs, and null again after stopServer.
     */
    private static StubServer server;
    /**
     * Zero at first, so the first start takes a free port; the value is kept after stopServer, so
     * a later start asks for that same port again.
     */
    private static int port;

    /** Starts the server once per run on a free port, and points the app's settings at it. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = StubServer.start(port);
            port = server.port();
            String base = "http://127.0.0.1:" + port + "/";
            System.setProperty("kk.base.url", base);
            System.setProperty("kk.sayhi.url", base + "api/user/recList");
            System.setProperty("kk.s3.endpoint", base + "s3");
        }
        return server;
    }

    public static synchronized void stopServer() {
        server.stop();
        server = null;
    }

    /** Clears the static caches the app keeps over the preferences, so each test starts signed out. */
    public static void reset() throws Exception {
        // Ensures the server and its properties exist, and that the device has an id, before the
        // statics below are touched.
        server();
        deviceId();
        endPreviousRequests();
        // A device's player takes any stream address; Robolectric's only those it is told of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Nulling these statics makes the app load its preferences and its user afresh, so a
        // signed-in user from an earlier test cannot carry over.
        setStatic(PrefsStore.class, "sharedPrefs", null);
        setStatic(UserSession.class, "cachedUser", null);
        // A balance posted as the earlier test ended never arrives, and a LiveData still holding
        // one takes no later post: the app-wide balance starts afresh.
        Field balance = UserInfoManager.class.getDeclaredField("userInfoLiveData");
        balance.setAccessible(true);
        // Replacing the object rather than its value also leaves behind any observers that earlier
        // screens attached.
        balance.set(UserInfoManager.getSharedInstance(), new MutableLiveData<>());
    }

    /**
     * Cancels the requests an earlier test left in flight and runs what they posted, so that their
     * answers (a 401 for an ended session, say) cannot reach this test.
     */
    private static void endPreviousRequests() throws InterruptedException {
        Dispatcher dispatcher = RetrofitClient.getDefault().getOkHttpClient().dispatcher();
        // cancelAll marks queued and running calls cancelled, but running ones still unwind on
        // their own threads, hence the wait that follows.
        dispatcher.cancelAll();
        // Polls every 20 ms for at most 250 rounds, about 5 seconds, and moves on even if some
        // calls are still running.
        for (int i = 0; i < 250 && dispatcher.runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        // A connection whose first exchange was cancelled has a closed socket, and OkHttp 3 hands
        // it out again unchecked (a retry loop without end): the idle connections go.
        RetrofitClient.getDefault().getOkHttpClient().connectionPool().evictAll();
        // A short pause gives the callbacks of the cancelled calls time to post to the main looper
        // before it is drained.
        Thread.sleep(50);
        try {
            // Draining now runs whatever those calls posted, so none of it can run during the next
            // test.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (RuntimeException finishedTestsWork) {
            // the screens of the earlier test are gone
        }
    }

    /**
     * Ends the screens a test left open, top first, as the system does when it destroys them, so
     * that their listeners on app-wide singletons go with them.
     */
    public static void endScreens() throws InterruptedException {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // Loops while ActivityStack reports a top activity, which relies on each destroy taking
        // that activity off the stack.
        for (Activity top; (top = ActivityStack.getTopActivity()) != null; ) {
            // The cast requires every tracked activity to be a LifecycleOwner.
            Lifecycle.State state = ((LifecycleOwner) top).getLifecycle().getCurrentState();
            // Pause and stop are called only for the states an activity actually reached, so the
            // callbacks come in the system's order: pause, stop, destroy.
            if (state.isAtLeast(Lifecycle.State.RESUMED)) instrumentation.callActivityOnPause(top);
            if (state.isAtLeast(Lifecycle.State.STARTED)) instrumentation.callActivityOnStop(top);
            instrumentation.callActivityOnDestroy(top);
        }
        // Requests the destroyed screens started are then cancelled and their posts drained.
        endPreviousRequests();
    }

    /** Waits until the app's REST requests are all answered and what their answers posted has run. */
    public static void awaitRequests() throws InterruptedException {
        Dispatcher dispatcher = RetrofitClient.getDefault().getOkHttpClient().dispatcher();
        int[] quiet = {0};
        // quiet counts consecutive checks with no running or queued call and drops to 0 on any
        // activity; await stops at the third. For example, counts of 1, 0, 1, 2, 3 mean a callback
        // started a new request, and that request was waited out too.
        await(() -> (quiet[0] = dispatcher.runningCallsCount() + dispatcher.queuedCallsCount() == 0 ? quiet[0] + 1 : 0) == 3);
    }

    /** A device has an ANDROID_ID; Robolectric's has none until one is set. */
    public static void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
    }

    /** Signs the device's guest in with the user info the server gives. */
    public static void signIn() throws Exception {
        // Runs the user request synchronously on the test thread and stores the body's data as the
        // session user.
        UserSession.updateUserInfo(RetrofitClient.create(UserApi.class).getUser().execute().body().data);
    }

    /**
     * Signs in the device's guest with nothing bought: one device is one account, so what earlier
     * tests bought goes first, and so does the paid status the app last heard of. The store sells
     * nothing until a test says so.
     */
    public static State.User signInUnpaidGuest() throws Exception {
        BillingClient.setTestPurchase(null);
        ((MutableLiveData<?>) MembershipManager.getInstance().getUserInfoLiveData()).setValue(null);
        // Every user record is cleared, because the guest's own record is looked up only after
        // signIn.
        for (State.User u : server().state().users.values()) {
            u.balance = 0;
            u.vipTime = -1;
            u.paid = u.newer = u.doubled = false;
        }
        signIn();
        // Looks up the server's record by the id the session took from the sign-in answer, so a
        // test can change that record directly.
        return server().state().users.get(UserSession.getUserId());
    }

    /** Makes the signed-in user a VIP for a day, whose user info brings the IM token, and connects. */
    public static State.User makeVip(State.User me) throws Exception {
        // 86_400_000 ms is 24 hours from now; signIn then fetches the user info again, so the
        // session sees both the VIP status and the token.
        me.vipTime = System.currentTimeMillis() + 86_400_000L;
        signIn();
        // Connecting with the token from the fresh session lets IM messages reach the app.
        ChatManager.connect(UserSession.getRongCloudToken());
        return me;
    }

    /**
     * Opens in MEContainerPlanetActivity the page that `from` started, taken off Robolectric's queue
     * of started activities or of those started for a result (the other queue keeps it).
     */
    public static ActivityController<MEContainerPlanetActivity> openStarted(Activity from, boolean forResult) {
        Intent page = forResult ? shadowOf(from).getNextStartedActivityForResult().intent : shadowOf(from).getNextStartedActivity();
        // Building from the started Intent gives the page the extras its entry passed.
        return Robolectric.buildActivity(MEContainerPlanetActivity.class, page).setup();
    }

    /** Opens the main screen's Me tab, clicks the entry and opens the page it starts. */
    public static ActivityController<MEContainerPlanetActivity> openMePage(int entry, boolean forResult) {
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        main.findViewById(R.id.mineRadioBtn).performClick();
        main.findViewById(entry).performClick();
        return openStarted(main, forResult);
    }

    /** The server's user of that name. */
    public static State.User user(String nickName) throws Exception {
        // get() throws NoSuchElementException when no user has that nickname; if several do, the
        // first in iteration order wins.
        return server().state().users.values().stream().filter(u -> nickName.equals(u.nickName)).findFirst().get();
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver works only because the field is static.
        field.set(null, value);
    }

    /** Runs the main looper until the REST answer (on OkHttp's threads) makes the value non-null. */
    public static <T> T await(Supplier<T> value) throws InterruptedException {
        // At most 1500 rounds with a 20 ms sleep each, roughly 30 seconds plus looper time, before
        // the test fails.
        for (int i = 0; i < 1500; i++) {
            // Idling first runs the main-thread callbacks the network threads have already posted,
            // so the supplier sees their effects.
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.get();
            // A Boolean supplier counts as ready only on true; any other non-null result, such as
            // an Intent or a View, is returned as is.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }
}
