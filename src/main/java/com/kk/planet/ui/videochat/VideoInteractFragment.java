/*
 * Runs the overlay of a video call: the peer's profile, a live chat list, gift animations and a
 * countdown of paid minutes. Custom IM messages reach it from CustomMessageDispatcher through a
 * weakly held listener, which routes them to handleGiftMessage or showChatMessage. Outgoing text
 * goes through RongIMClient. The hosting activity, as VideoHost, supplies peer data, closes the
 * room and stores balance listeners. Balance flows from loadBalance or a successful gift send into
 * saveDuration and onDurationPaid, then into startFeeCountdown, whose end calls onFeeExhausted on
 * the host. The host must be attached before the view is built, because bindUserInfo reads it
 * without a null check.
 */
package com.kk.planet.ui.videochat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.im.CustomMessageDispatcher;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.network.model.GiftResponse;
import com.kk.planet.ui.gift.GiftAnimationView;
import com.kk.planet.ui.gift.GiftBoxDialog;
import com.kk.planet.ui.gift.GiftInfo;
import com.kk.planet.ui.gift.GiftPanelUtils;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.LoginTracker;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.utils.CommonConfigUtil;
import com.kk.planet.utils.CountryUtil;
import com.kk.planet.utils.KeyboardUtil;
import com.kkplanet.chat.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInteractFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach only when the activity implements VideoHost; several methods below use it
     * without checking, so they require that host.
     */
    private VideoHost host;

    /**
     * The dispatcher holds only this wrapper, and the wrapper holds the fragment weakly, so
     * registration does not keep the fragment alive; it is added in onCreate and removed in
     * onDestroy.
     */
    private GiftMessageListener giftMessageListener = new GiftMessageListener(this);

    private static class GiftMessageListener implements CustomMessageDispatcher.DomainListener {
        WeakReference<VideoInteractFragment> fragmentRef;

        public GiftMessageListener(VideoInteractFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        private VideoInteractFragment getFragment() {
            return fragmentRef != null ? fragmentRef.get() : null;
        }

        @Override
        public void onMessage(String domain, BaseCustomMessage message) {
            // Other BaseCustomMessage types are dropped before the domain is checked.
            if (!(message instanceof CustomMessage)) {
                return;
            }
            String subType = message.getSubType();
            // The same listener is registered under both domains, so the domain argument picks the
            // path; only subtype "1002" under GIFT and "2001" under CHAT_IN_VIDEO are handled, and
            // anything else is ignored.
            if (TextUtils.equals(domain, "GIFT")) {
                if (TextUtils.equals(subType, "1002")) {
                    // The fragment may already be collected, in which case the message is silently
                    // skipped.
                    VideoInteractFragment fragment = getFragment();
                    if (fragment != null) {
                        fragment.handleGiftMessage(message);
                    }
                }
            } else if (TextUtils.equals(domain, "CHAT_IN_VIDEO")) {
                if (TextUtils.equals(subType, "2001")) {
                    VideoInteractFragment fragment = getFragment();
                    if (fragment != null) {
                        fragment.showChatMessage(message);
                    }
                }
            }
        }
    }

    private SimpleDraweeView avatarView;
    private TextView nameView;
    private TextView countryAgeView;
    private Group balanceGroup;
    private TextView balanceView;

    private View giftButton;
    private View inputLayout;
    private EditText inputEdit;

    /**
     * This is the last balance stored by saveDuration; it seeds a newly created gift box.
     */
    private long feeDuration;
    private TextView countdownView;
    private CountDownTimer feeTimer;
    private Handler handler = new Handler();

    /**
     * Set true on every view creation and cleared by the first startFeeCountdown; the countdown
     * copies it to decide when it adds the balance listener.
     */
    private boolean freshEntry;

    private PeerUser userInfo;

    private RecyclerView chatList;
    private ChatLiveAdapter chatAdapter;

    private GiftAnimationView giftAnimator;
    /**
     * These two fields track combos: repeats of the same gift code that arrive within comboTimer's
     * window.
     */
    private int comboCount;
    private int lastGiftCode;

    private GiftBoxDialog giftBox;
    /**
     * The timer runs for 3 s and its ticks do nothing; only onFinish matters. It resets the combo,
     * so the same gift arriving after 3 s of quiet starts again at 1.
     */
    private CountDownTimer comboTimer = new CountDownTimer(3000, 100) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            comboCount = 0;
            lastGiftCode = 0;
        }
    };

    private retrofit2.Call<ApiResponse<BalanceResult>> pendingCall;
    private boolean giftBoxShowing;
    /**
     * This is final so that the same instance is given to the host on add and on remove.
     */
    private final WeakRechargeCallback rechargeCallback = new WeakRechargeCallback(this);
    private boolean giftBoxOpened;

    /**
     * Only onSuccess acts: it reloads the balance and restarts the countdown while the fragment is
     * still added. The tracking hooks pass this wrapper itself to LoginTracker.
     */
    private static class WeakRechargeCallback implements LoginHelper.LoginCallback {
        WeakReference<VideoInteractFragment> frRef;

        WeakRechargeCallback(VideoInteractFragment fr) {
            this.frRef = new WeakReference<>(fr);
        }

        private VideoInteractFragment getFragment() {
            return frRef != null ? frRef.get() : null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onTrackStart() {
            LoginTracker.trackStart(this);
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onTrackStop() {
            LoginTracker.trackStop(this);
        }

        @Override
        public void onSuccess() {
            VideoInteractFragment fragment = getFragment();
            if (fragment != null && fragment.isAdded()) {
                fragment.refreshBalance();
            }
        }

        @Override
        public void onFailed(int code) {

        }
    }

    public interface VideoHost {

        PeerUser getUserInfo();

        void closeRoom();

        void addBalanceListener(LoginHelper.LoginCallback listener);

        void removeBalanceListener(LoginHelper.LoginCallback listener);

        void onFeeExhausted();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the activity is not a VideoHost, host stays null.
        if (getActivity() instanceof VideoHost) {
            host = (VideoHost) getActivity();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_btn:
                GiftPanelUtils.reportGiftClick();
                showGiftBox();
                break;
            case R.id.message_btn:
                toggleInput(true);
                break;
            case R.id.send_btn:
                // The text is trimmed, so whitespace-only input does nothing and the edit box
                // keeps its text.
                String msg = inputEdit.getText().toString().trim();
                if (TextUtils.isEmpty(msg)) {
                    return;
                }
                sendChatText(msg);
                break;
            case R.id.close_btn:
                if (host != null) {
                    host.closeRoom();
                }
                break;

            // Tapping the countdown takes the recharge listener back off the host.
            case R.id.tv_countdown:
                removeRechargeListener();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoChatViewModel viewModel = new ViewModelProvider(requireActivity()).get(VideoChatViewModel.class);

        // Registration lasts from onCreate to onDestroy, which is longer than the view's life;
        // onDestroy removes the same instance under the same two domains.
        CustomMessageDispatcher.getInstance().addListener("GIFT", giftMessageListener);
        CustomMessageDispatcher.getInstance().addListener("CHAT_IN_VIDEO", giftMessageListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        freshEntry = true;
        View view = inflater.inflate(R.layout.fgmt_video_interact, container, false);

        bindViews(view);
        bindUserInfo();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        CustomMessageDispatcher.getInstance().removeListener("GIFT", giftMessageListener);
        CustomMessageDispatcher.getInstance().removeListener("CHAT_IN_VIDEO", giftMessageListener);

        if (feeTimer != null) {
            feeTimer.cancel();
        }

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        // Only a call that is still live is cancelled.
        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void bindViews(View view) {
        avatarView = view.findViewById(R.id.user_icon);

        nameView = view.findViewById(R.id.user_name);
        countryAgeView = view.findViewById(R.id.tv_country_age);
        balanceGroup = view.findViewById(R.id.balance_group);
        balanceView = view.findViewById(R.id.tv_balance);

        countdownView = view.findViewById(R.id.tv_countdown);
        // The countdown stays hidden until the fee timer reaches 120 s remaining.
        countdownView.setVisibility(View.GONE);
        countdownView.setOnClickListener(this);

        chatList = view.findViewById(R.id.chat_log);
        chatList.setHasFixedSize(true); // 列表尺寸固定，不随内容变化
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setStackFromEnd(true);
        chatList.setLayoutManager(layoutManager);
        chatAdapter = new ChatLiveAdapter(getContext());
        chatList.setAdapter(chatAdapter);

        giftButton = view.findViewById(R.id.gift_btn);
        giftButton.setOnClickListener(this);
        // For isBaby users the gift button is hidden but still wired.
        if (UserSession.isBaby()) {
            giftButton.setVisibility(View.GONE);
        }
        view.findViewById(R.id.message_btn).setOnClickListener(this);
        view.findViewById(R.id.send_btn).setOnClickListener(this);
        view.findViewById(R.id.close_btn).setOnClickListener(this);

        inputLayout = view.findViewById(R.id.input_layout);
        inputEdit = view.findViewById(R.id.input_edit);

        // The listener returns false, so the touch still reaches the views underneath after the
        // keyboard is hidden.
        view.findViewById(R.id.blank_layer).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KeyboardUtil.hide(inputEdit);
                return false;
            }
        });

        View giftLog1 = view.findViewById(R.id.live_gift_log1);
        View giftLog2 = view.findViewById(R.id.live_gift_log2);
        giftAnimator = new GiftAnimationView(this, giftLog1, giftLog2);
    }

    private void handleGiftMessage(BaseCustomMessage message) {
        try {
            // The body must be JSON with code, name and icon. A missing key or bad JSON throws
            // before the combo fields change, so the message is dropped and the combo is left as
            // it was.
            JSONObject jsonObject = new JSONObject(message.mBody);
            int code = jsonObject.getInt("code");
            String name = jsonObject.getString("name");
            String icon = jsonObject.getString("icon");

            // For example, gift 5 arriving three times with gaps under 3 s gives comboCount 1, 2,
            // 3; a gift 7 then resets it to 1. Both branches restart the 3 s window.
            if (lastGiftCode == code) {
                comboCount++;
                if (comboTimer != null) {
                    comboTimer.cancel();
                    comboTimer.start();
                }
            } else {
                comboCount = 1;
                if (comboTimer != null) {
                    comboTimer.cancel();
                    comboTimer.start();
                }
            }
            lastGiftCode = code;

            // Incoming gifts are always credited to the peer from the host, not to a sender read
            // from the message.
            PeerUser userInfo = host.getUserInfo();
            GiftInfo gift = GiftInfo.create(code, name, icon, userInfo.userId, userInfo.avatarUrl, userInfo.nickname, comboCount);
            giftAnimator.playGift(gift);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showChatMessage(BaseCustomMessage message) {
        String content = message.getBody();
        PeerUser userInfo = host.getUserInfo();
        // Peer messages use item type 2; the fragment's own messages use 1 and the free-time tip
        // uses 4.
        ChatLiveAdapter.ChatLiveItem item = new ChatLiveAdapter.ChatLiveItem(userInfo.avatarUrl, content, 2, userInfo.status, 1);
        chatAdapter.addItem(item);
        scrollToBottom();
    }

    private void sendChatText(final String content) {
        // Without a RongCloud token the text is only shown locally and nothing is sent.
        if (UserSession.hasRongCloudToken()) {
            CustomMessage chatMessage = new CustomMessage("CHAT_IN_VIDEO", "2001", content);
            Conversation.ConversationType conversationType = Conversation.ConversationType.PRIVATE;
            String targetId = String.valueOf(host.getUserInfo().userId);
            Message message = Message.obtain(targetId, conversationType, chatMessage);
            message.setObjectName("newmeet:custom");
            RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {
                    // The message is shown and the input cleared only after the send succeeds; on
                    // error only a toast appears, so the typed text stays for a retry.
                    appendSentMessage(content);
                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(MeetPlanetApp.getAppContext(), R.string.send_chat_msg_fail, Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            appendSentMessage(content);
        }
    }

    private void appendSentMessage(String content) {
        UserBean user = UserSession.getUser();
        // With no logged-in user, the item gets an empty avatar string and sex 0.
        String icon = user != null ? user.getAvatar() : "";
        ChatLiveAdapter.ChatLiveItem item = new ChatLiveAdapter.ChatLiveItem(icon, content, 1, user != null ? user.sex : 0, 1);
        chatAdapter.addItem(item);
        inputEdit.setText("");
        scrollToBottom();
    }

    private void scrollToBottom() {
        // The list scrolls only with two or more items; a single item is already in view.
        if (chatAdapter.getItemCount() > 1) {
            chatList.scrollToPosition(chatAdapter.getItemCount() - 1);
        }
    }

    private void toggleInput(boolean visible) {
        // The call is ignored unless the fragment is both resumed and visible, so the keyboard is
        // never shown for an off-screen fragment.
        if (!isResumed() || !isVisible()) {
            return;
        }
        if (visible) {
            inputEdit.requestFocus();
            inputLayout.setVisibility(View.VISIBLE);
            KeyboardUtil.show(inputEdit);
        } else {
            inputLayout.setVisibility(View.GONE);
            KeyboardUtil.hide(inputEdit);
        }
        scrollToBottom();
    }

    private void bindUserInfo() {
        userInfo = host.getUserInfo();
        // A status of 1 selects the female placeholder and any other value the male one; the same
        // status is passed into peer chat items.
        avatarView.getHierarchy().setPlaceholderImage(userInfo.status == 1 ? R.drawable.meet_default_header_icon_female : R.drawable.meet_default_header_icon_male);
        avatarView.setImageURI(userInfo.avatarUrl);
        nameView.setText(userInfo.nickname);

        // An age of 0 or less falls back to the string that shows only the country.
        if (userInfo.age > 0) {
            countryAgeView.setText(getString(R.string.country_age, CountryUtil.getCountryName(userInfo.bio), userInfo.age));
        } else {
            countryAgeView.setText(getString(R.string.country, CountryUtil.getCountryName(userInfo.bio)));
        }

        // The level badge appears only for isBaby users whose peer has a positive level; any
        // exception while opening the popup is swallowed, so a tap may simply do nothing.
        if (userInfo.level > 0 && UserSession.isBaby()) {
            balanceGroup.setVisibility(View.VISIBLE);
            balanceView.setText(String.valueOf(userInfo.level));
            balanceView.setOnClickListener(v -> {
                try {
                    new BalancePopup(getActivity(), userInfo.level, userInfo.score).showAsDropDown(balanceView);
                } catch (Exception e) {
                }
            });
        } else {
            balanceGroup.setVisibility(View.GONE);
        }
    }

    /**
     * Restarts the paid-time countdown, with the length in minutes. Any running timer is cancelled
     * and the label hidden first, so only one timer drives the view.
     */
    void startFeeCountdown(long feeDuration) {
        if (feeTimer != null) {
            countdownView.setVisibility(View.GONE);
            feeTimer.cancel();
        }

        Drawable redDrawable = getResources().getDrawable(R.mipmap.ic_fee_countdown_red);
        Drawable blueDrawable = getResources().getDrawable(R.mipmap.ic_fee_countdown_blue);

        // The extra 100 ms makes the first tick round to the full count: 3 minutes gives 180100
        // ms, and the first tick shows round(180.1) = 180.
        feeTimer = new CountDownTimer(feeDuration * 60L * 1000L + 100L, 1000L) {
            int maxSec = 120;
            int midSec = maxSec / 2;

            // 创建倒计时时是否为首次进入
            boolean enteredFresh;
            boolean withCallback;

            {
                enteredFresh = freshEntry;
                // 非首次进入且时长为1分钟时，在剩余60秒时添加余额监听
                withCallback = !enteredFresh && feeDuration == 1;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks land a few milliseconds early, for example 119987 ms, so rounding (to 120
                // here) keeps the exact-second checks below matching.
                long remainingSec = Math.round(millisUntilFinished / 1000.0);

                // Nothing is shown until 120 s remain, so longer sessions display only their last
                // two minutes.
                if (remainingSec > maxSec) {
                    return;
                }

                String countdown = getString(R.string.tv_fee_countdown, remainingSec);
                countdownView.setText(countdown);

                // At 60 s the icon turns red; the listener is added here only if an earlier step
                // set withCallback.
                if (remainingSec == midSec) {
                    if (withCallback) {
                        addRechargeListener();
                    }
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setCompoundDrawablesWithIntrinsicBounds(redDrawable, null, null, null);
                } else if (remainingSec == maxSec) {
                    if (enteredFresh && feeDuration == 2) {
                        withCallback = true;
                    } else {
                        withCallback = false;
                        addRechargeListener();
                    }
                    countdownView.setVisibility(View.VISIBLE);
                    countdownView.setCompoundDrawablesWithIntrinsicBounds(blueDrawable, null, null, null);
                }
            }

            @Override
            public void onFinish() {
                if (host != null) {
                    host.onFeeExhausted();
                }
            }
        };
        feeTimer.start();
        // Runs started later, after a gift send or a recharge, count as non-fresh.
        freshEntry = false;
    }

    /**
     * Stores the balance and converts it to minutes by integer division with the configured rate:
     * a balance of 95 at rate 30 gives 3 minutes. A missing config, a zero rate or a balance below
     * the rate gives 0, and the host is told the fee is exhausted at once.
     */
    private void onDurationPaid(long duration) {
        saveDuration(duration);
        CommonConfig commonConfig = CommonConfigUtil.getCommonConfig();
        int rate = commonConfig != null && commonConfig.rate != 0 ? commonConfig.rate : 0;
        long time = rate != 0 ? duration / rate : 0;
        if (time > 0) {
            startFeeCountdown(time);
        } else {
            if (host != null) {
                host.onFeeExhausted();
            }
        }
    }

    private void addRechargeListener() {
        if (host != null) {
            // The host holds the weak wrapper, not the fragment; the same one is removed later.
            host.addBalanceListener(rechargeCallback);
        }
    }

    private void removeRechargeListener() {
        if (host != null) {
            host.removeBalanceListener(rechargeCallback);
        }
    }

    /**
     * Keeps the field, UserSession and any created gift box on the same balance.
     */
    private void saveDuration(long duration) {
        this.feeDuration = duration;
        UserSession.setBalance(duration);
        if (giftBox != null) {
            giftBox.setBalance(feeDuration);
        }
    }

    public void setInputVisible(boolean visible) {
        toggleInput(visible);
    }

    public void showFreeTimeTip() {
        PeerUser peerUser = host.getUserInfo();
        CommonConfig commonConfig = CommonConfigUtil.getCommonConfig();
        // The configured rate is shown as the free time, with 30 used when the config is missing.
        int freeTime = commonConfig != null ? commonConfig.rate : 30;
        ChatLiveAdapter.ChatLiveItem freeTimeTip = new ChatLiveAdapter.ChatLiveItem(peerUser.avatarUrl, getString(R.string.fake_free_video_time_tip, freeTime), 4, peerUser.status, 1);
        chatAdapter.addItem(freeTimeTip);
        scrollToBottom();
    }

    /**
     * Fetches the balance, which is skipped for isBaby users. With refresh true the value is only
     * stored; with false it also restarts or ends the countdown through onDurationPaid. Both
     * callbacks return early once the activity is gone or the fragment is detached, since the
     * answer can arrive after the call has left.
     */
    void loadBalance(final boolean refresh) {
        if (UserSession.isBaby()) {
            return;
        }

        UserInfoManager.obtain().fetchUserInfo(
                new Function1<BalanceResult, Unit>() {
                    @Override
                    public Unit invoke(BalanceResult balanceResult) {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || !isAdded() || isDetached()) {
                            return null;
                        }
                        long duration = balanceResult.getBalance();
                        if (refresh) {
                            saveDuration(duration);
                        } else {
                            onDurationPaid(duration);
                        }
                        return null;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        Activity activity = getActivity();
                        if (activity == null || activity.isFinishing() || !isAdded() || isDetached()) {
                            return null;
                        }
                        // A failed fetch ends the call through the host.
                        if (host != null) {
                            host.closeRoom();
                        }
                        return null;
                    }
                });
    }

    /**
     * This passes false, so a successful recharge restarts the countdown with the new balance
     * instead of only storing it.
     */
    private void refreshBalance() {
        loadBalance(false);
    }

    public void showGiftBox() {
        // The gift box and its callback are created once and reused; the show/dismiss listener
        // below is replaced on every call.
        if (null == giftBox) {
            giftBox = GiftBoxDialog.newInstance(host.getUserInfo().userId, false, feeDuration);
            giftBox.setCallback(new GiftBoxDialog.Callback() {
                @Override
                public void onRechargeNeeded() {
                    // When the gift box asks for a recharge, the countdown's listener is removed
                    // from the host.
                    removeRechargeListener();
                }

                @Override
                public void onSendFailed(GiftResponse.GiftSendError gift) {
                    // The answer can come after the call closed, so the application context is used.
                    Toast.makeText(MeetPlanetApp.getAppContext(), R.string.send_gift_failed_no_coin, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSendSuccess(GiftResponse.GiftSendError gift, long balance) {
                    Activity activity = getActivity();
                    // If the fragment is gone, the animation and the countdown restart are both
                    // skipped.
                    if (activity == null || activity.isFinishing() || !isAdded()) {
                        return;
                    }
                    giftAnimator.playSentGift(gift);
                    // The balance returned after sending restarts the countdown with the remaining
                    // minutes.
                    onDurationPaid(balance);
                }
            });
        }

        giftBox.setListener(new GiftBoxDialog.Listener() {
            @Override
            public void onShow() {
                giftBoxShowing = true;
                giftBoxOpened = true;
            }

            @Override
            public void onDismiss() {
                // Once the fragment is no longer added, the flag is left unchanged.
                if (!isAdded()) {
                    return;
                }
                giftBoxShowing = false;
            }
        });
        FragmentManager fm = getFragmentManager();
        // The box is shown only when a fragment manager exists and the box is not already added,
        // so repeated taps do not add it twice.
        if (fm != null && giftBox != null && !giftBox.isAdded()) {
            giftBox.show(fm, "kp_GiftBox");
        }
    }
}
