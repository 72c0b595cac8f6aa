// Stand-in for the RongCloud IM SDK client (io.rong.imlib; neither the SDK nor its server is served).
// A small working replacement: it keeps conversations and messages in memory (per conversation type
// and target id) with their pinned-on-top flag, answers every callback on the main looper, and
// takes messages from other users (hosts) through deliver(...), as the IM server would push them.
// A token "<userId>@<anything>" (or a bare user id) connects as that user; an empty token is refused.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RongIMClient {
    public enum ErrorCode { PARAMETER_ERROR, NOT_CONNECTED }

    public enum ConnectionErrorCode { TOKEN_INCORRECT }

    public enum DatabaseOpenStatus { DATABASE_OPEN_SUCCESS }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    public abstract static class OnReceiveMessageWrapperListener {
        public abstract boolean onReceived(Message message, int left, boolean hasPackage, boolean offline);
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static OnReceiveMessageWrapperListener receiveListener;

    private final Map<String, List<Message>> store = new LinkedHashMap<>();
    /** The keys of the conversations pinned on top. */
    private final Set<String> top = new HashSet<>();
    private List<Message> pending = new ArrayList<>();
    private int nextId = 1;
    private String userId;
    private boolean connected;

    private RongIMClient() {
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setServerInfo(String naviServer, String fileServer) {
        // No servers here: the messages stay on this device.
    }

    public static void init(Context context, String appKey) {
        // Nothing to register with: the store lives in this process.
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageWrapperListener listener) {
        receiveListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        if (type.getAnnotation(MessageTag.class) == null) throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
    }

    /** Connects as the user the token names; messages held while offline are then delivered. */
    public static RongIMClient connect(String token, ConnectCallback callback) {
        post(() -> {
            if (TextUtils.isEmpty(token)) {
                callback.onError(ConnectionErrorCode.TOKEN_INCORRECT);
                return;
            }
            callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
            int at = token.indexOf('@');
            String uid = at > 0 ? token.substring(0, at) : token;
            List<Message> inbox;
            synchronized (INSTANCE) {
                if (INSTANCE.userId != null && !INSTANCE.userId.equals(uid)) {
                    INSTANCE.store.clear();
                    INSTANCE.top.clear();
                }
                INSTANCE.userId = uid;
                INSTANCE.connected = true;
                inbox = INSTANCE.pending;
                INSTANCE.pending = new ArrayList<>();
                for (Message m : inbox) INSTANCE.keepReceived(m);
            }
            callback.onSuccess(uid);
            for (int i = 0; i < inbox.size(); i++) notifyReceived(inbox.get(i), inbox.size() - 1 - i, true);
        });
        return INSTANCE;
    }

    public synchronized void disconnect() {
        connected = false;
    }

    /**
     * The IM server's side: delivers a message that the user senderUserId (a host) sent to this
     * client in a private conversation. It is stored, counted unread and handed to the receive
     * listener on the main looper; while disconnected it is held until the next connect.
     */
    public void deliver(String senderUserId, MessageContent content) {
        Message message = Message.obtain(senderUserId, Conversation.ConversationType.PRIVATE, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        synchronized (this) {
            if (!connected) {
                pending.add(message);
                return;
            }
            keepReceived(message);
        }
        notifyReceived(message, 0, false);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        if (message == null || message.getContent() == null || TextUtils.isEmpty(message.getTargetId())) {
            post(() -> callback.onError(message, ErrorCode.PARAMETER_ERROR));
            return;
        }
        boolean sent;
        synchronized (this) {
            sent = connected;
            message.setMessageDirection(Message.MessageDirection.SEND);
            message.setSenderUserId(userId);
            message.setSentTime(System.currentTimeMillis());
            message.setSentStatus(sent ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
            if (!conversation(message.getConversationType(), message.getTargetId()).contains(message)) {
                keep(message);
            }
        }
        post(() -> {
            callback.onAttached(message);
            if (sent) {
                callback.onSuccess(message);
            } else {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
            }
        });
    }

    public void insertIncomingMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                      Message.ReceivedStatus status, MessageContent content,
                                      ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setSenderUserId(senderUserId);
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        synchronized (this) {
            keepReceived(message);
            if (status != null && status.isRead()) message.setReceivedStatus(status);
        }
        answer(callback, message);
    }

    public void insertOutgoingMessage(Conversation.ConversationType type, String targetId, Message.SentStatus status,
                                      MessageContent content, ResultCallback<Message> callback) {
        Message message = Message.obtain(targetId, type, content);
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSentStatus(status);
        synchronized (this) {
            message.setSenderUserId(userId);
            message.setSentTime(System.currentTimeMillis());
            keep(message);
        }
        answer(callback, message);
    }

    /** Newest first: up to count messages older than oldestMessageId, or the newest ones for -1. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId,
                                   int count, ResultCallback<List<Message>> callback) {
        List<Message> page = new ArrayList<>();
        synchronized (this) {
            List<Message> all = conversation(type, targetId);
            for (int i = all.size() - 1; i >= 0 && page.size() < count; i--) {
                if (oldestMessageId < 0 || all.get(i).getMessageId() < oldestMessageId) page.add(all.get(i));
            }
        }
        answer(callback, page);
    }

    public void getConversation(Conversation.ConversationType type, String targetId,
                                ResultCallback<Conversation> callback) {
        Conversation result;
        synchronized (this) {
            result = summary(conversation(type, targetId), top.contains(key(type, targetId)));
        }
        answer(callback, result);
    }

    public void getConversationList(ResultCallback<List<Conversation>> callback) {
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, List<Message>> e : store.entrySet()) {
                if (!e.getValue().isEmpty()) list.add(summary(e.getValue(), top.contains(e.getKey())));
            }
        }
        list.sort((a, b) -> a.getSentTime() != b.getSentTime() ? Long.compare(b.getSentTime(), a.getSentTime())
                : Integer.compare(b.getLatestMessageId(), a.getLatestMessageId()));
        answer(callback, list);
    }

    public void getUnreadCount(Conversation.ConversationType type, String targetId, ResultCallback<Integer> callback) {
        int unread;
        synchronized (this) {
            unread = unread(conversation(type, targetId));
        }
        answer(callback, unread);
    }

    public void getTotalUnreadCount(ResultCallback<Integer> callback) {
        int unread = 0;
        synchronized (this) {
            for (List<Message> messages : store.values()) unread += unread(messages);
        }
        answer(callback, unread);
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        synchronized (this) {
            for (Message m : conversation(type, targetId)) m.getReceivedStatus().setRead();
        }
        answer(callback, true);
    }

    /** Removes the conversation with its messages. */
    public void removeConversation(Conversation.ConversationType type, String targetId,
                                   ResultCallback<Boolean> callback) {
        boolean removed;
        synchronized (this) {
            removed = store.remove(key(type, targetId)) != null;
            top.remove(key(type, targetId));
        }
        answer(callback, removed);
    }

    /** Pins the conversation on top of the list (isTop), or unpins it. */
    public void setConversationToTop(Conversation.ConversationType type, String targetId, boolean isTop,
                                     ResultCallback<Boolean> callback) {
        synchronized (this) {
            if (isTop) top.add(key(type, targetId)); else top.remove(key(type, targetId));
        }
        answer(callback, true);
    }

    private static String key(Conversation.ConversationType type, String targetId) {
        return type + ":" + targetId;
    }

    private List<Message> conversation(Conversation.ConversationType type, String targetId) {
        return store.computeIfAbsent(key(type, targetId), k -> new ArrayList<>());
    }

    private static int flag(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        return tag == null ? MessageTag.ISCOUNTED : tag.flag();
    }

    /** Gives the message an id and stores it, unless its type is not kept. */
    private void keep(Message message) {
        if ((flag(message) & MessageTag.ISPERSISTED) == 0) return;
        message.setMessageId(nextId++);
        conversation(message.getConversationType(), message.getTargetId()).add(message);
    }

    private void keepReceived(Message message) {
        long now = System.currentTimeMillis();
        message.setSentTime(now);
        message.setReceivedTime(now);
        message.setReceivedStatus(new Message.ReceivedStatus(flag(message) == MessageTag.ISCOUNTED ? 0 : 1));
        keep(message);
    }

    private static int unread(List<Message> messages) {
        int unread = 0;
        for (Message m : messages) {
            if (m.getMessageDirection() == Message.MessageDirection.RECEIVE && !m.getReceivedStatus().isRead()) unread++;
        }
        return unread;
    }

    private static Conversation summary(List<Message> messages, boolean isTop) {
        return messages.isEmpty() ? null : Conversation.fromLatest(messages.get(messages.size() - 1), unread(messages), isTop);
    }

    private static void notifyReceived(Message message, int left, boolean offline) {
        post(() -> {
            if (receiveListener != null) receiveListener.onReceived(message, left, false, offline);
        });
    }

    private static <T> void answer(ResultCallback<T> callback, T value) {
        if (callback != null) post(() -> callback.onSuccess(value));
    }

    private static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}
