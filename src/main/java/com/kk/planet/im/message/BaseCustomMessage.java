/*
 * Common fields of both custom IM message kinds, so code that reads mDomain, mSubType and mBody
 * handles either alike. isOffline starts false.
 */
package com.kk.planet.im.message;

import io.rong.imlib.model.MessageContent;

/**
 * An app-defined IM message: a domain (VIDEO_CHAT, GIFT, SEDUCE...) and a subtype code that
 * CustomMessageDispatcher routes on, and a body (text or JSON). isOffline marks one that arrived
 * while the app was offline.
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

    public String getBody() {
        return mBody;
    }

    public String getSubType() {
        return mSubType;
    }
}
