/*
 * Keeps a local message store in step with the RongCloud IM client and turns both into the data
 * the chat screens show. Stored rows are keyed by peer id plus the current user's suffix.
 * saveMessage writes them, and getMessages and getConversationList read them back into IM messages
 * and summaries through createMessage. loadConversationList merges those summaries with the IM
 * client's own conversations. init must run first: it configures the client, installs the receive
 * listener and custom types, then connects with the saved token, while fetchImToken gets a fresh
 * token and reconnects. Most changes post the numeric events 1 and 2 so views refresh.
 */
package com.kk.planet.im;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.core.util.Consumer;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.greendao.DatabaseManager;
import com.kk.planet.greendao.MessageBeanDao;
import com.kk.planet.greendao.MessageEntity;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.manager.NotifyMgr;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.im.message.ImCustomMessage;
import com.kk.planet.im.model.ConversationItem;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.im.model.ConversationSummaryImpl;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.service.UserService;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.utils.AppUtils;
import com.kkplanet.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

public class ChatManager {

    /**
     * Set while a token request is running, so repeated fetchImToken calls return at once; it is
     * cleared in both the onNext and onError callbacks.
     */
    static boolean fetchInProgress = false;

    /**
     * Rebuilds message content from a stored type string and text, the reverse of what saveMessage
     * stores. Each known type maps to a TextMessage or to an ImCustomMessage with a fixed category
     * and subtype code. Any other type, including null, gives null, so callers must expect null
     * content.
     */
    public static MessageContent createMessage(String type, String content) {
        MessageContent msg = null;
        if (MessageType.SEDUCE_TEXT.type.equals(type)) {
            // Both text types build a TextMessage; only SEDUCE_TEXT is told apart, by its extra
            // field.
            msg = TextMessage.obtain(content);
            ((TextMessage)msg).setExtra("7003");
        } else if (MessageType.TEXT.type.equals(type)) {
            msg = TextMessage.obtain(content);
        } else if (MessageType.SEDUCE_VIDEO_END.type.equals(type)) {
            msg = new ImCustomMessage("VIDEO_CHAT", "3014", content);
        } else if (MessageType.SEDUCE_CALL_CANCEL.type.equals(type)) {
            msg = new ImCustomMessage("SEDUCE", "7002", content);
        } else if (MessageType.SEDUCE_CALL_REJECT.type.equals(type)) {
            msg = new ImCustomMessage("VIDEO_CHAT", "3012", content);
        } else if (MessageType.SEDUCE_VIDEO.type.equals(type)) {
            msg = new ImCustomMessage("SEDUCE", "7001", content);
        } else if (MessageType.SEDUCE_AUDIO.type.equals(type)) {
            msg = new ImCustomMessage("SEDUCE", "7004", content);
        } else if (MessageType.SEDUCE_IMAGE.type.equals(type)) {
            msg = new ImCustomMessage("SEDUCE", "7005", content);
        }

        return msg;
    }

    /** One line for a message in the list or a notification: its text, or the kind of message it is. */
    public static String describe(MessageContent content) {
        Context context = MeetPlanetApp.getAppContext();
        // Only custom messages carry a subtype; for other content sub matches none of the codes
        // checked below.
        String sub = content instanceof BaseCustomMessage ? ((BaseCustomMessage) content).mSubType : "";
        // Order matters: a text message returns its own text before any subtype check. A custom
        // message whose subtype is not one of the three codes falls through to the video-call
        // label. Anything else, including null content, yields an empty line.
        if (content instanceof TextMessage) return ((TextMessage) content).getContent();
        if (content instanceof ImageMessage || "7005".equals(sub)) return context.getString(R.string.im_msg_image);
        if (content instanceof VoiceMessage || "7004".equals(sub)) return context.getString(R.string.voice_message);
        if ("7001".equals(sub)) return context.getString(R.string.im_msg_video);
        return content instanceof BaseCustomMessage ? context.getString(R.string.video_call) : "";
    }

    /**
     * For user id 12 this gives "_12". It is read from the session on every call, so results
     * follow whichever user is signed in.
     */
    private static String currentUserSuffix() {
        return "_" + UserSession.getUserId();
    }

