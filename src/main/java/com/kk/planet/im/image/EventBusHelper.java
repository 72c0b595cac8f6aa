/*
 * Thin wrapper over the default EventBus, so every screen posts to and listens on the same bus;
 * subscribers register and unregister through it, and events are plain integers or IM messages.
 */
package com.kk.planet.im.image;

import org.greenrobot.eventbus.EventBus;

import io.rong.imlib.model.Message;

/**
 * The app's EventBus. Integer codes: 1 conversation list changed, 2 unread count changed,
 * 3 logged in, 4 VIP/wallet refresh, 6/7 finish the call screen, 9 balance changed, 10 back from
 * the wallet, 13 call screen opened. An IM message is posted as itself.
 */
public final class EventBusHelper {

    private EventBusHelper() {
    }

    public static void register(Object subscriber) {
        // The isRegistered check lets a screen call register more than once, for example on every
        // start, without EventBus throwing for a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /** A received or inserted IM message; one received while offline is posted the same way. */
    public static void post(Message message, boolean offline) {
        EventBus.getDefault().post(message);
    }
}
