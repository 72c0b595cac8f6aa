/*
 * Holds one gift event as public fields that create fills in a single call. GiftAnimationView
 * treats code and senderId together as the key of a combo and shows comboCount as its count.
 */
package com.kk.planet.ui.gift;

/**
 * One gift to play in the call: what was sent, by whom, and its place in a combo.
 */
public class GiftInfo {
    public int code;
    public String name;
    public String icon;
    public long senderId;
    public String senderAvatar;
    public String senderNick;
    public int comboCount;

    public static GiftInfo create(int code, String name, String icon, long senderId, String senderAvatar,
                                  String senderNick, int comboCount) {
        GiftInfo info = new GiftInfo();
        info.code = code;
        info.name = name;
        info.icon = icon;
        info.senderId = senderId;
        info.senderAvatar = senderAvatar;
        info.senderNick = senderNick;
        info.comboCount = comboCount;
        return info;
    }
}