    /**
     * The setup runs in a fixed order: server addresses before init, then the receive listener and
     * custom message types, and only then connect. With no saved token, connect only disconnects.
     */
    public static void init(Application context) {
        RongIMClient.setServerInfo("navsg01.cn.ronghub.com", "upload.qiniup.com");
        RongIMClient.init(context, AppUtils.getAppKey());
        setMessageListener();
        registerMessageTypes();
        String token = UserSession.getRongCloudToken();
        connect(token);
    }

    /**
     * Appends one stored message for the peer. The notify flag is copied from an existing row of
     * the same conversation so the new row matches the rest; with no earlier row it starts false.
     * limit(1) keeps unique() from failing when the conversation already has several rows.
     * Outgoing messages are saved as read and incoming ones as unread, which is what
     * getConversationList counts.
     */
    public static void saveMessage(MessageType type, boolean isOutgoing, String targetId, String content) {
        QueryBuilder<MessageEntity> query = DatabaseManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(conversationId(targetId)));
        query.limit(1);
        MessageEntity single = query.unique();
        boolean notifyFlag = false;
        if(single != null) {
            notifyFlag = single.isNotifyFlag();
        }

        MessageEntity message = new MessageEntity();
        message.setOutgoing(isOutgoing);
        message.setTargetId(conversationId(targetId));
        long time = System.currentTimeMillis();
        message.setReceivedTime(time);
        message.setSentTime(time);
        message.setNotifyFlag(notifyFlag);
        message.setRead(isOutgoing);
        message.setType(type.type);
        message.setContent(content);

