/*
 * Checks the Called page of the Messages tab, which lists hosts from the stub server's chat
 * records whose from is the signed-in user. The test first removes every such record, so the page
 * shows its empty view. It then adds one chat to the fourth host and switches tabs away and back,
 * so the page reloads with that host. A row must open the host's profile, and its call button must
 * start a video call tagged with the called-page source. The added chat sits in shared server
 * state, so it is removed in finally.
 */
package com.kk.planet.ui.baby;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.videochat.PeerUser;
import com.kk.planet.ui.videochat.VideoChatPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** J18: the hosts the user has called, a page of the Messages tab, and calling one back. */
@RunWith(AppTestRunner.class)
public class CalledBabyFragmentTest {

    @Test
    public void calledPageListsTheCalledHostAndCallsItBack() throws Exception {
        TestEnv.reset();
        TestEnv.signIn();
        State state = TestEnv.server().state();
        State.User host = state.users.values().stream().filter(State.User::isHost).toList().get(3);
        // Removes every chat this user started, so the first load must come back empty.
        state.chats.values().removeIf(c -> UserSession.getUserId().equals(c.from));
        State.Chat chat = new State.Chat();
        chat.id = "called-test";
        chat.from = UserSession.getUserId();
        chat.to = host.id;
        try {
            MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
            main.findViewById(R.id.messageRadioBtn).performClick();
            // The Called title exists only after the Messages tab has inflated its fragment, so it
            // is polled before the click.
            TestEnv.await(() -> main.<View>findViewById(R.id.common_toolbar_title_called)).performClick();
            TestEnv.await(() -> main.<View>findViewById(R.id.tv_empty).getVisibility() == View.VISIBLE);

            // after a call, coming back to the Messages tab reloads the page
            state.chats.put(chat.id, chat);
            main.findViewById(R.id.matchRadioBtn).performClick();
            main.findViewById(R.id.messageRadioBtn).performClick();
            RecyclerView list = TestEnv.await(() -> main.findViewById(R.id.baby_recycler_view));
            RecyclerView.ViewHolder row = TestEnv.await(() -> list.findViewHolderForAdapterPosition(0) != null
                    && list.getAdapter().getItemCount() == 2 ? list.findViewHolderForAdapterPosition(0) : null);
            assertEquals(host.nickName, ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());

            row.itemView.performClick();
            assertEquals(BabyInfoPlanetActivity.class.getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            row.itemView.findViewById(R.id.imv_action_call).performClick();
            Intent call = shadowOf(main).getNextStartedActivity();
            assertEquals(VideoChatPlanetActivity.class.getName(), call.getComponent().getClassName());
            assertEquals(Long.parseLong(host.id), ((PeerUser) call.getParcelableExtra("key_peeruser")).userId);
            // The key_from extra marks the call as started from the Called page.
            assertEquals("fp_called_kp", call.getStringExtra("key_from"));
        } finally {
            state.chats.remove(chat.id);
        }
    }
}
