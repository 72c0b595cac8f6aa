// Stand-in for the RongCloud push SDK (io.rong.push; not served). No push service runs here, so the
// stand-in shows no notifications of its own and has none to clear.
package io.rong.push;

import android.content.Context;

public final class RongPushClient {
    public enum ConversationType { PRIVATE, GROUP, SYSTEM, PUSH_SERVICE }

    private RongPushClient() {
    }

    public static void clearAllPushServiceNotifications(Context context) {
    }
}
