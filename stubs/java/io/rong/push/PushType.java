// Stand-in for the RongCloud push SDK (io.rong.push; not served): the channel a push came through.
package io.rong.push;

public enum PushType {
    /**
     * There are two channels here, while the SDK's PushType also lists vendor channels such as
     * HUAWEI.
     */
    RONG("RONG"), FCM("FCM");

    private final String name;

    PushType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
