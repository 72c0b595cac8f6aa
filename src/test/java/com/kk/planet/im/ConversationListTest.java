package com.kk.planet.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.stubserver.State;
import com.kk.planet.ui.MainPlanetActivity;
import com.kkplanet.chat.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

/** J28: the Messages tab of the main screen lists the conversations. */
@RunWith(AppTestRunner.class)
public class ConversationListTest {

    private static RecyclerView openMessagesTab(MainPlanetActivity main) {
        main.findViewById(R.id.messageRadioBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.conversation_list_rc);
    }

    @Test
    public void hostMessageShowsInListWithUnreadBadgeAndOpensChat() throws Exception {
        ImSession.signIn(false, true);
        State.User host = ImSession.host(0);
        RongIMClient.getInstance().deliver(host.id, TextMessage.obtain("Hello there"));
        shadowOf(Looper.getMainLooper()).idle();
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", ((TextView) main.findViewById(R.id.tvUnreadMsgCount)).getText().toString());

        RecyclerView list = openMessagesTab(main);
        View row = TestEnv.await(() -> list.getChildCount() == 1
                && host.nickName.equals(((TextView) list.getChildAt(0).findViewById(R.id.conversation_title)).getText().toString())
                ? list.getChildAt(0) : null);
        assertEquals("Hello there", ((TextView) row.findViewById(R.id.conversation_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.conversation_unread)).getText().toString());

        row.performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationPlanetActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(host.id, chat.<ConversationParams>getParcelableExtra("kp_ConversationActivity").getTargetId());
    }

    @Test
    public void localChatsPinnedFirstAndDeletedFromLongPress() throws Exception {
        ImSession.signIn(false, false);
        String older = ImSession.host(0).id, newer = ImSession.host(1).id;
        ChatManager.saveMessage(MessageType.SEDUCE_TEXT, false, older, "first");
        Thread.sleep(5);
        ChatManager.saveMessage(MessageType.TEXT, true, newer, "second");
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        assertEquals("1", ((TextView) main.findViewById(R.id.tvUnreadMsgCount)).getText().toString());
        RecyclerView list = openMessagesTab(main);
        assertEquals(newer, list.getChildAt(0).getTag());

        list.getChildAt(1).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(older, list.getChildAt(0).getTag());

        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(newer, ChatManager.getConversationList().get(0).getTargetId());
        assertTrue(((TextView) main.findViewById(R.id.tvUnreadMsgCount)).getVisibility() != View.VISIBLE);
    }
}
