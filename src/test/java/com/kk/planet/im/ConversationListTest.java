/*
 * Tests the Messages tab of MainPlanetActivity. A delivered host message must appear as a row with
 * its title, last text and unread count, and clicking the row must open the chat. Pinning and
 * deleting through the long-press dialog must reorder and shrink the list across both the IM store
 * and the local database. Local chats that belong to another account must stay out. Each row
 * carries its conversation's target id as its tag, which is how the pin test reads the order.
 */
package com.kk.planet.im;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.kk.planet.AppTestRunner;
import com.kk.planet.TestEnv;
import com.kk.planet.greendao.DatabaseManager;
import com.kk.planet.greendao.MessageEntity;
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

import java.util.List;

/** J28: the Messages tab of the main screen lists the conversations. */
@RunWith(AppTestRunner.class)
public class ConversationListTest {

    private static RecyclerView openMessagesTab(MainPlanetActivity main) {
        main.findViewById(R.id.messageRadioBtn).performClick();
        // Idling after the click lets the tab's content be created before its RecyclerView is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.conversation_list_rc);
    }

    @Test
    public void hostMessageShowsInListWithUnreadBadgeAndOpensChat() throws Exception {
        ImSession.signIn(true);
        State.User host = ImSession.host(0);
        RongIMClient.getInstance().deliver(host.id, TextMessage.obtain("Hello there"));
        shadowOf(Looper.getMainLooper()).idle();
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The badge already shows 1 for the single unread message before the tab is opened.
        assertEquals("1", ((TextView) main.findViewById(R.id.tvUnreadMsgCount)).getText().toString());

        RecyclerView list = openMessagesTab(main);
        // Waits until exactly one row shows the host's nickname as its title, then returns that
        // row.
        View row = TestEnv.await(() -> list.getChildCount() == 1
                && host.nickName.equals(((TextView) list.getChildAt(0).findViewById(R.id.conversation_title)).getText().toString())
                ? list.getChildAt(0) : null);
        assertEquals("Hello there", ((TextView) row.findViewById(R.id.conversation_content)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.conversation_unread)).getText().toString());

        row.performClick();
        // The chat screen is started from the main activity, with the host id carried in
        // kp_ConversationActivity.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ConversationPlanetActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(host.id, chat.<ConversationParams>getParcelableExtra("kp_ConversationActivity").getTargetId());
    }

    /** Long-presses the row and picks the action (0 pin or unpin, 1 delete). */
    private static void longPress(RecyclerView list, int row, int action) {
        list.getChildAt(row).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, action, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pinKeepsAChatOnTopWhateverStoreHoldsItAndDeleteRemovesIt() throws Exception {
        ImSession.signIn(true);
        String imOnly = ImSession.host(0).id, both = ImSession.host(1).id;
        RongIMClient.getInstance().deliver(imOnly, TextMessage.obtain("older"));
        shadowOf(Looper.getMainLooper()).idle();
        // The local message is saved after the IM one, so the chat of both stores is newer and
        // comes first.
        ChatManager.saveMessage(MessageType.SEDUCE_TEXT, false, both, "newer");
        MainPlanetActivity main = Robolectric.buildActivity(MainPlanetActivity.class).setup().get();
        RecyclerView list = openMessagesTab(main);
        assertEquals(both, list.getChildAt(0).getTag());

        // Pinning row 1 lifts imOnly above the newer chat.
        longPress(list, 1, 0);
        assertEquals(imOnly, list.getChildAt(0).getTag());
        // A newer IM message for the other chat leaves the pinned one on top
        RongIMClient.getInstance().deliver(both, TextMessage.obtain("newest"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(imOnly, list.getChildAt(0).getTag());
        // Pinned too, the chat of both stores comes first, being the newer
        longPress(list, 1, 0);
        assertEquals(both, list.getChildAt(0).getTag());

        // Deleting row 0, the chat of both stores, leaves one row, and the badge shows 1 for
        // imOnly's unread message.
        longPress(list, 0, 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(imOnly, list.getChildAt(0).getTag());
        assertEquals("1", ((TextView) main.findViewById(R.id.tvUnreadMsgCount)).getText().toString());
    }

    /** The local chats of another account of this device, whose id ends with this one's, stay out of the list. */
    @Test
    public void localChatsOfAnotherAccountWhoseIdEndsWithThisOnesStayOut() throws Exception {
        State.User me = ImSession.signIn(false);
        ChatManager.saveMessage(MessageType.TEXT, true, ImSession.host(0).id, "mine");
        ChatManager.saveMessage(MessageType.TEXT, true, ImSession.host(1).id, "theirs");
        // Index 1 is taken to be the second message saved, the one for host 1.
        MessageEntity theirs = DatabaseManager.getInstance().getMessageBeanDao().loadAll().get(1);
        // The rewritten id keeps host 1's id at the front and this user's id at the end, which is
        // the case the list must reject.
        theirs.setTargetId(ImSession.host(1).id + "_9" + me.id);
        DatabaseManager.getInstance().getMessageBeanDao().update(theirs);

        List<ConversationParams> list = ChatManager.getConversationList();
        assertEquals(1, list.size());
        assertEquals(ImSession.host(0).id, list.get(0).getTargetId());
    }
}
