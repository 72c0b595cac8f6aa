/*
 * Runs a one-to-one chat screen on top of the RongIMClient SDK. The static launchers pack
 * ConversationParams and page names into an Intent; onCreate reads them, builds the list and the
 * input helper, loads the title and the first history page, and finally wires listeners and clears
 * unread state. History comes from the SDK in pages of 40 when a RongCloud token exists, with
 * locally cached messages merged in once, and comes only from the local cache otherwise. New rows
 * come from EventBus events, send callbacks and delayed auto replies. onResume swaps the input
 * area for a reply prompt according to VIP state.
 */
package com.kk.planet.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.greendao.ConversationEntity;
import com.kk.planet.greendao.ConversationRepository;
import com.kk.planet.im.adapter.ChatMessageAdapter;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.manager.CallMeMessageChecker;
import com.kk.planet.im.manager.NotifyMgr;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.im.message.IMVideoMessage;
import com.kk.planet.im.message.IMVoiceMessage;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.im.widget.AudioPlayerManager;
import com.kk.planet.im.widget.ChatInputHelper;
import com.kk.planet.network.model.BabyItem;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.BaseActivity;
import com.kk.planet.ui.ConversationLauncher;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.PlayPlanetActivity;
import com.kk.planet.ui.VideoChatLauncher;
import com.kk.planet.ui.baby.BabyInfoPlanetActivity;
import com.kk.planet.ui.baby.ImagePreviewPlanetActivity;
import com.kk.planet.ui.gift.GiftPanelUtils;
import com.kk.planet.utils.JsonUtils;
import com.kk.planet.utils.task.DelayedTaskRunner;
import com.kkplanet.chat.R;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConversationPlanetActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnTouchListener,
        View.OnLayoutChangeListener {

    /**
     * Page name from the "from_page" extra. It is used in stats and passed to the input helper,
     * and when it equals "NotifyMgr", leaving the chat also opens MainPlanetActivity.
     */
    private String fromPage; // previous page
    /**
     * Optional "from_pre_page" extra; buildStatParams reports the literal "null" when it is empty
     * or absent.
     */
    private String preFromPage;

    private ImageView backButton;
    private ImageView sendButton;
    private ImageView emojiButton;
    private ImageView giftButton;
    private ImageView videoButton;
    /**
     * Icon of the voice row that is animating, or null when nothing plays. While it is set, a tap
     * on any voice row stops playback instead of starting another.
     */
    private ImageView audioIconView;
    private RelativeLayout panelRoot;
    private TextView titleView;

    /**
     * Parcelable from the Intent. Its target id keys history paging, the local cache, notification
     * clearing, stats and outgoing messages.
     */
    private ConversationParams params;

    private SwipeRefreshLayout refreshLayout;
    private EditText inputEdit;
    private RecyclerView chatList;

    private LinearLayout emotionPanel;
    private LinearLayout giftPanel;

    private ChatInputHelper inputHelper;

    private ChatMessageAdapter messageAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Set once the local cache has been merged or shown, so cached messages enter the list at most
     * once per activity.
     */
    private boolean historyLoaded;
    /**
     * Paging anchor passed to getHistoryMessages. It is -1 until the list has a first row, then
     * the id of the oldest shown message, clamped to 0 when negative.
     */
    private int lastMessageId;

    /**
     * The reply prompt and its button replace editLayout and actionLayout when VIP is not active;
     * see onResume.
     */
    private TextView replyAskText;
    private View replyAskButton;

    private View editLayout;
    private View actionLayout;

    /**
     * Same as startWithPrePage with no previous page, so no "from_pre_page" extra is added.
     */
    public static void start(Context context, ConversationParams params, String fromPage) {
        startWithPrePage(context, params, fromPage, null);
    }

    public static void startWithPrePage(
            Context context,
            ConversationParams params,
            String fromPage,
            String pre_fromPage) {
        // A null params opens nothing, since every later step of the screen reads its target id.
        if (params == null) return;
        Intent intent = new Intent(context, ConversationPlanetActivity.class);
        intent.putExtra("kp_ConversationActivity", params);
        intent.putExtra("from_page", fromPage);
        if (pre_fromPage != null) {
            intent.putExtra("from_pre_page", pre_fromPage);
        }
        // Starting an Activity from a context that is not an Activity, such as a service or the
        // application, requires FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // readIntentExtras runs before initViews because initViews hands fromPage and the target
        // id to the input helper. bindListeners runs last because it uses the views and adapter
        // that initViews creates.
        readIntentExtras();
        setContentView(R.layout.activity_conversation);
        initViews();
        loadConversationInfo();
        bindListeners();
    }

    private void readIntentExtras() {
        GiftPanelUtils.reset();
        // -1 means there is no anchor yet. If the list is still empty when loadHistory runs, -1
        // itself is what gets sent to the SDK.
        lastMessageId = -1;
        params = getIntent().getParcelableExtra("kp_ConversationActivity");
        fromPage = getIntent().getStringExtra("from_page");
        preFromPage = getIntent().getStringExtra("from_pre_page");
        // This EventBus registration enables onEvent and is undone in onDestroy.
        EventBusHelper.register(this);
        // Stats need both fromPage and params, so tracking runs only after both are read.
        PageTrackerKt.trackShowWithParams("imchat_p", buildStatParams());
    }

    private void bindListeners() {
        try {
            // The notification id is the target id parsed as an int. A non-numeric id throws
            // NumberFormatException, which is caught and printed so setup continues.
            int noticeId = Integer.parseInt(params.getTargetId());
            NotifyMgr.clearNotification(noticeId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        clearUnread(params);

        // The list reports its own layout changes and touches to this activity; see onLayoutChange
        // and onTouch.
        chatList.addOnLayoutChangeListener(this);
        chatList.setOnTouchListener(this);
        sendButton.setOnClickListener(this);

        replyAskButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Each case reads the Message at position again from messageAdapter.getData().
        messageAdapter.setOnItemChildClickListener(
                (adapter, view, position) -> {
                    int viewId = view.getId();
                    switch (viewId) {
                        case R.id.chat_item_header:
                            // Opens the sender's profile with a BabyItem that has only userId
                            // filled, taken from the message's target id.
                            Message message = (Message) adapter.getData().get(position);

                            BabyItem baby = new BabyItem();
                            baby.userId = message.getTargetId();
                            BabyInfoPlanetActivity.start(
                                    ConversationPlanetActivity.this, baby, "imchat_p");
                            break;
                        case R.id.chat_item_content_text:
                        case R.id.btn_action:
                            {
                                // Text and action-button taps start a video call to the
                                // conversation target only when the tapped message's content is a
                                // call-me message. Any other text tap does nothing.
                                boolean isCallMe =
                                        CallMeMessageChecker.isCallMeContent(
                                                ((Message) adapter.getData().get(position)).getContent());
                                if (isCallMe) {
                                    VideoChatLauncher.startVideoChatRaw(
                                            params.getTargetId(), "kp_msg", true, true);
                                }
                                break;
                            }

                        case R.id.chat_item_audio_layout_content:
                            // Acts as a toggle. If an icon is already animating, it is reset to
                            // the static frame, cleared, and playback stops. The tap ends there,
                            // even when it hit a different row.
                            String mainSrc = "";
                            if (audioIconView != null) {
                                audioIconView.setBackgroundResource(R.drawable.meet_auto_left_icon_3);
                                audioIconView = null;
                                AudioPlayerManager.stop();
                                break;
                            }

                            AudioPlayerManager.stop();
                            audioIconView = view.findViewById(R.id.chat_item_audio_img);
                            audioIconView.setBackgroundResource(R.drawable.audio_animation_left_list);
                            AnimationDrawable mainAni = (AnimationDrawable) audioIconView.getBackground();
                            mainAni.start();

                            MessageContent msg = ((Message) adapter.getData().get(position)).getContent();
                            // Custom messages carry the audio URL as JSON in mBody, parsed as
                            // IMVoiceMessage. SDK VoiceMessage content uses its URI. Any other
                            // content leaves mainSrc empty.
                            if (msg instanceof BaseCustomMessage) {
                                mainSrc =
                                        JsonUtils.fromJson(
                                                        ((BaseCustomMessage) msg).mBody, IMVoiceMessage.class)
                                                .url;
                            } else if (msg instanceof VoiceMessage) {
                                mainSrc = ((VoiceMessage) msg).getUri().toString();
                            }
                            AudioPlayerManager.play(
                                    ConversationPlanetActivity.this,
                                    mainSrc,
                                    mp -> {
                                        audioIconView.setBackgroundResource(R.drawable.meet_auto_left_icon_3);
                                        audioIconView = null;
                                        AudioPlayerManager.release();
                                    });
                            break;
                        case R.id.chat_item_fail:
                            // Resends the very Message object shown in that row, so the send
                            // callbacks find it in the list again.
                            sendMessage((Message) adapter.getData().get(position));
                            break;
                        case R.id.chat_item_content_image:
                            MessageContent msgc = ((Message) adapter.getData().get(position)).getContent();
                            String src = "";

                            // Custom image messages use the whole mBody as the image source, while
                            // SDK ImageMessage content uses its media URL. The preview opens a
                            // one-item list at index 0.
                            if (msgc instanceof BaseCustomMessage) {
                                src = ((BaseCustomMessage) msgc).mBody;
                            } else if (msgc instanceof ImageMessage) {
                                src = ((ImageMessage) msgc).getMediaUrl().toString();
                            }

                            ArrayList<String> imgs = new ArrayList<>();
                            imgs.add(src);
                            ImagePreviewPlanetActivity.start(ConversationPlanetActivity.this, imgs, 0);
                            break;
                        case R.id.chat_item_content_video:
                            MessageContent msgv = ((Message) adapter.getData().get(position)).getContent();
                            // The custom body is parsed as IMVideoMessage, whose content and image
                            // are handed to the player screen.
                            IMVideoMessage videoMessage =
                                    JsonUtils.fromJson(
                                            ((BaseCustomMessage) msgv).getBody(), IMVideoMessage.class);
                            PlayPlanetActivity.start(
                                    ConversationPlanetActivity.this,
                                    videoMessage.getContent(),
                                    videoMessage.getImage());
                            break;
                    }
                });
    }

    private void initViews() {
        BaseActivity.setLightStatusBar(this, true);
        videoButton = findViewById(R.id.conversation_video);
        emojiButton = findViewById(R.id.conversation_emoji);
        giftButton = findViewById(R.id.conversation_gift);

        // The gift button is hidden for baby users and shown for everyone else.
        if (UserSession.isBaby()) {
            giftButton.setVisibility(View.GONE);
        } else {
            giftButton.setVisibility(View.VISIBLE);
        }
        // for non-vip
        replyAskText = findViewById(R.id.reply_and_ask_tv);
        replyAskButton = findViewById(R.id.reply_and_ask_btn);

        editLayout = findViewById(R.id.layout_edit);
        actionLayout = findViewById(R.id.llayout_action);
        inputEdit = findViewById(R.id.conversation_edt);
        sendButton = findViewById(R.id.conversation_send);
        panelRoot = findViewById(R.id.panel_root);
        emotionPanel = findViewById(R.id.rl_emotion);
        giftPanel = findViewById(R.id.rl_gift);
        chatList = findViewById(R.id.rv_chat_list);
        refreshLayout = findViewById(R.id.swipe_chat);
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts with an empty list; loadHistory later replaces its data or prepends
        // to it.
        messageAdapter = new ChatMessageAdapter(new ArrayList<>(), this);
        layoutManager = new LinearLayoutManager(this);
        chatList.setLayoutManager(layoutManager);
        chatList.setAdapter(messageAdapter);

        backButton = findViewById(R.id.common_toolbar_back);
        titleView = findViewById(R.id.common_toolbar_title);

        // Every view is bound before init(). The page and target id, stored earlier by
        // readIntentExtras, are set after it.
        inputHelper = ChatInputHelper.create(this);
        inputHelper.bindSendButton(sendButton);
        inputHelper.bindInputEdit(inputEdit);
        inputHelper.bindRefreshLayout(refreshLayout);
        inputHelper.bindPanelRoot(panelRoot);
        inputHelper.bindEmotionPanel(emotionPanel);
        inputHelper.bindGiftPanel(giftPanel);
        inputHelper.bindGiftButton(giftButton);
        inputHelper.bindEmojiButton(emojiButton);
        inputHelper.init();
        inputHelper.setFromPage(fromPage);
        inputHelper.setBabyId(params.getTargetId());

        inputEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {}

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The selected state of the send button marks non-empty input, so even a
                        // single space selects it.
                        boolean enabled = s.toString().length() > 0;
                        sendButton.setSelected(enabled);
                    }
                });

        // Sets the initial state once for any text the box already holds, since the watcher only
        // fires on later edits.
        sendButton.setSelected(inputEdit.getEditableText().toString().length() > 0);
    }

    private void loadConversationInfo() {
        // The toolbar title comes from the local conversation entity when one is found, and
        // onEmpty leaves the title unchanged. History loading starts right after without waiting
        // for this callback.
        ConversationRepository.loadConversation(
                params.getTargetId(),
                true,
                new ConversationRepository.LoadCallback() {
                    @Override
                    public void onLoaded(ConversationEntity entity) {
                        titleView.setText(entity.getTitle());
                    }

                    @Override
                    public void onEmpty() {}
                });

        loadHistory(false);
    }

    /**
     * Marks the chat read in ChatManager. When a RongCloud token exists, it also clears the SDK
     * unread status and posts events 1 and 2 on success; errors are ignored.
     */
    private void clearUnread(ConversationParams params) {
        if (params != null) {
            ChatManager.markConversationRead(params.getTargetId());

            if (UserSession.hasRongCloudToken()) {
                RongIMClient.getInstance()
                        .clearMessagesUnreadStatus(
                                params.getConversationType(),
                                params.getTargetId(),
                                new RongIMClient.ResultCallback<Boolean>() {
                                    @Override
                                    public void onSuccess(Boolean aBoolean) {
                                        EventBusHelper.post(1);
                                        EventBusHelper.post(2);
                                    }

                                    @Override
                                    public void onError(RongIMClient.ErrorCode errorCode) {}
                                });
            }
        }
    }

    /**
     * Pull-to-refresh path: fetches the page before the oldest shown row and prepends it.
     */
    private void loadMoreHistory() {
        loadHistory(true);
    }

    /**
     * Called on every SDK page. Only while the cache is unmerged and the page is shorter than 40
     * are cached messages reversed and appended. After the caller reverses the whole list, they
     * sit above the server messages in their stored order. For example, 12 server messages plus 3
     * cached give 15 rows with the 3 cached at the top.
     */
    private void addCachedMessages(List<Message> messages) {
        if (!historyLoaded && messages.size() < 40) {
            historyLoaded = true;
            List<Message> cached = ChatManager.getMessages(params.getTargetId());
            Collections.reverse(cached);
            messages.addAll(cached);
        }
    }

    private void loadHistory(boolean append) {
        // The first row is the oldest shown message, so its id becomes the anchor for the next
        // older page.
        if (messageAdapter.getData().size() > 0
                && messageAdapter.getData().get(0) != null) {
            lastMessageId = messageAdapter.getData().get(0).getMessageId();
            if (lastMessageId < 0) {
                lastMessageId = 0;
            }
        }

        if (UserSession.hasRongCloudToken()) {
            RongIMClient.getInstance()
                    .getHistoryMessages(
                            params.getConversationType(),
                            params.getTargetId(),
                            lastMessageId,
                            40, new RongIMClient.ResultCallback<List<Message>>() {
                                @Override
                                public void onSuccess(List<Message> messages) {
                                    // The refresh spinner stops on every outcome, including a null
                                    // or empty page and an error.
                                    refreshLayout.setRefreshing(false);
                                    if (messages == null) {
                                        messages = new ArrayList<>();
                                    }
                                    addCachedMessages(messages);
                                    if (messages.size() <= 0) return;
                                    // The page is reversed before display so that, as in the rest
                                    // of the list, the newest message is at the bottom. In append
                                    // mode the older page is inserted at index 0. Otherwise the
                                    // list is replaced and scrolled to its last row.
                                    Collections.reverse(messages);
                                    if (append) {
                                        messageAdapter.addData(0, messages);
                                    } else {
                                        messageAdapter.setList(messages);
                                        layoutManager.scrollToPosition(messages.size() - 1);
                                    }
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    refreshLayout.setRefreshing(false);
                                }
                            });
        } else {
            // Without a token only the local cache is shown, and only once. Later pulls just stop
            // the spinner and return, while a first load replaces the list with the cache
            // unreversed.
            refreshLayout.setRefreshing(false);
            if (append && historyLoaded) return;
            historyLoaded = true;
            List<Message> cached = ChatManager.getMessages(params.getTargetId());
            messageAdapter.setList(cached);
        }
    }

    private void scrollToBottom() {
        // Posted so it runs after the change is laid out. The check avoids scrolling to -1 when
        // messageAdapter.getItemCount() is 0.
        chatList.post(
                () -> {
                    if (messageAdapter.getItemCount() > 0) {
                        chatList.smoothScrollToPosition(messageAdapter.getItemCount() - 1);
                    }
                });
    }

    /**
     * Public so that InsertMessageTask can add a delayed reply. It adds the message at the end and
     * scrolls to it.
     */
    public void appendMessage(Message message) {
        messageAdapter.addData(message);
        scrollToBottom();
    }

    @Override
    public void onRefresh() {
        loadMoreHistory();
    }

    private void logClickEvent(String eventName) {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Back hides the input panels. When fromPage is "NotifyMgr", it also starts
            // MainPlanetActivity before finishing.
            case R.id.common_toolbar_back:
                inputHelper.setPanelShown(false);
                inputHelper.hidePanel();

                if ("NotifyMgr".equals(fromPage)) {
                    Intent mainPlanetActivity = new Intent(this, MainPlanetActivity.class);
                    mainPlanetActivity.putExtra("from", "kp_ConversationActivity");
                    startActivity(mainPlanetActivity);
                }

                finish();
                break;
            case R.id.conversation_send:
                logClickEvent("kp_btn_im_send");
                // Empty input sends nothing; whitespace-only text still counts as input.
                if (inputEdit.getText().toString().isEmpty()) {
                    return;
                }
                // Users who are neither babies nor active VIPs are routed to ConversationLauncher
                // with the page and target id instead of sending. Their text stays in the box.
                if (!UserSession.isBaby() && !UserSession.isVipActive()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("from_page", "kp_m_im");
                    bundle.putString("attach_babyid", params.getTargetId());
                    ConversationLauncher.launchFromConversation(this, bundle, 1);

                    return;
                }
                // The text is wrapped as a PRIVATE SDK message to the target id. The box is
                // cleared right after the call returns, before either send callback runs.
                sendMessage(
                        Message.obtain(
                                params.getTargetId(),
                                Conversation.ConversationType.PRIVATE,
                                TextMessage.obtain(inputEdit.getText().toString())));
                inputEdit.setText("");
                break;
            case R.id.conversation_video:
                PageTrackerKt.trackClick("im_video_btn_kp", buildStatParams());
                VideoChatLauncher.startVideoChatRaw(params.getTargetId(), "kp_msg", true, true);
                break;
            case R.id.reply_and_ask_btn:
                // Tracks the click and opens the alternate launcher. Unlike the send path, it also
                // passes fromPage under "p_f_p".
                PageTrackerKt.trackClick("im_vip_btn_kp", buildStatParams());
                Bundle bundle = new Bundle();
                bundle.putString("from_page", "kp_m_im");
                bundle.putString("attach_babyid", params.getTargetId());
                bundle.putString("p_f_p", fromPage);
                ConversationLauncher.launchFromConversationAlt(this, bundle, 1);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the EventBus registration from readIntentExtras and releases any audio still
        // playing.
        EventBusHelper.unregister(this);
        AudioPlayerManager.release();
    }

    /**
     * EventBus delivers SDK messages on the main thread. Only messages for this target are shown,
     * and CustomMessage content is dropped. Each shown message clears unread state again, so it
     * does not count as unread while the chat is open.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Message msg) {

        if (msg.getTargetId().equals(params.getTargetId())) {
            if (msg.getContent() instanceof CustomMessage) {
                return;
            }
            messageAdapter.addData(msg);
            scrollToBottom();
            clearUnread(params);
        }
    }

    public void sendMessage(Message message) {
        // Both success and error show the message in the list, so failed sends show up and can be
        // resent through chat_item_fail; a resent message keeps its row. Only success can trigger
        // an auto reply.
        RongIMClient.getInstance()
                .sendMessage(message, null, null,
                        new IRongCallback.ISendMessageCallback() {

                            @Override
                            public void onAttached(Message message) {
                            }

                            @Override
                            public void onSuccess(Message message) {
                                // showSent runs first because scheduleAutoReply looks up the
                                // message's position in the list, which showSent has just ensured.
                                showSent(message);
                                scheduleAutoReply(message);
                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                showSent(message);
                            }
                        });
    }

    /**
     * A message already in the list gets its row refreshed in place; any other message is appended
     * and scrolled to.
     */
    private void showSent(Message message) {
        int index = messageAdapter.getData().indexOf(message);
        if (index >= 0) {
            messageAdapter.notifyItemChanged(index);
        } else {
            appendMessage(message);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key repeats the toolbar's navigation and finish, but without hiding the input
        // panels.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if ("NotifyMgr".equals(fromPage)) {
                Intent mainPlanetActivity = new Intent(this, MainPlanetActivity.class);
                mainPlanetActivity.putExtra("from", "kp_ConversationActivity");
                startActivity(mainPlanetActivity);
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onLayoutChange(
            View v,
            int left,
            int top,
            int right,
            int bottom,
            int oldLeft,
            int oldTop,
            int oldRight,
            int oldBottom) {
        // When the list's bottom edge moves up, for example when the keyboard opens, the newest
        // message is kept in view.
        if (bottom < oldBottom) {
            scrollToBottom();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch on the list closes the panels, drops input focus and unselects the emoji and
        // gift buttons. Returning false lets the list handle scrolling and clicks as usual.
        inputHelper.setPanelShown(false);
        inputHelper.hidePanel();
        inputEdit.clearFocus();
        emojiButton.setSelected(false);
        giftButton.setSelected(false);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is checked on every resume, so a VIP change made on another screen shows up on
        // return.
        if (UserSession.isVipActive()) {
            actionLayout.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.VISIBLE);

            replyAskText.setVisibility(View.GONE);
            replyAskButton.setVisibility(View.GONE);
        } else {
            actionLayout.setVisibility(View.GONE);
            editLayout.setVisibility(View.GONE);

            replyAskText.setVisibility(View.VISIBLE);
            replyAskButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs after each successful send. If the row just before the sent message is a call-me
     * message, it schedules a canned reply that looks like it came from that row's sender.
     */
    private void scheduleAutoReply(Message message) {
        if (message == null) return;
        if (messageAdapter == null) return;
        List<Message> messages = messageAdapter.getData();
        int index = messages.indexOf(message);
        // An index of -1 (message not in the list) or 0 (no earlier row) schedules nothing.
        if (index <= 0) return;
        Message previous = messages.get(index - 1);
        boolean isCallMe = CallMeMessageChecker.isCallMeMessage(previous);
        if (isCallMe) {
            String[] contents = getResources().getStringArray(R.array.txt_callme);
            Random random = new Random();
            int contentIndex = random.nextInt(contents.length);
            // nextInt(50) yields 0 to 49, so the delay is 10 to 59 seconds. For example, a draw of
            // 23 gives 33 seconds, scheduled as 33000 ms.
            int delaySeconds = random.nextInt(50) + 10;
            MessageContent content = new TextMessage(contents[contentIndex]);
            Message reply =
                    Message.obtain(
                            previous.getTargetId(), previous.getConversationType(), content);
            reply.setSenderUserId(previous.getSenderUserId());
            // The reply copies the previous message's target, conversation type and sender, and is
            // marked RECEIVE so it shows as incoming.
            reply.setMessageDirection(Message.MessageDirection.RECEIVE);
            // The task holds the activity only through a weak reference, so a pending reply does
            // not keep a closed screen in memory.
            DelayedTaskRunner.schedule(new InsertMessageTask(this, reply), delaySeconds * 1000);
        }
    }

    private HashMap<String, String> buildStatParams() {
        // The local map is also named params, so the conversation field has to be reached as
        // this.params.
        HashMap<String, String> params = new HashMap<>();
        params.put("kp_k_from", fromPage);
        params.put(
                "kp_pre_from",
                TextUtils.isEmpty(preFromPage) ? "null" : preFromPage);
        params.put("kp_baby_id", this.params.getTargetId());
        params.put("kp_user_type", PageTrackerKt.getUserLevel());
        return params;
    }

    /**
     * Delivers a delayed auto reply by inserting it into the SDK store as an incoming message. The
     * path depends on whether the chat screen still exists.
     */
    static class InsertMessageTask implements Runnable {

        private WeakReference<ConversationPlanetActivity> activityRef;
        private Message message;

        public InsertMessageTask(ConversationPlanetActivity activity, Message message) {
            this.activityRef = new WeakReference<>(activity);
            this.message = message;
        }

        private ConversationPlanetActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        public void run() {
            ConversationPlanetActivity activity = getActivity();
            // If the activity is gone or finishing, the reply is inserted with received status 0
            // and events 1 and 2 are posted. Otherwise it gets status 1 and is appended to the
            // open list.
            if (activity == null || activity.isFinishing()) {
                message.setReceivedStatus(new Message.ReceivedStatus(0));
                RongIMClient.getInstance()
                        .insertIncomingMessage(
                                message.getConversationType(),
                                message.getTargetId(),
                                message.getSenderUserId(),
                                message.getReceivedStatus(),
                                message.getContent(),
                                null);

                EventBusHelper.post(1);
                EventBusHelper.post(2);
            } else {
                message.setReceivedStatus(new Message.ReceivedStatus(1));
                RongIMClient.getInstance()
                        .insertIncomingMessage(
                                message.getConversationType(),
                                message.getTargetId(),
                                message.getSenderUserId(),
                                message.getReceivedStatus(),
                                message.getContent(),
                                null);

                activity.appendMessage(message);
            }
        }
    }
}