        DatabaseManager.getInstance().getMessageBeanDao().insert(message);
    }

    /**
     * Marks every stored message of the peer read in one transaction, then posts events 1 and 2 so
     * lists recount unread messages.
     */
    public static void markConversationRead(String targetId) {
        QueryBuilder<MessageEntity> query = DatabaseManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(conversationId(targetId)));
        List<MessageEntity> messages = query.list();
        for (MessageEntity message: messages) {
            message.setRead(true);
        }
        DatabaseManager.getInstance().getMessageBeanDao().updateInTx(messages);
        EventBusHelper.post(1);
        EventBusHelper.post(2);
    }

    /**
     * Sets the flag on all stored rows of the peer, keeping them uniform, because saveMessage
     * copies the flag from any single row.
     */
    public static void updateMessageFlag(String targetId, boolean notifyFlag) {
        QueryBuilder<MessageEntity> query = DatabaseManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(conversationId(targetId)));
        List<MessageEntity> messages = query.list();
        for (MessageEntity message: messages) {
            message.setNotifyFlag(notifyFlag);
        }
        DatabaseManager.getInstance().getMessageBeanDao().updateInTx(messages);
    }

    /**
     * Builds one summary per peer from the local store, for the signed-in user only. Rows are
     * filtered by suffix and grouped by stored target id. The first row visited in a group
     * supplies time, flag and latest content, and every unread row adds one to the count. A peer
     * with three rows, two of them unread, gives one summary with an unread count of 2.
     */
    public static List<ConversationParams> getConversationList() {
        Map<String, ConversationParams> conversationMap = new LinkedHashMap<>();
        QueryBuilder<MessageEntity> query = DatabaseManager.getInstance().getMessageBeanDao().queryBuilder();
        // Escaped, so the "_" of "_12" matches only itself and not the "1" of another account's "_112"
        String suffix = currentUserSuffix().replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
        query.where(new WhereCondition.StringCondition(MessageBeanDao.Properties.TargetId.columnName + " LIKE ? ESCAPE '\\'", "%" + suffix));
        List<MessageEntity> list = query.list();
        // Walk from the newest stored message so each conversation takes its latest entry
        for (int i = list.size() - 1; i >= 0; i--) {
            MessageEntity message = list.get(i);
            ConversationParams params = conversationMap.get(message.getTargetId());
            if (params == null) {
                ConversationParams conversationParams = new ConversationSummaryImpl();
                conversationParams.setReceivedTime(message.getReceivedTime());
                conversationParams.setSentTime(message.getSentTime());
                // Strips the suffix so callers get the bare peer id; for user 12, "5_12" becomes
                // "5".
                conversationParams.setTargetId(message.getTargetId().replace(currentUserSuffix(), ""));
                conversationParams.setNotifyFlag(message.isNotifyFlag());
                if (!message.isRead()) {
                    conversationParams.setUnreadCount(conversationParams.getUnreadCount() + 1);
                }
                // May be null when createMessage does not know the stored type.
                MessageContent msg = createMessage(message.getType(), message.getContent());
                conversationParams.setLatestMessage(msg);

                conversationMap.put(message.getTargetId(), conversationParams);
            } else {
                if (!message.isRead()) {
                    params.setUnreadCount(params.getUnreadCount() + 1);
                }
            }
        }
        List<ConversationParams> conversationParamsList = new ArrayList<>();
        for(Map.Entry<String, ConversationParams> entry : conversationMap.entrySet()) {
            conversationParamsList.add(entry.getValue());
        }
        // The list is sorted in two passes: newest first by timestamp, then pinned to the top.
        // Collections.sort is stable, so the second pass keeps the time order inside the pinned
        // and unpinned groups.
        Collections.sort(conversationParamsList, (o1, o2) -> Long.compare(o2.getTimestamp(), o1.getTimestamp()));
        Collections.sort(conversationParamsList, (o1, o2) -> {
            if (o1.isPinned() == o2.isPinned()) {
                return 0;
            }

            return (o1.isPinned() && !o2.isPinned())? -1:1;
        });

        return conversationParamsList;
    }

    /**
     * The conversations of the local store and, with an IM token, those of the IM client, as one
     * list: a host in both stores shows the newer summary with the unread messages of both, pinned
     * when either store pins it. Newest first, pinned ones on top.
     */
    public static void loadConversationList(Consumer<List<ConversationParams>> callback) {
        List<ConversationParams> local = getConversationList();
        if (!UserSession.hasRongCloudToken()) {
            callback.accept(local);
            return;
        }
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> conversations) {
                Map<String, ConversationParams> merged = new LinkedHashMap<>();
                // Local summaries are keyed by bare peer id, the same id the IM client uses, so a
                // peer found in both stores ends up in one entry, and peers found only locally
                // keep their place.
                for (ConversationParams params : local) merged.put(params.getTargetId(), params);
                for (Conversation conversation : conversations) {
                    ConversationParams params = new ConversationItem(conversation);
                    ConversationParams old = merged.get(conversation.getTargetId());
                    if (old != null) {
                        // Example: a local unread count of 2 and a remote one of 3 give 5, and the
                        // summary with the larger timestamp is kept. When the local summary is
                        // kept, it is changed in place.
                        int unread = params.getUnreadCount() + old.getUnreadCount();
                        boolean pinned = params.isPinned() || old.isPinned();
                        if (old.getTimestamp() > params.getTimestamp()) params = old;
                        params.setUnreadCount(unread);
                        // The combined pin state is written through setNotifyFlag, so the kept
                        // summary counts as pinned when either side was.
                        params.setNotifyFlag(pinned);
                    }
                    merged.put(conversation.getTargetId(), params);
                }
                List<ConversationParams> list = new ArrayList<>(merged.values());
                // Same two-pass order as getConversationList: Boolean.compare(b, a) puts pinned
                // entries first, and the stable sort keeps them newest first within each group.
                Collections.sort(list, (a, b) -> Long.compare(b.getTimestamp(), a.getTimestamp()));
                Collections.sort(list, (a, b) -> Boolean.compare(b.isPinned(), a.isPinned()));
                callback.accept(list);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                // On failure the caller still gets the local list, so the callback receives a list
                // on either outcome.
                callback.accept(local);
            }
        });
    }

    /**
     * Always drops the current connection first, so an empty token leaves the client disconnected.
     * Connection errors and the database status are ignored; only success posts the refresh
     * events.
     */
    public static void connect(String token) {
        RongIMClient.getInstance().disconnect();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userId) {
                EventBusHelper.post(1);
                EventBusHelper.post(2);
            }

            @Override
            public void onError(RongIMClient.ConnectionErrorCode connectionErrorCode) {

            }

            @Override
            public void onDatabaseOpened(RongIMClient.DatabaseOpenStatus databaseOpenStatus) {

            }
        });
    }

    /**
     * Counts the local store only: each call rebuilds the full local summary list and sums its
     * unread counts.
     */
    public static int getTotalUnreadCount() {
        int totalUnread = 0;
        List<ConversationParams> list = getConversationList();
        for (ConversationParams params: list) {
            totalUnread += params.getUnreadCount();
        }
        return totalUnread;
    }

    /**
     * Removes every locally stored row of the peer in one transaction; it makes no call to the IM
     * client.
     */
    public static void deleteConversation(String dataUserId) {
        QueryBuilder<MessageEntity> query = DatabaseManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(conversationId(dataUserId)));
        List<MessageEntity> messages = query.list();
        DatabaseManager.getInstance().getMessageBeanDao().deleteInTx(messages);
    }

    // Locally stored messages are keyed by the peer id plus the current user's suffix
    private static String conversationId(String targetId) {
        return targetId + currentUserSuffix();
    }

    private static void registerMessageTypes() {
        RongIMClient.registerMessageType(ImCustomMessage.class);
        RongIMClient.registerMessageType(CustomMessage.class);
    }

    /**
     * Turns the peer's stored rows into IM Message objects, oldest first by sent time. Direction
     * and sender come from the outgoing flag: outgoing rows get the signed-in user as sender, and
     * all others get the peer. An empty store gives an empty list, never null.
     */
    public static List<Message> getMessages(String targetId) {
        List<Message> messages = new ArrayList<>();
        QueryBuilder<MessageEntity> query = DatabaseManager.getInstance().getMessageBeanDao().queryBuilder();
        query.where(MessageBeanDao.Properties.TargetId.eq(conversationId(targetId)));
        query.orderAsc(MessageBeanDao.Properties.SentTime);
        List<MessageEntity> list = query.list();

        if (list != null && list.size() > 0) {
            for (MessageEntity messageEntity: list) {
                Message message = new Message();
                message.setTargetId(targetId);
                // Negative ids keep local messages apart from server message ids
                message.setMessageId(-messageEntity.getId().intValue());
                message.setMessageDirection(messageEntity.isOutgoing() ? Message.MessageDirection.SEND:Message.MessageDirection.RECEIVE);
                message.setSentTime(messageEntity.getSentTime());
                message.setReceivedTime(messageEntity.getReceivedTime());
                message.setSenderUserId(messageEntity.isOutgoing() ? UserSession.getUserId() : targetId);

                // Content is null when the stored type is unknown to createMessage.
                MessageContent msg = createMessage(messageEntity.getType(), messageEntity.getContent());
                message.setContent(msg);

                message.setConversationType(Conversation.ConversationType.PRIVATE);
                messages.add(message);
            }
        }
        return messages;
    }

    /**
     * Requests an IM token, one request at a time. On a successful response with data, it writes
     * the token into the saved user, or saves the returned user when none is stored, then
     * reconnects with that token. A failed response or missing data only clears the in-progress
     * flag.
     */
    public static void fetchImToken() {
        if (fetchInProgress) {
            return;
        }
        fetchInProgress = true;

        // The request runs on an IO thread, and its result arrives on the main thread, where the
        // session is updated and the reconnect starts.
        RetrofitClient.create(UserService.class)
                .registerRongCloud()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NoOpObserver<ApiResponse<UserBean>>() {
                    @Override
                    public void onNext(ApiResponse<UserBean> apiResponse) {
                        super.onNext(apiResponse);
                        fetchInProgress = false;
                        if (apiResponse.isSuccess()) {
                            if (apiResponse.data != null) {
                                UserBean user = apiResponse.data;
                                UserBean userBean = UserSession.getUser();
                                if (userBean != null) {
                                    userBean.setRongCloudTk(user.getRongCloudTk());
                                } else {
                                    userBean = user;
                                }
                                UserSession.setUser(userBean, true);
                                connect(userBean.getRongCloudTk());
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        fetchInProgress = false;
                    }
                });
    }

    /**
     * For each incoming message, in order: refresh events 1 and 2, the message event with its
     * offline flag, a notification, then dispatch of the custom content. The listener returns
     * false for every message.
     */
    public static void setMessageListener() {
        RongIMClient.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageWrapperListener() {

            @Override
            public boolean onReceived(final Message message, int left, boolean hasPackage, boolean offline) {
                EventBusHelper.post(1);
                EventBusHelper.post(2);
                EventBusHelper.post(message, offline);
                NotifyMgr.showNotification(message);
                CustomMessageDispatcher.getInstance().dispatch(message.getContent(), offline);
                return false;
            }
        });
    }
}
