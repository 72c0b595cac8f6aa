// Stand-in for the RongCloud push SDK (io.rong.push; not served): the payload of one push.
package io.rong.push.notification;

import io.rong.push.RongPushClient;

import java.io.Serializable;

/**
 * This class carries two fields and is Serializable here, while the SDK's class is Parcelable with
 * many more fields, such as pushContent.
 */
public class PushNotificationMessage implements Serializable {
    private RongPushClient.ConversationType conversationType;
    private String extra;

    public RongPushClient.ConversationType getConversationType() { return conversationType; }
    public void setConversationType(RongPushClient.ConversationType type) { conversationType = type; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
}
