/*
 * On success, data holds the chat id, join flag, peer state and join time; on failure, code tells
 * why, and the four checks each read one reason.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of kk/chat/call.
 */
public class CallStatusResponse extends ApiResponse<CallStatusResponse.Data> {

    public static class Data {
        /** 1 when the peer is already ringing/joined. */
        @SerializedName("joinFlag")
        public int joinFlag;
        @SerializedName("chatId")
        public String chatId;
        /** "online", "busy" or "offline". */
        @SerializedName("peerState")
        public String peerState;
        @SerializedName("joinTime")
        public long joinTime;
    }

    public boolean isPeerOffline() {
        return code == PEER_OFFLINE;
    }

    public boolean isPeerBusy() {
        return code == PEER_BUSY;
    }

    /** Not enough coins: the caller pays and calls again. */
    public boolean shouldRetry() {
        return code == NO_COINS;
    }

    /**
     * Each check matches exactly one constant, so an unknown failure code makes all four false.
     */
    public boolean isCallLimitReached() {
        return code == CALL_LIMIT;
    }
}
