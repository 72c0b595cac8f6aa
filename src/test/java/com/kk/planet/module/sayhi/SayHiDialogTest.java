package com.kk.planet.module.sayhi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.ChatManager;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.MainPlanetActivity;
import com.kkplanet.chat.R;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** J38: the first-run say-hi dialog lists hosts from the recommendation URL and greets them all. */
@RunWith(AppTestRunner.class)
public class SayHiDialogTest {
    private SayHiDialog dialog;

    @Before
    public void setUp() throws Exception {
        TestEnv.reset();
        UserSession.updateUserInfo(RetrofitClient.create(UserApi.class).getUser().execute().body().data);
        ChatManager.connect(UserSession.getRongCloudToken());
        // The IM store outlives a test: earlier conversations go.
        for (String id : TestEnv.server().state().users.keySet()) {
            RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, id, null);
        }
        shadowOf(Looper.getMainLooper()).idle();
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

    private List<Conversation> conversations() throws InterruptedException {
        AtomicReference<List<Conversation>> list = new AtomicReference<>();
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                list.set(conversations);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        return TestEnv.await(list::get);
    }

    @Test
    public void sayHiGreetsEveryListedHost() throws Exception {
        TextView button = open(recList());
        String sayHi = RuntimeEnvironment.getApplication().getString(R.string.new_user_recommend_dialog_btn);
        TestEnv.await(() -> sayHi.contentEquals(button.getText()));
        int listed = ((RecyclerView) dialog.getView().findViewById(R.id.grid)).getAdapter().getItemCount();
        assertEquals(TestEnv.server().state().users.values().stream().filter(u -> u.isHost() && !"offline".equals(u.status)).count(), listed);

        dialog.getView().findViewById(R.id.btn_wrapper).performClick();
        assertEquals("Nice to meet you!", ShadowToast.getTextOfLatestToast());
        List<Conversation> greeted = conversations();
        assertEquals(listed, greeted.size());
        for (Conversation c : greeted) {
            assertTrue(TestEnv.server().state().users.get(c.getTargetId()).isHost());
        }
        assertNull(dialog.getDialog());
    }

    @Test
    public void failedLoadOffersRetryAndCloseGreetsNobody() throws Exception {
        TextView button = open("http://127.0.0.1:1/api/user/recList");
        String retry = RuntimeEnvironment.getApplication().getString(R.string.meet_network_error_retry_btn);
        TestEnv.await(() -> retry.contentEquals(button.getText()));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.click_to_refresh), ShadowToast.getTextOfLatestToast());

        System.setProperty("kk.sayhi.url", recList());
        dialog.getView().findViewById(R.id.btn_wrapper).performClick();
        String sayHi = RuntimeEnvironment.getApplication().getString(R.string.new_user_recommend_dialog_btn);
        TestEnv.await(() -> sayHi.contentEquals(button.getText()));

        dialog.getView().findViewById(R.id.close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(dialog.getDialog());
        assertTrue(conversations().isEmpty());
    }
}
