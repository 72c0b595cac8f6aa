package com.kk.planet.im;

import android.os.Handler;
import android.os.HandlerThread;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.config.SeduceConfig;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.manager.NotifyMgr;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.im.message.IMVideoMessage;
import com.kk.planet.im.message.IMVoiceMessage;
import com.kk.planet.im.message.ImCustomMessage;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.network.model.FreeVideoInfo;
import com.kk.planet.network.model.SeduceMsg;
import com.kk.planet.network.service.UserService;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.utils.ActivityStack;
import com.kk.planet.utils.CommonConfigUtil;
import com.kk.planet.utils.JsonUtils;
import com.kk.planet.utils.MediaUtil;
import com.kk.planet.utils.TimeUtil;
import com.kk.planet.utils.task.DelayedTaskRunner;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public final class ImSeduceManager {
    public static final SeduceController controller = new SeduceController();
    public static final ImSeduceManager INSTANCE = new ImSeduceManager();
    private static int seduceCount;
    private static int seduceLimit;
    private static boolean running;
    private static boolean requesting;
    public static HandlerThread handlerThread;
    public static Handler handler;
    private static final ActivityStack.OnStatusChangeListener statusListener = StatusListenerImpl.INSTANCE;

    /** A host the say-hi dialog recommended, who answers with a script. */
    public final void record(long babyUid) {
        controller.sendRecommendMsg(babyUid);
    }

    // Empty hook: the runnable passed in is not stored or run.
    public static final void doNothing(Runnable runnable) {
    }

    public static final class SeduceController {
        private SeduceController() {
        }

        public final int getSeduceCount() {
            return ImSeduceManager.seduceCount;
        }

        public final void setSeduceCount(int seduceCount) {
            ImSeduceManager.seduceCount = seduceCount;
        }

        public final int getSeduceLimit() {
            return ImSeduceManager.seduceLimit;
        }

        public final void setSeduceLimit(int seduceLimit) {
            ImSeduceManager.seduceLimit = seduceLimit;
        }

        public final boolean isRunning() {
            return ImSeduceManager.running;
        }

        public final void setRunning(boolean running) {
            ImSeduceManager.running = running;
        }

        public final Handler getHandler() {
            return ImSeduceManager.handler;
        }

        public final void setHandler(Handler handler) {
            ImSeduceManager.handler = handler;
        }

        public final HandlerThread getHandlerThread() {
            return ImSeduceManager.handlerThread;
        }

        public final ActivityStack.OnStatusChangeListener getStatusListener() {
            return ImSeduceManager.statusListener;
        }

        public final void setHandlerThread(HandlerThread thread) {
            ImSeduceManager.handlerThread = thread;
        }

        /**
         * Clears pending work before quitting the thread. quitSafely would otherwise still run
         * messages that were already due. DelayedTaskRunner is cleared as well, to drop pending
         * free-video and per-item message tasks.
         */
        public final void reset() {
            setSeduceCount(0);
            setSeduceLimit(0);
            if (ImSeduceManager.handler != null) {
                getHandler().removeCallbacksAndMessages(null);
            }
            if (ImSeduceManager.handlerThread != null) {
                getHandlerThread().quitSafely();
            }
            ActivityStack.removeStatusListener(getStatusListener());
            DelayedTaskRunner.getHandler().removeCallbacksAndMessages(null);
            // The cleared free-video tasks must be scheduled again from the cache on the next start.
            setRunning(false);
        }

        /**
         * Runs only for a logged-in user who is not a baby account. Each call creates a new
         * HandlerThread, so reset() should come first to quit the old one.
         */
        public final void start() {
            if (UserSession.isLoggedIn() && !UserSession.isBaby()) {
                setSeduceCount(0);
                setSeduceLimit(0);
                setHandlerThread(new HandlerThread("seduceWork"));
                getHandlerThread().start();
                setHandler(new Handler(getHandlerThread().getLooper()));
                // Coming back to the foreground calls scheduleNextSeduce again through
                // StatusListenerImpl.
                ActivityStack.addStatusListener(getStatusListener());
                scheduleNextSeduce();
                loadFreeVideos();
            }
        }

        /**
         * Starts a new round only when the previous one is finished. While seduceCount is below
         * seduceLimit, a round is still sending, so this returns. start() and reset() set both to
         * 0, so a fresh start passes this check.
         */
        public final void scheduleNextSeduce() {
            if (getSeduceCount() < getSeduceLimit()) {
                return;
            }
            // Drops any pending ActiveCheckTask or follow-up sends from an earlier round, so only
            // one round is ever queued on this handler.
            getHandler().removeCallbacksAndMessages(null);
            SeduceConfig config = SeduceConfig.Companion.getInstance();
            boolean vip = isVip();
            // The check uses ">", so a stored count equal to the max still allows one more round.
            // For example, with normalMax 5 and a count of 5 the round goes ahead; at 6 it stops.
            if (PrefsStore.getIntPref("seduce_msg_count", 0) > (vip ? config.getVipMax() : config.getNormalMax())) {
                return;
            }
            long lastMsgTime = PrefsStore.getLongPref("lst_msg_time", 0L);
            // The last message must be more than intervalMinutes old. A stored time of 0 (never
            // sent) always passes. With an interval of 30, 30 minutes later is still too early,
            // while 30 minutes plus 1 ms is not.
            if (System.currentTimeMillis() - lastMsgTime <= config.getIntervalMinutes() * 60000L) {
                return;
            }
            setSeduceCount(0);
            boolean isSameDay = isSameDay(lastMsgTime);
            if (vip) {
                if (isSameDay) {
                    // Each limit is drawn from min to max inclusive. For example, min 2 and max 5
                    // gives 2 + nextInt(4), so 2 to 5. Max must be at least min, or nextInt throws
                    // IllegalArgumentException.
                    setSeduceLimit(config.getVipSameDayMin() + new Random().nextInt((config.getVipSameDayMax() - config.getVipSameDayMin()) + 1));
                } else {
                    setSeduceLimit(config.getVipNewMin() + new Random().nextInt((config.getVipNewMax() - config.getVipNewMin()) + 1));
                }
            } else if (isSameDay) {
                setSeduceLimit(config.getNormalSameDayMin() + new Random().nextInt((config.getNormalSameDayMax() - config.getNormalSameDayMin()) + 1));
            } else {
                setSeduceLimit(config.getNormalNewMin() + new Random().nextInt((config.getNormalNewMax() - config.getNormalNewMin()) + 1));
            }
            // The first send of the round waits delayMin to delayMax minutes, converted to ms. For
            // example, 10 to 20 minutes gives 600000 to 1200000 ms.
            getHandler().postDelayed(new ActiveCheckTask(vip), (config.getDelayMin() + new Random().nextInt((config.getDelayMax() - config.getDelayMin()) + 1)) * 60000L);
        }

        private final void loadFreeVideos() {
            runInBackground(null);
            if (!UserSession.hasRongCloudToken()) {
                CharSequence json = PrefsStore.getStringPref("kp_k_free_video_" + UserSession.getUserId(), "");
                // A cached list, including "[]", skips the network and reschedules from the cache
                // instead.
                if (json.length() > 0) {
                    scheduleFreeVideos();
                    return;
                }
                // The requesting flag keeps concurrent calls to one getFcvList request. Both
                // onNext and onError clear it.
                if (!ImSeduceManager.requesting) {
                    ImSeduceManager.requesting = true;
                    RetrofitClient.create(UserService.class).getFcvList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FreeVideoCallback());
                }
            }
        }

        public static final class FreeVideoCallback extends NoOpObserver<ApiResponse<List<FreeVideoInfo>>> {
            FreeVideoCallback() {
            }

            @Override
            public void onNext(ApiResponse<List<FreeVideoInfo>> apiResponse) {
                super.onNext(apiResponse);
                ImSeduceManager.requesting = false;
                if (apiResponse.isSuccess()) {
                    List<FreeVideoInfo> list = apiResponse.data;
                    if (list != null) {
                        if (list != null) {
                            for (FreeVideoInfo freeVideoInfo : list) {
                                // Each video fires after its own interval, which must be an
                                // integer string in seconds. For example, "90" fires after 90000
                                // ms.
                                DelayedTaskRunner.postDelayed(new FreeVideoTask(freeVideoInfo), Integer.parseInt(freeVideoInfo.interval) * 1000);
                            }
                        }
                        // Cache the list so the videos can be rescheduled later.
                        if (list != null && !list.isEmpty()) {
                            String json = new Gson().toJson(list);
                            PrefsStore.putStringPref("kp_k_free_video_" + UserSession.getUserId(), json);
                        }
                        return;
                    }
                }
                onError(new Throwable("triggerFreeVideo， server data response is not succes "));
            }

            static final class FreeVideoTask implements Runnable {
                final FreeVideoInfo info;

                FreeVideoTask(FreeVideoInfo info) {
                    this.info = info;
                }

                @Override
                public final void run() {
                    ImSeduceManager.controller.removeFreeVideo(this.info);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                ImSeduceManager.requesting = false;
            }
        }

        /**
         * running is set only after everything is posted, so later calls do nothing. A parse
         * failure leaves running false and allows a retry.
         */
        public final void scheduleFreeVideos() {
            if (!UserSession.hasRongCloudToken() && !isRunning()) {
                String json = PrefsStore.getStringPref("kp_k_free_video_" + UserSession.getUserId(), "");
                if (json.length() > 0) {
                    try {
                        Object parsed = new Gson().fromJson(json, new FreeVideoListType().getType());
                        List<FreeVideoInfo> list = new ArrayList<>((Collection<FreeVideoInfo>) parsed);
                        int index = 0;
                        for (FreeVideoInfo freeVideoInfo : list) {
                            // The first video fires after 60 seconds, the others keep their interval offset from it.
                            int delaySeconds = 60;
                            if (index != 0) {
                                // The first video fires after 60 seconds, and the others keep
                                // their offset from it. For example, intervals 30, 90 and 150 give
                                // delays of 60, 120 and 180 seconds.
                                delaySeconds = Integer.parseInt(freeVideoInfo.interval) - Integer.parseInt(list.get(0).interval) + 60;
                            }
                            DelayedTaskRunner.postDelayed(new FreeVideoRemover(freeVideoInfo), delaySeconds * 1000);
                            index++;
                        }
                        setRunning(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        static final class FreeVideoRemover implements Runnable {
            final FreeVideoInfo info;

            FreeVideoRemover(FreeVideoInfo info) {
                this.info = info;
            }

            @Override
            public final void run() {
                ImSeduceManager.controller.removeFreeVideo(this.info);
            }
        }

        public static final class RemovableFreeVideoType extends TypeToken<List<? extends FreeVideoInfo>> {
            RemovableFreeVideoType() {
            }
        }

        /**
         * Called when a free-video task fires. With no RongCloud token it dispatches a
         * VIDEO_CHAT/5201 message carrying the video JSON. Then it removes that id from the cached
         * list.
         */
        private final void removeFreeVideo(FreeVideoInfo freeVideoInfo) {
            if (!UserSession.hasRongCloudToken()) {
                CustomMessage customMessage = new CustomMessage("VIDEO_CHAT", "5201", new Gson().toJson(freeVideoInfo));
                CustomMessageDispatcher.getInstance().dispatch(customMessage, false);
            }
            String json = PrefsStore.getStringPref("kp_k_free_video_" + UserSession.getUserId(), "");

            if (json.length() > 0) {
                try {
                    Gson gson = new Gson();
                    Object parsed = gson.fromJson(json, new RemovableFreeVideoType().getType());
                    List<FreeVideoInfo> list = new ArrayList<>((Collection<FreeVideoInfo>) parsed);
                    // Walks from the end so that remove(index) never shifts entries that have not
                    // been checked yet. Every entry with a matching id is removed, including
                    // duplicates.
                    int index = list.size() - 1;
                    if (index >= 0) {
                        while (true) {
                            if (list.get(index).id.equals(freeVideoInfo.id)) {
                                list.remove(index);
                            }
                            if (--index < 0) {
                                break;
                            }
                        }
                    }
                    // An emptied list is stored as "[]", not "". The pref stays non-empty, so
                    // loadFreeVideos treats the list as cached.
                    String remaining = list.size() > 0 ? gson.toJson(list) : "[]";
                    PrefsStore.putStringPref("kp_k_free_video_" + UserSession.getUserId(), remaining);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        public final void sendMatchMsg(long babyUid) {
            sendRandomMsg(babyUid, SeduceConfig.Companion.getInstance().getMatchChance(), "msg_match");
        }

        public final void sendRecommendMsg(long babyUid) {
            sendRandomMsg(babyUid, 100, "msg_recommend");
        }

        public final void sendSayHiMsg(long babyUid) {
            sendRandomMsg(babyUid, SeduceConfig.Companion.getInstance().getSayHiChance(), "msg_sayhi");
        }

        /**
         * chance is a percentage. nextInt(100) returns 0 to 99, so 100 always requests and 0 or
         * less never does.
         */
        public final void sendRandomMsg(long babyUid, int chance, String msgType) {
            if (new Random().nextInt(100) < chance) {
                RetrofitClient.create(UserService.class).getMessage(String.valueOf(babyUid), String.valueOf(TimeUtil.getCurrentSeconds())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new MatchMsgCallback(msgType));
            }
        }

        public static final class MatchMsgCallback extends NoOpObserver<ApiResponse<SeduceMsg>> {
            final String msgType;

            MatchMsgCallback(String msgType) {
                this.msgType = msgType;
            }

            @Override
            public void onNext(ApiResponse<SeduceMsg> apiResponse) {
                super.onNext(apiResponse);
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    SeduceMsg seduceMsg = apiResponse.data;
                    if (seduceMsg != null) {
                        // Tags the message with its source. handleSeduceMsg copies the tag to
                        // every item, and sendSeduceMessage reports it as kp_msg_type.
                        seduceMsg.setMsgType(this.msgType);
                        ImSeduceManager.controller.handleSeduceMsg(seduceMsg);
                    }
                    return;
                }
                onError(new Throwable("server data response is not succes "));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }

        public final boolean isVip() {
            // Counts as VIP with an active membership or with a balance of at least 30.
            if (UserSession.isVipActive() || UserSession.getBalance() >= 30) {
                return true;
            }
            return false;
        }

        public final boolean isSameDay(long time) {
            // 0 means no message was ever sent, so it is never the same day.
            if (time == 0) {
                return false;
            }
            Calendar now = Calendar.getInstance();
            Calendar destCalendar = Calendar.getInstance();
            destCalendar.setTimeInMillis(time);
            // Both the year and the day of the year must match, in the device's default time zone.
            if (destCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR) && destCalendar.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
            return false;
        }

        public final void runInBackground(Runnable runnable) {
            ImSeduceManager.doNothing(runnable);
        }

        static final class ActiveCheckTask implements Runnable {
            final boolean isVip;

            ActiveCheckTask(boolean isVip) {
                this.isVip = isVip;
            }

            @Override
            public final void run() {
                ImSeduceManager.controller.sendSeduceMsgTask(this.isVip);
            }
        }

        /**
         * Sends one message per call and reschedules itself from the callback. It stops once
         * seduceCount reaches seduceLimit or the stored count passes the tier max. The max uses
         * the tier chosen when the round was scheduled, not the current one.
         */
        public final void sendSeduceMsgTask(boolean isVip) {
            SeduceConfig config = SeduceConfig.Companion.getInstance();
            int msgCount = PrefsStore.getIntPref("seduce_msg_count", 0);
            if (msgCount > (isVip ? config.getVipMax() : config.getNormalMax())) {
                return;
            }
            if (getSeduceCount() < getSeduceLimit()) {
                // Picks the gap before the next send here, from minDelay to maxDelay minutes
                // inclusive. The callback then reuses it after the response.
                int delayMinutes = config.getMinDelay() + new Random().nextInt((config.getMaxDelay() - config.getMinDelay()) + 1);
                RetrofitClient.create(UserService.class).getMessage("", String.valueOf(TimeUtil.getCurrentSeconds())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SeduceMsgCallback(msgCount, isVip, delayMinutes));
            }
        }

        /**
         * Success and error both add 1 to seduceCount and post the next sendSeduceMsgTask. Failed
         * requests therefore still use up the round's limit, and a round always ends after
         * seduceLimit attempts.
         */
        public static final class SeduceMsgCallback extends NoOpObserver<ApiResponse<SeduceMsg>> {
            final int msgCount;
            final boolean isVip;
            final int delayMinutes;

            SeduceMsgCallback(int msgCount, boolean isVip, int delayMinutes) {
                this.msgCount = msgCount;
                this.isVip = isVip;
                this.delayMinutes = delayMinutes;
            }

            @Override
            public void onNext(ApiResponse<SeduceMsg> apiResponse) {
                super.onNext(apiResponse);
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    SeduceController controller = ImSeduceManager.controller;
                    controller.setSeduceCount(controller.getSeduceCount() + 1);
                    SeduceMsg seduceMsg = apiResponse.data;
                    if (seduceMsg != null) {
                        seduceMsg.setMsgType("msg_active");
                        ImSeduceManager.controller.handleSeduceMsg(seduceMsg);
                        // Only a delivered message advances the stored daily count and the
                        // last-message time that scheduleNextSeduce checks.
                        PrefsStore.putIntPref("seduce_msg_count", this.msgCount + 1);
                        PrefsStore.putLongPref("lst_msg_time", System.currentTimeMillis());
                    }
                    // Posts onto the handler thread created in start(). After reset() quits that
                    // looper, postDelayed returns false and the follow-up never runs.
                    ImSeduceManager.controller.getHandler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            ImSeduceManager.controller.sendSeduceMsgTask(isVip);
                        }
                    }, this.delayMinutes * 60000L);
                    return;
                }
                onError(new Throwable("server data response is not succes "));
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                SeduceController controller = ImSeduceManager.controller;
                controller.setSeduceCount(controller.getSeduceCount() + 1);
                ImSeduceManager.controller.getHandler().postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        ImSeduceManager.controller.sendSeduceMsgTask(isVip);
                    }
                }, this.delayMinutes * 60000L);
            }
        }

        /**
         * Schedules each item by its own delaySeconds through DelayedTaskRunner. reset() therefore
         * cancels items that have not been sent yet.
         */
        public final void handleSeduceMsg(SeduceMsg seduceMsg) {
            if (seduceMsg.getItems() != null) {
                List<SeduceMsg.Item> items = seduceMsg.getItems();
                if (items == null || items.size() != 0) {
                    List<SeduceMsg.Item> itemList = seduceMsg.getItems();
                    for (SeduceMsg.Item item : itemList) {
                        item.setMsgType(seduceMsg.getMsgType());
                        DelayedTaskRunner.postDelayed(new SeduceMsgTask(seduceMsg, item), item.getDelaySeconds() * 1000);
                    }
                }
            }
        }

        static final class SeduceMsgTask implements Runnable {
            final SeduceMsg seduceMsg;
            final SeduceMsg.Item item;

            SeduceMsgTask(SeduceMsg seduceMsg, SeduceMsg.Item item) {
                this.seduceMsg = seduceMsg;
                this.item = item;
            }

            @Override
            public final void run() {
                ImSeduceManager.controller.sendSeduceMessage(this.seduceMsg.getBabyUid(), this.item);
            }
        }

        public final void sendSeduceMessage(String babyUid, SeduceMsg.Item item) {
            // Tracks kp_k_se only once per baby and user pair. The boolean pref stays set after
            // the first send.
            String reportKey = "kp_sede_" + babyUid + "_" + UserSession.getUserId();
            if (!PrefsStore.getBooleanPref(reportKey, false)) {
                HashMap params = new HashMap();
                params.put("kp_baby_id", babyUid);
                params.put("kp_msg_type", item.getMsgType());
                PageTrackerKt.trackEvent("kp_k_se", params);
                PrefsStore.putBooleanPref(reportKey, true);
            }
            String savedContent = "";
            MessageType messageType = null;
            MessageContent messageContent = null;
            boolean notify = true;
            // Item type codes match SeduceType and are reused as the message extra or
            // custom-message code, from 7001 to 7005.
            if (item.getType() == SeduceType.TEXT.getCode()) {
                messageContent = TextMessage.obtain(item.getContent());
                ((TextMessage) messageContent).setExtra("7003");
                messageType = MessageType.SEDUCE_TEXT;
                savedContent = item.getContent();
            } else if (item.getType() == SeduceType.AUDIO.getCode()) {
                IMVoiceMessage voiceMsg = new IMVoiceMessage();
                voiceMsg.url = item.getContent();
                voiceMsg.duration = MediaUtil.getDuration(voiceMsg.url);
                String json = JsonUtils.toJson(voiceMsg);
                messageContent = new ImCustomMessage("SEDUCE", "7004", json);
                messageType = MessageType.SEDUCE_AUDIO;
                savedContent = json;
            } else if (item.getType() == SeduceType.VIDEO.getCode()) {
                IMVideoMessage videoMsg = new IMVideoMessage();
                videoMsg.setContent(item.getContent());
                videoMsg.setImage(item.getImage());
                String json = JsonUtils.toJson(videoMsg);
                messageContent = new ImCustomMessage("SEDUCE", "7001", json);
                messageType = MessageType.SEDUCE_VIDEO;
                savedContent = json;
            } else if (item.getType() == SeduceType.IMAGE.getCode()) {
                messageContent = new ImCustomMessage("SEDUCE", "7005", item.getContent());
                messageType = MessageType.SEDUCE_IMAGE;
                savedContent = item.getContent();
            } else if (item.getType() == SeduceType.CALL.getCode()) {
                // A call item is shown only when the config is missing or the balance is below
                // callBalanceLimit, and the membership manager is not ready. In every other case
                // nothing is inserted. It is shown as a cancelled call without a notification.
                CommonConfig commonConfig = CommonConfigUtil.getCommonConfig();
                if (commonConfig == null || UserSession.getBalance() < commonConfig.callBalanceLimit) {
                    MembershipManager statusManager = MembershipManager.getInstance();
                    if (!statusManager.isReady()) {
                        messageContent = new ImCustomMessage("SEDUCE", "7002", item.getContent());
                        messageType = MessageType.SEDUCE_CALL_CANCEL;
                        savedContent = item.getContent();
                        notify = false;
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            }
            // The message is built as received from babyUid, so it shows as incoming in that
            // private conversation.
            Message message = Message.obtain(babyUid, Conversation.ConversationType.PRIVATE, messageContent);
            message.setSenderUserId(babyUid);
            message.setMessageDirection(Message.MessageDirection.RECEIVE);
            message.setReceivedStatus(new Message.ReceivedStatus(0));
            // With a RongCloud token it goes into the RongIM local store. Without one it is saved
            // through ChatManager.
            if (UserSession.hasRongCloudToken()) {
                RongIMClient.getInstance().insertIncomingMessage(message.getConversationType(), message.getTargetId(), message.getSenderUserId(), message.getReceivedStatus(), message.getContent(), null);
            } else {
                ChatManager.saveMessage(messageType, false, babyUid, savedContent);
            }
            EventBusHelper.post(1);
            EventBusHelper.post(2);
            EventBusHelper.post(message, false);
            if (notify) {
                NotifyMgr.showNotification(message);
            }
            CustomMessageDispatcher.getInstance().dispatch(message.getContent(), false);
        }

        public static final class FreeVideoListType extends TypeToken<List<? extends FreeVideoInfo>> {
            FreeVideoListType() {
            }
        }
    }

    /**
     * Codes are shared with the message extras and custom-message codes used in sendSeduceMessage.
     */
    public enum SeduceType {
        VIDEO(7001),
        CALL(7002),
        TEXT(7003),
        AUDIO(7004),
        IMAGE(7005);

        private int code;

        public final int getCode() {
            return this.code;
        }

        private SeduceType(int code) {
            this.code = code;
        }
    }

    static final class StatusListenerImpl implements ActivityStack.OnStatusChangeListener {
        public static final StatusListenerImpl INSTANCE = new StatusListenerImpl();

        StatusListenerImpl() {
        }

        /**
         * Only a move to the foreground checks whether a new round is due. Going to the background
         * does nothing.
         */
        @Override
        public final void onStatusChanged(boolean inForeground) {
            if (inForeground) {
                ImSeduceManager.controller.scheduleNextSeduce();
            }
        }
    }

}
