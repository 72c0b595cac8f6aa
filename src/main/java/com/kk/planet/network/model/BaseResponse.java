/*
 * Base of every REST answer: Gson fills code and the nested message block, and the checks here and
 * in the subclasses compare code with these constants.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Fields every REST answer carries: a result code and a message block with the server time.
 * Code 0 is success; KICKED_OUT and EXPIRED end the session (GsonResponseBodyConverter).
 */
public class BaseResponse {
    public static final int SUCCESS = 0;
    public static final int KICKED_OUT = 401;
    public static final int EXPIRED = 402;
    /**
     * From 1001 on, the codes belong to single requests and are tested by subclasses: 1001 and
     * 1002 in ApiResponse, 2001 in CallAcceptResponse and CallStatusResponse, 2002 to 2004 in
     * CallStatusResponse.
     */
    public static final int PASS_ERROR = 1001;
    public static final int ALL_CARD_MATCHED = 1002;
    public static final int NO_COINS = 2001;
    public static final int PEER_OFFLINE = 2002;
    public static final int PEER_BUSY = 2003;
    public static final int CALL_LIMIT = 2004;

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public Message message;

    public static class Message {
        @SerializedName("text")
        public String text;

        /** Server time in milliseconds, as text. */
        @SerializedName("serverTime")
        public String serverTime;
    }

    public boolean isSuccess() {
        return code == SUCCESS;
    }

    public boolean isKickedOut() {
        return code == KICKED_OUT;
    }

    public boolean isExpire() {
        return code == EXPIRED;
    }

    public int getErrorCode() {
        return code;
    }

    /**
     * Gives null when the answer had no message block, so callers need not check message
     * themselves.
     */
    public String getErrorMessage() {
        return message == null ? null : message.text;
    }
}
