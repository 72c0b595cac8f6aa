/*
 * Tab switching, the unread badge, the match wake lock and the session start all live here.
 * onCreate and onNewIntent both run start, which picks the tab, then resets the session and routes
 * by sign-in state through SessionManager. The badge is recounted at creation and on EventBus
 * codes 1 and 2. The wake lock is released at the latest in onDestroy.
 */
package com.kk.planet.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.kk.planet.im.ChatManager;
import com.kk.planet.im.model.ConversationParams;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.home.match.MatchCallback;
import com.kkplanet.chat.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the four tabs of {@link MainTab} over one container. Each tab's fragment is
 * made once, kept under the tab's name, and shown or hidden.
 */
public class MainPlanetActivity extends BaseActivity implements MatchCallback {

    /**
     * Each id maps to its tab through MainTab.fromRadioId, both when a button is clicked and when
     * its selected state is set.
     */
    private static final int[] TAB_BUTTONS = {R.id.matchRadioBtn, R.id.babyRadioBtn, R.id.messageRadioBtn, R.id.mineRadioBtn};

    private PowerManager.WakeLock wakeLock;
    private TextView unreadView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unreadView = findViewById(R.id.tvUnreadMsgCount);
        for (int id : TAB_BUTTONS) {
            findViewById(id).setOnClickListener(v -> selectTab(MainTab.Companion.fromRadioId(v.getId())));
        }
        // Paired with the unregister in onDestroy; without that pairing a destroyed screen would
        // stay subscribed.
        EventBus.getDefault().register(this);
        updateUnreadCount();
        start(getIntent());
        MembershipManager.showPaywallIfNeeded(new ViewModelProvider(this).get(MyViewModel.class), this);
    }

    /** There is one main screen (launchMode singleTask): a later start, after a sign-in say, comes here. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes getIntent return this newer Intent from now on.
        setIntent(intent);
        start(intent);
    }

    private void start(Intent intent) {
        // Back from a chat that a notification opened: the messages tab.
        boolean fromChat = "kp_ConversationActivity".equals(intent.getStringExtra("from"));
        selectTab(fromChat ? MainTab.MsgTab : MainTab.MatchTab);
        SessionManager.instance.resetSession(this);
        SessionManager.instance.navigateByLogin(this);
    }

    public void selectTab(MainTab tab) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Walks every tab: the chosen one is added on first use, tagged with its name, or shown if
        // it exists; every other existing fragment is hidden. For example, a first pick of MsgTab
        // while MatchTab is open hides MatchTab and adds MsgTab.
        for (MainTab other : MainTab.values()) {
            Fragment fragment = fm.findFragmentByTag(other.name());
            if (other == tab) {
                if (fragment == null) {
                    transaction.add(R.id.container, tab.createFragment(), tab.name());
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // Runs the change at once, so the fragment exists when this returns, and tolerates being
        // called after the state is saved, as can happen from onNewIntent.
        transaction.commitNowAllowingStateLoss();
        for (int id : TAB_BUTTONS) {
            findViewById(id).setSelected(MainTab.Companion.fromRadioId(id) == tab);
        }
    }

    /** Keeps the screen on while a match is looked for. */
    public void acquireWakeLock() {
        // The lock is made once and reused by every later acquire.
        if (wakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "kkplanet:match");
        }
        // Wake locks count acquires by default; the isHeld check keeps it to one hold, so a single
        // release frees it.
        if (!wakeLock.isHeld()) {
            // No timeout is given, so the lock stays held until releaseWakeLock or onDestroy.
            wakeLock.acquire();
        }
    }

    public void releaseWakeLock() {
        // Releasing a lock that is not held throws, hence the check; calling this twice does
        // nothing the second time.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /** An accepted match with enough coins: the call starts. */
    public void showUserCard(MatchUser matchUser) {
        VideoChatLauncher.startCardLikeCall(this, matchUser);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        // Only these two codes change the badge; other Integer events pass through untouched.
        if (code == 1 || code == 2) {
            updateUnreadCount();
        }
    }

    /** The unread messages of the conversations that the Messages tab lists. */
    private void updateUnreadCount() {
        // The total arrives in the callback, summed over every conversation in the returned list.
        ChatManager.loadConversationList(list -> {
            int count = 0;
            for (ConversationParams params : list) count += params.getUnreadCount();
            showUnreadCount(count);
        });
    }

    private void showUnreadCount(int count) {
        unreadView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // A count of 5 shows "5", 150 shows "99+", and 0 hides the badge.
        unreadView.setText(count > 99 ? "99+" : String.valueOf(count));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Frees the lock even if releaseWakeLock was never called.
        releaseWakeLock();
        super.onDestroy();
    }
}
