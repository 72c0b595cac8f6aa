/*
 * Gson fills the host id and the item list. msgType, on the script and on each item, is set
 * through the setters so the app can tag where a script came from. Each Item holds a type code,
 * its content, an optional cover image and its delay in seconds. A missing delaySeconds key leaves
 * the delay at 0.
 */
package com.kk.planet.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of kk/user/getMsg: a host's script of messages, each sent after its delay.
 */
public class SeduceMsg {
    @SerializedName("babyUid")
    private String babyUid;
    @SerializedName("items")
    private List<Item> items;
    /** Set by the app: what asked for the script (msg_match, msg_sayhi, msg_active...). */
    private String msgType;

    public String getBabyUid() {
        return babyUid;
    }

    /**
     * May be null when the answer has no items key.
     */
    public List<Item> getItems() {
        return items;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public static class Item {
        /** 7001 video, 7002 missed call, 7003 text, 7004 voice, 7005 image. */
        @SerializedName("type")
        private int type;
        /** Text, or the media URL. */
        @SerializedName("content")
        private String content;
        /** Cover image of a video. */
        @SerializedName("image")
        private String image;
        @SerializedName("delaySeconds")
        private int delaySeconds;
        /**
         * Without SerializedName, Gson still maps it by its field name, so a msgType key in the
         * JSON would fill it as well as the setter.
         */
        private String msgType;

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getImage() {
            return image;
        }

        public int getDelaySeconds() {
            return delaySeconds;
        }

        public String getMsgType() {
            return msgType;
        }

        public void setMsgType(String msgType) {
            this.msgType = msgType;
        }
    }
}
