/*
 * Routes custom SDK messages to listeners by their domain string. getInstance lazily builds a
 * single shared instance whose map holds six fixed domains. Each domain has a copy-on-write list,
 * so listeners can be added or removed while a dispatch iterates. The constructor itself registers
 * one VIDEO_CHAT listener. dispatch skips messages when no user is logged in, when the content is
 * not a BaseCustomMessage, or when the domain is empty, unknown or has no listeners.
 */
package com.kk.planet.im;

import android.text.TextUtils;

import com.kk.planet.im.message.BaseCustomMessage;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.utils.task.DelayedTaskRunner;

import io.rong.imlib.model.MessageContent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class CustomMessageDispatcher {

    public interface DomainListener {
        void onMessage(String domain, BaseCustomMessage message);
    }

    /**
     * volatile makes the double-checked locking in getInstance work: a thread that sees a non-null
     * value also sees a fully built dispatcher.
     */
    private static volatile CustomMessageDispatcher instance;

    /**
     * Keys are set only in the constructor; later calls change only the lists inside.
     */
    private Map<String, List<DomainListener>> domainListeners = new HashMap<>();

    public CustomMessageDispatcher() {
        domainListeners.put("MATCH", new CopyOnWriteArrayList<>());
        domainListeners.put("GIFT", new CopyOnWriteArrayList<>());
        domainListeners.put("anchor", new CopyOnWriteArrayList<>());
        domainListeners.put("VIDEO_CHAT", new CopyOnWriteArrayList<>());
        domainListeners.put("CHAT_IN_VIDEO", new CopyOnWriteArrayList<>());

        domainListeners.put("ORDER", new CopyOnWriteArrayList<>());
        // App-wide VIDEO_CHAT listener: incoming calls and free-video offers start the call screen.
        addListener("VIDEO_CHAT", (domain, message) -> com.kk.planet.ui.VideoChatLauncher.onVideoChatMessage(message));
    }

    public static CustomMessageDispatcher getInstance() {
        if (instance == null) {
            synchronized (CustomMessageDispatcher.class) {
                if (instance == null) {
                    instance = new CustomMessageDispatcher();
                }
            }
        }
        return instance;
    }

    void dispatch(final MessageContent message, final boolean offline) {
        if (!UserSession.isLoggedIn()) return;
        if (!(message instanceof BaseCustomMessage)) return;
        final BaseCustomMessage customMessage = (BaseCustomMessage) message;
        // The offline flag is written on the shared message object before any listener task is
        // posted, so every listener sees it.
        customMessage.isOffline = offline;

        final String domain = customMessage.mDomain;

        if (TextUtils.isEmpty(domain)) return;

        List<DomainListener> listeners = domainListeners.get(domain);

        if (listeners == null || listeners.isEmpty()) return;
        for (final DomainListener listener : listeners) {
            // Each listener gets its own task on DelayedTaskRunner rather than being called inline
            // in this loop.
            DelayedTaskRunner.post(
                    () -> {
                        listener.onMessage(domain, customMessage);
                    });
        }
    }

    /**
     * Ignores domains missing from the map and listeners already in the list, so a listener is
     * never registered twice for one domain.
     */
    public void addListener(String domain, DomainListener listener) {
        if (!domainListeners.containsKey(domain)) return;
        List<DomainListener> listeners = domainListeners.get(domain);
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(String domain, DomainListener listener) {
        if (!domainListeners.containsKey(domain)) return;
        List<DomainListener> listeners = domainListeners.get(domain);
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
