package com.kk.planet.im;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.kk.planet.TestEnv;
import com.kk.planet.greendao.DatabaseManager;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.stubserver.State;

import java.util.UUID;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** The device's guest, reset and signed in and connected as the splash does, and the server's hosts. */
final class ImSession {
    private ImSession() {
    }

    /** vip: a month of VIP; imToken false: the account has no IM token yet. */
    static State.User signIn(boolean vip, boolean imToken) throws Exception {
        TestEnv.reset();
        TestEnv.setStatic(DatabaseManager.class, "instance", null);
        UserBean bean = RetrofitClient.create(UserApi.class).getUser().execute().body().data;
        // The device's guest stays the same through a run: start it afresh
        State.User user = TestEnv.server().state().users.get(bean.getUserId());
        user.imToken = imToken ? user.id + "@" + UUID.randomUUID() : null;
        bean.setRongCloudTk(user.imToken);
        user.vipTime = vip ? System.currentTimeMillis() + 30L * 86_400_000 : -1;
        user.balance = 0;
        user.scripts.clear();
        user.freeVideos.clear();
        UserSession.updateUserInfo(bean);
        UserSession.setVipTime(user.vipTime);
        ChatManager.connect(bean.getRongCloudTk());
        for (int i = 0; i < 6; i++) RongIMClient.getInstance().removeConversation(Conversation.ConversationType.PRIVATE, host(i).id, null);
        shadowOf(Looper.getMainLooper()).idle();
        return user;
    }

    static State.User host(int index) throws Exception {
        return TestEnv.server().state().users.values().stream().filter(State.User::isHost).skip(index).findFirst().get();
    }
}
