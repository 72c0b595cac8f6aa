/*
 * Holds the state of one video chat screen: the peer, chat id, call type and start time, read from
 * the launching Intent by readIntentExtras. Requests for peer details, cancel or end, refuse and
 * the getVideo call of fakeCallAccept go out through Retrofit, and most report their outcome into
 * LiveData fields the screen observes. The send*Message methods record a cancel, end or reject in
 * the chat history, inserted into the Rong IM store when the user has a Rong token and otherwise
 * passed to ChatManager.saveMessage. Elapsed time is measured from startTime on the
 * elapsedRealtime clock.
 */
package com.kk.planet.ui.videochat;

import android.content.Intent;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.kk.planet.config.AppConfig;
import com.kk.planet.im.ChatManager;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.message.IMVideoStatusMessage;
import com.kk.planet.im.message.ImCustomMessage;
import com.kk.planet.im.model.MessageType;
import com.kk.planet.membership.ForegroundLiveData;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BabyDetailInfo;
import com.kk.planet.network.service.BabyService;
import com.kk.planet.network.service.ChatService;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.utils.AppLogger;
import com.kk.planet.utils.JsonUtils;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.Serializable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class VideoChatViewModel extends ViewModel {

    {
        // created only for its constructor's side effects
        new ForegroundLiveData();
    }

    /**
     * Every peer-based method (getPeerId, getTag, loadMatchResult, fakeCallAccept) reads the
     * current value held here.
     */
    private MutableLiveData<PeerUser> peerUserLiveData = new MutableLiveData<>();
    private MatchUser matchInfo;
    /**
     * peer detail information
     */
    private final MutableLiveData<BabyDetailInfo> matchResult = new MutableLiveData<>();

    private boolean callEnabled = true;

    /**
     * Sent with the cancel request; stays "kp_other" unless setSource changes it.
     */
    private String source = "kp_other";

    private boolean chatStarted;

    /**
     * Blocks a second cancelOrEndCall while one request is pending; both result callbacks clear
     * it.
     */
    private boolean cancelRequested;
    private final MutableLiveData<Boolean> cancelResult = new MutableLiveData<>();
    private final MutableLiveData<Boolean> endResult = new MutableLiveData<>();

    private String chatId;
    private String from;
    private String extraTag;
    private boolean initiator;
    private boolean foreground;
    public CallType callType;

    /**
     * A non-empty value makes resolveCallType choose CALL_EXCHANGE.
     */
    private String exchangeId;

    /**
     * Must come from SystemClock.elapsedRealtime, since getElapsedSeconds subtracts it from that
     * clock; 0 or less means no start time.
     */
    private long startTime;
    private boolean finished;

    public final void setChatStarted(boolean chatStarted) {
        this.chatStarted = chatStarted;
    }

    public final void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public final boolean getForeground() {
        return foreground;
    }

    public final boolean getInitiator() {
        return initiator;
    }

    public final void setFinished(boolean finished) {
        this.finished = finished;
    }

    public final void stopCallTimer() {
        // Refreshes user info only after at least one whole second of call; a shorter or
        // never-started call gives 0 and skips it.
        long duration = getElapsedSeconds();
        if (duration > 0) {
            UserInfoManager.Companion.getInstance().fetchUserInfoDefault();
        }
    }

    public final void loadMatchResult() {
        PeerUser peerUser = getPeerUser();
        // Without a peer there is no user id to query, so matchResult keeps its value.
        if (peerUser == null) {
            return;
        }
        // Retrofit on Android delivers enqueue callbacks on the main thread, so setValue can be
        // used there.
        RetrofitClient.create(BabyService.class).getBabyInfo(String.valueOf(peerUser.userId)).enqueue(new Callback<ApiResponse<BabyDetailInfo>>() {
            @Override
            public void onFailure(Call<ApiResponse<BabyDetailInfo>> call, Throwable t) {
                AppLogger.d("kp_VideoChatActivity", t.getMessage());
            }

            @Override
            public void onResponse(Call<ApiResponse<BabyDetailInfo>> call, Response<ApiResponse<BabyDetailInfo>> response) {
                ApiResponse<BabyDetailInfo> apiResponse = response.body();
                BabyDetailInfo detailInfo = apiResponse != null ? apiResponse.data : null;
                if (detailInfo != null) {
                    getMatchResult().setValue(detailInfo);
                } else {
                    // A missing body or missing data goes through onFailure and is only logged,
                    // the same as a network error.
                    onFailure(call, new Throwable("server response error"));
                }

            }
        });
    }

    public final void cancelOrEndCall() {
        // A repeat call while a cancel is pending returns early, so one request at a time is in
        // flight.
        if (this.cancelRequested) {
            return;
        }

        this.cancelRequested = true;

        // A null chat id is sent as an empty string, but only a non-empty id is stored as pending.
        String chatId = this.chatId != null ? this.chatId : "";

        AppLogger.d("kp_VideoChatActivity", "requestCancelOrEndCall chatid" + chatId);

        if (!TextUtils.isEmpty(chatId)) {
            // Stored before the request and cleared only on success, so after a failure the id
            // remains recorded as uncanceled.
            PrefsStore.putStringPref("kp_UNCANCELED_CHATID", chatId);
        }

        // The second argument is 1 when isCallActive is true, else 0; e.g. a non-exchange call
        // with chatStarted false sends 0.
        RetrofitClient.create(ChatService.class).cancelCall(chatId, isCallActive() ? 1 : 0, this.source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<ApiResponse<?>>() {

            @Override
            public void onSuccess(ApiResponse<?> commonResponse) {
                AppLogger.d("kp_VideoChatActivity", "CancelOrEndCall success  chatid" + chatId);
                // Clearing the guard on either outcome lets the user try again.
                setCancelRequested(false);
                PrefsStore.putStringPref("kp_UNCANCELED_CHATID", null);
                getCancelResult().setValue(true);
            }

            @Override
            public void onFailure(Throwable error) {
                setCancelRequested(false);
                AppLogger.d("kp_VideoChatActivity", "CancelOrEndCall failed  chatid" + chatId);
                getCancelResult().setValue(false);
            }
        });
    }

    /**
     * Has no pending guard, so each call sends a new refuse request and posts its own true or
     * false to endResult.
     */
    public final void finishCallRequest() {
        RetrofitClient.create(ChatService.class).refuseCall(this.chatId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new NoOpObserver<ApiResponse<?>>() {
            @Override
            public void onSuccess(ApiResponse<?> uses) {
                getEndResult().setValue(true);
            }

            @Override
            public void onFailure(Throwable error) {
                getEndResult().setValue(false);
            }
        });
    }

    public final boolean isGuideMode() {
        return false;
    }

    public final void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Must run on the main thread, as LiveData.setValue requires, and before any peer-based
     * method, which otherwise sees a null peer. The peer's status is set to 1 before storing, and
     * a call-type or match extra of the wrong type becomes null.
     */
    public final void readIntentExtras(Intent intent) {
        this.chatId = intent.getStringExtra("key_chatid");
        PeerUser peerUser = intent.getParcelableExtra("key_peeruser");
        if (peerUser != null) {
            peerUser.status = 1;
        }

        this.peerUserLiveData.setValue(peerUser);
        this.from = intent.getStringExtra("key_from");
        this.extraTag = intent.getStringExtra("pre_from");
        this.initiator = intent.getBooleanExtra("k_initator", false);
        this.foreground = intent.getBooleanExtra("isforground", false);
        this.exchangeId = intent.getStringExtra("exchangeid");
        Serializable serializable = intent.getSerializableExtra("k_vct_type");
        CallType extraCallType;
        if (serializable instanceof CallType) {
            extraCallType = (CallType) serializable;
        } else {
            extraCallType = null;
        }

        this.callType = extraCallType;

        Parcelable parcelable = intent.getParcelableExtra("k_match");

        this.matchInfo = parcelable instanceof MatchUser ? (MatchUser) parcelable : null;
        // Runs last because it depends on exchangeId, callType and initiator read above.
        this.resolveCallType();
    }

    /**
     * Precedence: an exchange id wins; otherwise an existing call type is kept; otherwise
     * initiator gives CALLING and non-initiator BEINGCALL. E.g. no exchange id, no type extra and
     * initiator true resolves to CALLING.
     */
    public final void resolveCallType() {
        CallType resolved;
        if (!TextUtils.isEmpty(this.exchangeId)) {
            resolved = CallType.CALL_EXCHANGE;
        } else {
            if (this.callType != null) {
                return;
            }

            if (this.initiator) {
                resolved = CallType.CALLING;
            } else {
                resolved = CallType.BEINGCALL;
            }

        }

        this.callType = resolved;
    }

    public final void setSource(String source) {
        this.source = source;
    }

    public final void setCallEnabled(boolean callEnabled) {
        this.callEnabled = callEnabled;
    }

    public final void setCancelRequested(boolean cancelRequested) {
        this.cancelRequested = cancelRequested;
    }

    /**
     * True only when video chat is enabled in config, UserSession.isBaby() is false, and peer
     * details have loaded with a non-empty videoUrl; before loadMatchResult succeeds it is false.
     */
    public final boolean canStartVideoCall() {
        AppConfig config = AppConfig.getInstance();
        BabyDetailInfo detailInfo = this.matchResult.getValue();

        return config.videoChatEnabled && !UserSession.isBaby() && detailInfo != null && !TextUtils.isEmpty(detailInfo.videoUrl);
    }

    /**
     * Needs a peer; its user id goes with the chat id, and the result is only logged by
     * FakeCallAcceptCallback.
     */
    public final void fakeCallAccept() {
        PeerUser peerUser = this.getPeerUser();
        if (peerUser == null) {
            return;
        }
        RetrofitClient.create(ChatService.class).getVideo(this.chatId, String.valueOf(this.getPeerId())).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new FakeCallAcceptCallback());
    }

    public final MutableLiveData<BabyDetailInfo> getMatchResult() {
        return this.matchResult;
    }

    /**
     * Falls back to an empty string when the peer or its tag is null, so callers never receive
     * null.
     */
    public final String getTag() {
        PeerUser peerUser = getPeerUser();
        String fallback = "";
        if (peerUser != null) {
            String tag = peerUser.tag;
            if (tag != null) {
                return tag;
            }
        }

        return fallback;
    }

    public final boolean getCallEnabled() {
        return this.callEnabled;
    }

    public final String getChatId() {
        return this.chatId;
    }

    public final String getExchangeId() {
        return this.exchangeId;
    }

    public final String getFrom() {
        return this.from;
    }

    public final long getPeerId() {
        PeerUser peerUser = getPeerUser();
        // -1 is returned when no peer is set.
        long userId = peerUser != null ? peerUser.userId : -1L;
        return userId;
    }

    public final String getExtraTag() {
        return this.extraTag;
    }

    public final String getSource() {
        return this.source;
    }

    public final MutableLiveData<Boolean> getCancelResult() {
        return this.cancelResult;
    }

    public final MutableLiveData<Boolean> getEndResult() {
        return this.endResult;
    }

    public final PeerUser getPeerUser() {
        return this.peerUserLiveData.getValue();
    }

    /**
     * Whole seconds since startTime, truncated; e.g. start 10000 ms and now 12500 ms gives 2, and
     * an unset start gives 0.
     */
    public final long getElapsedSeconds() {
        return this.startTime > 0 ? (SystemClock.elapsedRealtime() - this.startTime) / 1000 : 0L;
    }

    public final long getStartTime() {
        return this.startTime;
    }

    public final void sendCancelMessage() {
        // With a Rong token the record is inserted as an incoming message from the peer; otherwise
        // it is passed to ChatManager.saveMessage under the same peer id.
        if (UserSession.hasRongCloudToken()) {
            ImCustomMessage cm = new ImCustomMessage("VIDEO_CHAT", "3013", "");
            Message msp = Message.obtain(String.valueOf(this.getPeerId()), Conversation.ConversationType.PRIVATE, cm);
            msp.setSenderUserId(String.valueOf(this.getPeerId()));
            msp.setMessageDirection(Message.MessageDirection.RECEIVE);
            msp.setReceivedStatus(new Message.ReceivedStatus(0));
            RongIMClient.getInstance().insertIncomingMessage(msp.getConversationType(), msp.getTargetId(), msp.getSenderUserId(), msp.getReceivedStatus(), msp.getContent(), null);
        } else {
            ChatManager.saveMessage(MessageType.SEDUCE_CALL_CANCEL, false, String.valueOf(this.getPeerId()), "");
        }

        EventBusHelper.post(1);
        EventBusHelper.post(2);
    }

    public final void sendEndMessage() {
        // The payload carries the elapsed seconds as they stand when this runs, so it depends on
        // startTime still holding the call's start.
        String statusJson = JsonUtils.toJson(new IMVideoStatusMessage(this.getElapsedSeconds()));
        if (UserSession.hasRongCloudToken()) {
            ImCustomMessage cm = new ImCustomMessage("VIDEO_CHAT", "3014", statusJson);
            Message msp = Message.obtain(String.valueOf(this.getPeerId()), Conversation.ConversationType.PRIVATE, cm);
            msp.setSenderUserId(String.valueOf(this.getPeerId()));
            msp.setMessageDirection(Message.MessageDirection.RECEIVE);
            msp.setReceivedStatus(new Message.ReceivedStatus(0));
            RongIMClient.getInstance().insertIncomingMessage(msp.getConversationType(), msp.getTargetId(), msp.getSenderUserId(), msp.getReceivedStatus(), msp.getContent(), null);
        } else {
            ChatManager.saveMessage(MessageType.SEDUCE_VIDEO_END, false, String.valueOf(this.getPeerId()), statusJson);
        }

        EventBusHelper.post(1);
        EventBusHelper.post(2);
    }

    /**
     * Unlike the cancel and end records, the reject is inserted as an outgoing, already-sent
     * message from the current user, and the fallback passes true to ChatManager.saveMessage.
     */
    public final void sendRejectMessage() {
        String statusJson = JsonUtils.toJson(new IMVideoStatusMessage(this.getElapsedSeconds()));
        if (UserSession.hasRongCloudToken()) {
            ImCustomMessage cm = new ImCustomMessage("VIDEO_CHAT", "3012", statusJson);
            Message msp = Message.obtain(String.valueOf(this.getPeerId()), Conversation.ConversationType.PRIVATE, cm);
            msp.setSenderUserId(UserSession.getUserId());
            msp.setMessageDirection(Message.MessageDirection.SEND);
            msp.setSentStatus(Message.SentStatus.SENT);
            RongIMClient.getInstance().insertOutgoingMessage(msp.getConversationType(), msp.getTargetId(), msp.getSentStatus(), msp.getContent(), null);
        } else {
            ChatManager.saveMessage(MessageType.SEDUCE_CALL_REJECT, true, String.valueOf(this.getPeerId()), statusJson);
        }

        EventBusHelper.post(1);
        EventBusHelper.post(2);
    }

    public final boolean getChatStarted() {
        return this.chatStarted;
    }

    public final boolean getFinished() {
        return this.finished;
    }

    /**
     * An exchange call counts as active from the start; other call types only once chatStarted is
     * set.
     */
    public final boolean isCallActive() {
        return this.isExchangeCall() || this.chatStarted;
    }

    public final boolean isExchangeCall() {
        return this.callType == CallType.CALL_EXCHANGE;
    }
}
