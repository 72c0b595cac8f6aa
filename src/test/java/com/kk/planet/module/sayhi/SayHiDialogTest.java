/*
 * Exercises the say-hi dialog that MainPlanetActivity shows on first run. open points the dialog
 * at a recommendation URL through the kk.sayhi.url system property, builds the main screen and
 * fetches the dialog by its class-name tag. It returns the button whose text tells loading, retry
 * and ready apart, and tests wait on that text before reading the host grid. The greeting path
 * depends on the user: a guest without an IM token gets conversations in the local store, while a
 * VIP's greetings go through the IM client. Closing the dialog instead greets nobody but still
 * triggers recommendation scripts.
 */
package com.kk.planet.module.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.analytics.AnalyticsManager;
import com.kk.planet.analytics.DefaultAnalyticsProvider;
import com.kk.planet.greendao.DatabaseManager;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** J38: the first-run say-hi dialog lists hosts from the recommendation URL and greets them all. */
@RunWith(AppTestRunner.class)
public class SayHiDialogTest {
    /**
     * Set by open and read by each test afterwards; it is null until open runs.
     */
    private SayHiDialog dialog;

    /** A guest without an IM token: greetings and host scripts go to the local store. */
    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        // Clears the cached DatabaseManager instance left by an earlier test, as ImSession does.
        TestEnv.setStatic(DatabaseManager.class, "instance", null);
        TestEnv.signInUnpaidGuest().scripts.clear();
    }

    private TextView open(String url) throws Exception {
        System.setProperty("kk.sayhi.url", url);
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        dialog = (SayHiDialog) main.getSupportFragmentManager().findFragmentByTag(SayHiDialog.class.getName());
        return dialog.getView().findViewById(R.id.btn);
    }

    private static String recList() {
        return RetrofitClient.BASE_URL + "api/user/recList";
    }

    @Test
    public void sayHiGreetsEveryListedHost() throws Exception {
        TextView button = open(recList());
        String sayHi = dialog.getString(R.string.new_user_recommend_dialog_btn);
        TestEnv.await(() -> sayHi.contentEquals(button.getText()));
        int listed = ((RecyclerView) dialog.getView().findViewById(R.id.grid)).getAdapter().getItemCount();
        // Only hosts whose status is not "offline" are listed: with five hosts of which one is
        // offline, the grid holds four.
        assertEquals(TestEnv.server().state().users.values().stream().filter(u -> u.isHost() && !"offline".equals(u.status)).count(), listed);

        dialog.getView().findViewById(R.id.btn_wrapper).performClick();
        assertEquals("Nice to meet you!", ShadowToast.getTextOfLatestToast());
        // Each greeting makes one local conversation, all of them with hosts, so the count equals
        // the listed hosts.
        List<ConversationParams> greeted = ChatManager.getConversationList();
        assertEquals(listed, greeted.size());
        for (ConversationParams c : greeted) {
            assertTrue(TestEnv.server().state().users.get(c.getTargetId()).isHost());
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After greeting, the dialog dismisses itself once queued main-thread work runs.
        assertNull(dialog.getDialog());
    }

    /** A VIP's greetings go out by IM: one sent while the IM connection is down shows as failed, not as sent. */
    @Test
    public void vipGreetingSentWhileImIsDownShowsFailed() throws Exception {
        TestEnv.makeVip(TestEnv.server().state().users.get(UserSession.getUserId()));
        shadowOf(Looper.getMainLooper()).idle();
        // Disconnects IM after the VIP change has been processed, so the greetings are sent with
        // no connection.
        RongIMClient.getInstance().disconnect();
        TextView button = open(recList());
        String sayHi = dialog.getString(R.string.new_user_recommend_dialog_btn);
        TestEnv.await(() -> sayHi.contentEquals(button.getText()));
        int listed = ((RecyclerView) dialog.getView().findViewById(R.id.grid)).getAdapter().getItemCount();
        // The greetings are picked from this string array; the test checks membership, not which
        // entry each host got.
        List<String> hellos = Arrays.asList(dialog.getResources().getStringArray(R.array.txt_hellos));
        dialog.getView().findViewById(R.id.btn_wrapper).performClick();

        List<Message> newest = new ArrayList<>();
        for (State.User host : TestEnv.server().state().users.values()) {
            if (!host.isHost() || "offline".equals(host.status)) continue;
            // Reads one message per listed host, the newest. An error adds nothing and leaves the
            // list short, which the size check then catches.
            RongIMClient.getInstance().getHistoryMessages(Conversation.ConversationType.PRIVATE, host.id, -1, 1,
                    new RongIMClient.ResultCallback<List<Message>>() {
                        @Override
                        public void onSuccess(List<Message> messages) {
                            newest.addAll(messages);
                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode errorCode) {
                        }
                    });
        }
        // The idle lets the history callbacks run before the size is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listed, newest.size());
        for (Message m : newest) {
            assertTrue(hellos.contains(((TextMessage) m.getContent()).getContent()));
            assertEquals(Message.SentStatus.FAILED, m.getSentStatus());
        }
    }

    @Test
    public void failedLoadOffersRetryAndCloseGreetsNobodyButRecommendsEveryListedHost() throws Exception {
        List<String> scripts = new ArrayList<>();
        // Collects the message type of every kp_k_se analytics event, which is how host scripts
        // show up here.
        AnalyticsManager.setProvider(new DefaultAnalyticsProvider() {
            @Override
            public void trackEvent(Context context, String key, Map<String, String> data) {
                if ("kp_k_se".equals(key)) scripts.add(data.get("kp_msg_type"));
            }
        });
        // A local address on port 1, where the load fails, so the button turns into retry and a
        // refresh toast appears.
        TextView button = open("http://127.0.0.1:1/api/user/recList");
        String retry = dialog.getString(R.string.meet_network_error_retry_btn);
        TestEnv.await(() -> retry.contentEquals(button.getText()));
        assertEquals(dialog.getString(R.string.click_to_refresh), ShadowToast.getTextOfLatestToast());

        // Switching the property before the tap makes the retry load the working URL; the dialog
        // reads the URL again on retry.
        System.setProperty("kk.sayhi.url", recList());
        dialog.getView().findViewById(R.id.btn_wrapper).performClick();
        String sayHi = dialog.getString(R.string.new_user_recommend_dialog_btn);
        TestEnv.await(() -> sayHi.contentEquals(button.getText()));

        int listed = ((RecyclerView) dialog.getView().findViewById(R.id.grid)).getAdapter().getItemCount();
        dialog.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
        // Closing the dialog creates no conversation at all.
        assertTrue(ChatManager.getConversationList().isEmpty());
        // Each host answers with a script a few seconds after the server's answer
        TestEnv.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return scripts.size() == listed;
        });
        // Every script is a recommend message, one per listed host.
        assertEquals(Collections.nCopies(listed, "msg_recommend"), scripts);
    }
}
