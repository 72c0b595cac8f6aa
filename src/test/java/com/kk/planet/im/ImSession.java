/*
 * Test helper that puts the app in a known signed-in state for IM tests. signIn resets the
 * environment, clears cached singletons and the guest's server-side scripts and free videos, and
 * sets or clears VIP. It then removes any private conversation left with the first six hosts. host
 * looks hosts up in the stub server's user map, so signIn relies on it and on at least six hosts
 * existing.
 */
package com.kk.planet.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kk.planet.TestEnv;
import com.kk.planet.greendao.DatabaseManager;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** The device's guest, reset and signed in and connected as the splash does, and the server's hosts. */
final class ImSession {
    private ImSession() {
    }

    /** vip: a day of VIP, and with it the IM token that the sign-in answer gives only a VIP. */
    static State.User signIn(boolean vip) throws Exception {
        TestEnv.reset();
        TestEnv.setStatic(DatabaseManager.class, "instance", null);
        // A token request that an earlier test left unanswered
        TestEnv.setStatic(ChatManager.class, "fetchInProgress", false);
        // The device's guest stays the same through a run: start it afresh
        State.User user = TestEnv.signInUnpaidGuest();
        user.scripts.clear();
        user.freeVideos.clear();
        UserSession.setVipTime(vip ? System.currentTimeMillis() + 86_400_000L : -1);
        if (vip) TestEnv.makeVip(user); else ChatManager.connect(null);
        // host(i) throws when fewer than i+1 hosts exist, and the null callback ignores the result
        // of each removal.
        for (int i = 0; i < 6; i++) RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, host(i).id, null);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    static State.User host(int index) throws Exception {
        return TestEnv.server().state().users.values().stream().filter(State.User::isHost).skip(index).findFirst().get();
    }
}
