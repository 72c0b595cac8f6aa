package com.kk.planet.im.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

import io.rong.imlib.model.MessageContent;

/**
 * An app-defined IM message: a domain (VIDEO_CHAT, GIFT, SEDUCE...) and a subtype code that
 * CustomMessageDispatcher routes on, and a body (text or JSON). Sent as JSON
 * {"domain", "subType", "body"}. isOffline marks one that arrived while the app was offline.
 */
public abstract class BaseCustomMessage extends MessageContent {
    public String mDomain;
    public String mSubType;
    public String mBody;
    public boolean isOffline;

    protected BaseCustomMessage(String domain, String subType, String body) {
        mDomain = domain;
        mSubType = subType;
        mBody = body;
    }

    protected BaseCustomMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            mDomain = json.optString("domain");
            mSubType = json.optString("subType");
            mBody = json.optString("body");
        } catch (JSONException e) {
            mBody = "";
        }
    }

    public String getBody() {
        return mBody;
    }

    public String getSubType() {
        return mSubType;
    }

    @Override
    public byte[] encode() {
        try {
            return new JSONObject().put("domain", mDomain).put("subType", mSubType).put("body", mBody)
                    .toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return new byte[0];
        }
    }
}
