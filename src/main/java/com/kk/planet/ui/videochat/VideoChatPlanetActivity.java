/*
 * Runs one video call on screen, from ringing through the in-call view to teardown, for both the
 * side that places the call and the side that receives it. The launchers pack the call parameters
 * into the intent, and the view model reads them. The caller asks the server to place the call,
 * then shows a wave and later a calling screen. The callee vibrates, shows accept and reject, and
 * may accept on its own after a countdown. Server replies and IM custom messages in the
 * "VIDEO_CHAT" domain drive join, cancel and timeout, and joining swaps the calling layer for the
 * video and interaction fragments. The shared handler holds the delayed tasks, and finish() clears
 * them and runs its own steps at most once.
 */
package com.kk.planet.ui.videochat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.analytics.EventKeys;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.im.CustomMessageDispatcher;
import com.kk.planet.im.PushSwitch;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.im.message.BaseCustomMessage;
import com.kk.planet.im.message.CustomMessage;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BabyDetailInfo;
import com.kk.planet.network.model.CallAcceptResponse;
import com.kk.planet.network.model.CallStatusResponse;
import com.kk.planet.network.service.ChatService;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.SettingsLauncher;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.guide.MEContainerPlanetActivity;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.LoginTracker;
import com.kk.planet.ui.my.WalletDialog;
import com.kk.planet.ui.my.WalletFragment;
import com.kk.planet.ui.widget.ResizeFrameLayout;
import com.kk.planet.ui.BaseActivity;
import com.kk.planet.ui.homestate.player.TextureVideoPlayer;
import com.kk.planet.ui.widget.videoscale.VideoScaleType;
import com.kk.planet.utils.ActivityStack;
import com.kk.planet.utils.CommonConfigUtil;
import com.kk.planet.utils.CountryUtil;
import com.kk.planet.utils.RingtonePlayer;
import com.kk.planet.utils.ext.AnalyticsParams;
import com.kk.planet.utils.weak.WeakActivityRunnable;
import com.kkplanet.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import kotlin.Unit;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;

public class VideoChatPlanetActivity extends AppCompatActivity implements
    VideoChatFragment.Listener, View.OnClickListener, VideoInteractFragment.VideoHost {

  /**
   * Kept so showRechargeDialog can tell if a recharge dialog is already showing and skip a second
   * one.
   */
  private RechargeDialog rechargeDialog;
  private WalletDialog walletDialog;
  /**
   * Listener that the interaction fragment last passed to addBalanceListener;
   * removeBalanceListener only acts when it gets this same object back.
   */
  private LoginHelper.LoginCallback balanceListener;
  private ResizeFrameLayout containerLayout;

  /**
   * Created with no looper argument, so it posts to the thread that builds the activity. It
   * carries showCallingTask, callTimeoutTask, the delayed pay dialog and the free call's 20 s end;
   * finish() and onDestroy drop every pending post.
   */
  private Handler handler = new Handler();
  /**
   * Posted with a 40000 ms delay on both caller and callee paths, and removed once the call joins,
   * a recharge or pay dialog opens, or the call request fails.
   */
  CallTimeoutTask callTimeoutTask = new CallTimeoutTask(this);
  private ViewGroup callingLayer;
  private ImageView acceptButton;
  private TextView acceptLabel;
  private ImageView rejectButton;
  private TextView rejectLabel;
  private Guideline centerGuideline;
  private TextView nameText;
  private SimpleDraweeView peerIcon;
  private TextView countryText;
  private SimpleDraweeView countryIcon;
  private CallWaveView waveView;
  private TextView countdownText;
  private TextureView bgVideo;
  private SimpleDraweeView bgImage;
  private View overlayView;
  private TextureVideoPlayer bgVideoRenderer;
  /**
   * Holds the call state (peer, chat id, type, initiator, source, timers) that the activity, the
   * logger and the message listener all read and write.
   */
  VideoChatViewModel callViewModel;
  VideoChatLogger callTracker;

  private RingtonePlayer ringer;
  private Vibrator vibrator;

  /**
   * Exists only in guide mode while the callee screen counts down; it is nulled on cancel, so a
   * second cancel does nothing.
   */
  private CountDownTimer autoAcceptTimer;
  /**
   * Registered with the dispatcher in onCreate and removed in onDestroy; it reaches the activity
   * only through a weak reference.
   */
  private MessageListener messageListener = new MessageListener(this);
  /**
   * Acquired in keepScreenOn without a timeout and held until onDestroy releases it.
   */
  private PowerManager.WakeLock wakeLock;

  /**
   * Posted 3500 ms after the ringing UI appears to switch to the calling UI, unless the call joins
   * or a retry reply removes it first.
   */
  private ShowCallingTask showCallingTask = new ShowCallingTask(this);
  /**
   * Starts as "kp_other" and is overwritten by the cancel, reject and timeout paths; onStop
   * reports whichever value is set by then.
   */
  private String exitReason = "kp_other";
  /**
   * Set by onCallJoined; finishIfJoined reads it so subtype 3014 only closes a call that has
   * joined.
   */
  public boolean joined = false;
  private Dialog coinDialog;
  /**
   * Cleared on each call-request reply and set from the reply's peerState; the timeout task reads
   * it to choose its exit reason.
   */
  private boolean peerOffline;
  private Call<ApiResponse<BabyDetailInfo>> pendingCall;
  /**
   * Join time from a server reply; it stays 0 when no reply carried a positive value.
   */
  private long joinTime;
  /**
   * Guard that lets the overridden finish() do its work only the first time.
   */
  private boolean finishing = false;
  private CountDownTimer durationTimer;

  public VideoChatPlanetActivity() {
    new PayResultListener(this);
  }

  /**
   * Reads the view model's initiator flag. The launchers put "k_initator" true for outgoing and
   * exchange calls and false for incoming ones.
   */
  private boolean isCallFromMe() {
    return callViewModel.getInitiator();
  }

  /**
   * True only when the top activity is MEContainerPlanetActivity and its current fragment is
   * WalletFragment. onPause uses it to avoid opening the settings page over the wallet.
   */
  private boolean isInMyPage() {
    boolean result = false;
    Activity activity = ActivityStack.getTopActivity();
    if (activity instanceof MEContainerPlanetActivity) {
      result = ((MEContainerPlanetActivity) activity).getCurrentFragment() instanceof WalletFragment;
    }
    return result;
  }

  /**
   * Wrapper so the message and timeout tasks can pass finish as a method reference.
   */
  private void closeActivity() {
    finish();
  }

  /**
   * Branches on call type. A guide call places the call from this side and stops the auto-accept
   * countdown. A fake video call accepts in the view model and joins at once without a server
   * accept. A seduce call goes straight to the pay dialog. Any other type cancels the countdown
   * first, so it cannot fire a second requestAcceptCall, then asks the server to accept.
   */
  private void acceptCall() {
    stopRinging();
    if (callViewModel.callType == CallType.CALLING_GUIDE) {
      startCallRequest();
      cancelAcceptTimer();
    } else if (callViewModel.callType == CallType.CALL_FAKE_VIDEO) {
      callViewModel.fakeCallAccept();
      onCallJoined();
      PageTrackerKt.trackClick("free_video_accept_kp", null);
    } else if (callViewModel.callType == CallType.BEINGCALL_SEDUCE) {
      showPayDialog();
    } else {
      cancelAcceptTimer();
      requestAcceptCall();
      callTracker.logButtonClick("kp_acptcall");
    }
  }

  /**
   * Tells the server this side joins; the NoOpObserver ignores the reply. The caller sends it on
   * receiving subtype 3011.
   */
  private void requestJoinCall() {
    ChatService chatService = RetrofitClient.create(ChatService.class);
    chatService.joinCall(callViewModel.getChatId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NoOpObserver<>());
  }

  /**
   * Reached from the accept button, the guide-mode countdown and a matching subtype 3010 message.
   * The countdown is hidden and the accept button made unclickable until the reply arrives, so a
   * second tap cannot send a second accept.
   */
  private void requestAcceptCall() {
    countdownText.setVisibility(View.GONE);
    acceptButton.setClickable(false);
    ChatService chatService = RetrofitClient.create(ChatService.class);
    chatService.acceptCall(callViewModel.getChatId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new NoOpObserver<CallAcceptResponse>() {

          @Override
          public void onNext(CallAcceptResponse response) {
            // Re-enabled on every reply, whatever the outcome.
            acceptButton.setClickable(true);
            VideoChatPlanetActivity activity = VideoChatPlanetActivity.this;
            // A success only joins while the activity is not finishing. A success that arrives
            // after finishing began falls through to the failure toast and finish below.
            if (response.isSuccess() && !activity.isFinishing()) {
              // A join time of 0 or less leaves the stored value as it was.
              if (response.data != null && response.data.joinTime > 0) {
                setJoinTime(response.data.joinTime);
              }
              onCallJoined();
              // The chat-started flag is set by markCallStarted, which turns push on; once
              // accepted, push is turned off again.
              if (callViewModel.getChatStarted()) {
                PushSwitch.setPushEnabled(false);
              }
            } else if (response.needsPayment() && !activity.isFinishing()) {
              showPayDialog();
            } else {
              // Any other reply, including a failed one, shows the failure toast and closes.
              Toast.makeText(MeetPlanetApp.getAppContext(), R.string.call_accept_expt, Toast.LENGTH_SHORT).show();
              finish();
            }
          }

          // A network or parse error is handled like a rejected accept: button restored, toast,
          // close.
          @Override
          public void onFailure(Throwable e) {
            acceptButton.setClickable(true);
            Toast.makeText(MeetPlanetApp.getAppContext(), R.string.call_accept_expt, Toast.LENGTH_SHORT).show();
            finish();
          }
        });
  }

  /**
   * Runs on the caller when the call-request reply has joinFlag 1. It marks the chat as started
   * and enables push, which a later accept success or onDestroy turns off.
   */
  private void markCallStarted() {
    callViewModel.setChatStarted(true);
    PushSwitch.setPushEnabled(true);
    callTracker.logExchange();
  }

  /**
   * Caller side: the wave animates and the centre guideline moves to 1.0, while the accept, reject
   * and profile views are hidden. After 3500 ms showCallingTask brings the calling UI in.
   */
  private void showRingingUi() {
    waveView.setVisibility(View.VISIBLE);
    waveView.start();
    centerGuideline.setGuidelinePercent(1.0f);
    acceptButton.setVisibility(View.GONE);
    acceptLabel.setVisibility(View.GONE);
    nameText.setVisibility(View.GONE);
    countryIcon.setVisibility(View.GONE);
    countryText.setVisibility(View.GONE);
    rejectButton.setVisibility(View.GONE);
    rejectLabel.setVisibility(View.GONE);

    handler.postDelayed(showCallingTask, 3500);
  }

  /**
   * Shows the peer's name, bio line, reject button and the tip text. The tip uses the peer
   * nickname, or an empty string when the view model has no peer.
   */
  private void showCallingUi() {
    centerGuideline.setGuidelinePercent(1.0f);
    acceptButton.setVisibility(View.GONE);
    acceptLabel.setVisibility(View.GONE);
    nameText.setVisibility(View.VISIBLE);
    countryText.setVisibility(View.VISIBLE);
    rejectButton.setVisibility(View.VISIBLE);
    rejectLabel.setVisibility(View.VISIBLE);
    TextView tipLabel = findViewById(R.id.tv_call_tip);
    tipLabel.setVisibility(View.VISIBLE);
    PeerUser peerUser = callViewModel.getPeerUser();
    tipLabel.setText(getString(R.string.calling_tip, peerUser != null ? peerUser.nickname : ""));
  }

  /**
   * The ringer is only paused here, never started. The pattern waits 0 ms, vibrates 250 ms, pauses
   * 1000 ms and vibrates 500 ms; repeat index 0 loops it from the start until cancel(). Only the
   * callee vibrates.
   */
  private void startVibration() {
    if (ringer != null) {
      ringer.pause();
    }

    if (vibrator != null && !isCallFromMe()) {
      vibrator.vibrate(new long[]{0, 250, 1000, 500}, 0);
    }
  }

  /**
   * The ringer is released and nulled, so later calls skip it; vibration is cancelled each time.
   * finish, onCallJoined, onDestroy and several message paths all call it.
   */
  private void stopRinging() {
    if (ringer != null) {
      ringer.stop();
      ringer.release();
      ringer = null;
    }
    if (vibrator != null) {
      vibrator.cancel();
    }
  }

  private void setJoinTime(long joinTime) {
    this.joinTime = joinTime;
  }

  @SuppressLint("CheckResult")
  private void requestCallUser(long userid, String chatid, String from) {
    ChatService chatService = RetrofitClient.create(ChatService.class);
    chatService.callUser(userid, chatid, from)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new AcceptCallCallback(this));
  }

  /**
   * Starts an outgoing call for a result; finish() always sets RESULT_OK. The foreground state is
   * captured at launch time. The call type and chat id are put only when given, so the view model
   * sees them missing rather than null or empty.
   */
  public static void launchForResult(Activity activity, String from, PeerUser peer, MatchUser matchUser,
      String chatid, CallType callType, int request) {
    Intent intent = new Intent(activity, VideoChatPlanetActivity.class);
    intent.putExtra("k_initator", true);
    intent.putExtra("key_from", from);
    intent.putExtra("key_peeruser", peer);
    intent.putExtra("isforground", ActivityStack.isForeground());
    intent.putExtra("k_match", matchUser);
    if (callType != null) {
      intent.putExtra("k_vct_type", callType);
    }
    if (!TextUtils.isEmpty(chatid)) {
      intent.putExtra("key_chatid", chatid);
    }
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivityForResult(intent, request);
  }

  @SuppressLint("WrongConstant")
  public static void launchIncomingCall(Context context, String chatid, PeerUser peerUser,
      boolean isForeground, CallType callType, String from) {
    if (!UserSession.isOrderTimeActive() && !ActivityStack.isForeground()) {
      VideoChatLogger.logNoShow(chatid, peerUser.userId, "kp_quiettime");
    } else {
      // onEvent finishes on 6, so an instance of this activity already on the bus closes before
      // the new one starts.
      EventBusHelper.post(6);

      Intent intent = new Intent(context, VideoChatPlanetActivity.class);
      intent.putExtra("k_initator", false);
      intent.putExtra("key_from", from);
      intent.putExtra("key_chatid", chatid);
      intent.putExtra("key_peeruser", peerUser);
      intent.putExtra("isforground", isForeground);
      intent.putExtra("k_vct_type", callType);
      // Limits the intent to this app's own package.
      intent.setPackage(context.getPackageName());
      intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

      // The platform needs NEW_TASK to start an activity from a context that is not an Activity,
      // such as the application context that requestUserAndCall passes.
      if (!(context instanceof Activity)) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      if (Build.VERSION.SDK_INT >= 26) {
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      }
      intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
      intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

      // Request code 0 with FLAG_UPDATE_CURRENT means a later launch overwrites the extras of a
      // pending intent that already exists.
      PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

      try {
        pendingIntent.send();
      } catch (PendingIntent.CanceledException exception) {
        Log.e("kp_VideoChatActivity", exception.toString());
        exception.printStackTrace();
        context.startActivity(intent);
      }
    }
  }

  /**
   * Starts an exchange call as initiator. The exchange id goes in "exchangeid" and no chat id is
   * set; the chat id arrives later in the call-request reply.
   */
  public static void launchExchange(Context context, String exchangeId, String from, PeerUser peerUser, boolean isForeground, String preFrom) {
    Intent intent = new Intent(context, VideoChatPlanetActivity.class);
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    intent.putExtra("k_initator", true);
    intent.putExtra("key_peeruser", peerUser);
    intent.putExtra("exchangeid", exchangeId);
    intent.putExtra("isforground", isForeground);
    intent.putExtra("key_from", from);
    intent.putExtra("pre_from", preFrom);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    context.startActivity(intent);
  }

  /**
   * Shows nothing now and waits until the given activity is destroyed, then shows a non-cancelable
   * limit dialog on whatever activity is on top then. AcceptCallCallback calls it right after
   * finish(), so the dialog lands on the screen below this call.
   */
  static void showCallLimitDialog(FragmentActivity activity) {
    Lifecycle lifecycle = activity.getLifecycle();
    lifecycle.addObserver((LifecycleEventObserver) (source, event) -> {
      if (event == Lifecycle.Event.ON_DESTROY) {
        Activity top = ActivityStack.getTopActivity();
        if (top != null && !top.isFinishing()) {
          AlertDialog.Builder builder = new AlertDialog.Builder(top);
          builder.setCancelable(false);
          builder.setMessage(R.string.call_limit_tip);
          builder.setPositiveButton(R.string.common_ok, (dialog, which) -> dialog.dismiss());
          AlertDialog alertDialog = builder.create();
          alertDialog.show();
          if (top instanceof ComponentActivity) {
            ((ComponentActivity) top).getLifecycle().addObserver((LifecycleEventObserver) (owner1, event1) -> {
              if (event1 == Lifecycle.Event.ON_PAUSE) {
                alertDialog.dismiss();
              }
            });
          }
        }
      }
    });
  }

  /**
   * Null info is ignored. When the view model allows video, the background plays the peer's video.
   * Otherwise it shows the first non-empty entry of the comma-separated avatar list:
   * ",b.jpg,c.jpg" skips the empty first entry and shows b.jpg.
   */
  private void showPeerInfo(BabyDetailInfo babyDetailInfo) {
    if (babyDetailInfo == null) return;
    boolean canVideo = callViewModel.canStartVideoCall();
    if (canVideo) {
      bgImage.setVisibility(View.GONE);
      bgVideo.setVisibility(View.VISIBLE);
      overlayView.setVisibility(View.VISIBLE);
      bgVideoRenderer.attachUri(Uri.parse(babyDetailInfo.videoUrl), true, true);
    } else {
      bgVideo.setVisibility(View.GONE);
      overlayView.setVisibility(View.VISIBLE);
      bgImage.setVisibility(View.VISIBLE);
      String avatarUrl = babyDetailInfo.avatarUrls;
      if (!TextUtils.isEmpty(avatarUrl)) {
        String[] imageUrls = avatarUrl.split(",");
        for (String imageUrl : imageUrls) {
          if (!TextUtils.isEmpty(imageUrl)) {
            bgImage.setImageURI(imageUrl);
            break;
          }
        }
      }
    }
  }

  /**
   * Loads the profile for userId and then launches the call: an exchange call with a null exchange
   * id, or an incoming-call screen with a null chat id, not in the foreground. userId must parse
   * as a decimal long, or parseLong throws inside onSuccess. Errors toast only when showError is
   * set.
   */
  public static void requestUserAndCall(String userId, String from, boolean showError, boolean isExchange,
      CallType callType) {
    BaseActivity.enqueue(RetrofitClient.create(UserApi.class).getUserInfo(userId),
        new ResponseCallback<UserBean>() {
          @Override
          public void onSuccess(UserBean userBean) {
            if (userBean != null) {
              PeerUser peerUser = new PeerUser(Long.parseLong(userId), userBean.getNickName(),
                  userBean.getAvatar(), 1, userBean.getCountry(), -1, true);
              Context context = MeetPlanetApp.getAppContext();
              if (isExchange) {
                launchExchange(context, null, from, peerUser, ActivityStack.isForeground(), "");
              } else {
                launchIncomingCall(context, null, peerUser, false, callType, from);
              }
            }
          }

          @Override
          public void onError(Throwable e) {
            if (showError) {
              Toast.makeText(MeetPlanetApp.getAppContext(), R.string.request_fail_str, Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  /**
   * Tells both fragments whether the soft keyboard is up; either fragment may be missing and is
   * then skipped.
   */
  private void setInteractVisible(boolean visible) {
    FragmentManager fragmentManager = getSupportFragmentManager();
    VideoInteractFragment interactFragment = (VideoInteractFragment)
        fragmentManager.findFragmentById(R.id.fgmt_interact);
    if (interactFragment != null) {
      interactFragment.setInputVisible(visible);
    }
    VideoChatFragment videoChatFragment = (VideoChatFragment)
        fragmentManager.findFragmentById(R.id.fgmt_video);
    if (videoChatFragment != null) {
      videoChatFragment.onSoftInputChanged(visible);
    }
  }

  /**
   * Observers are bound to this activity's lifecycle. A match result fills the background, and a
   * cancel or end result closes the screen.
   */
  private void observeViewModel() {
    callViewModel.getMatchResult().observe(this, (matchInfo) -> showPeerInfo(matchInfo));
    callViewModel.getCancelResult().observe(this, (result) -> finish());
    callViewModel.getEndResult().observe(this, (result) -> finish());
  }

  private void cancelAcceptTimer() {
    if (autoAcceptTimer != null) {
      autoAcceptTimer.cancel();
      autoAcceptTimer = null;
    }
  }

  private void cancelDurationTimer() {
    if (durationTimer != null) {
      durationTimer.cancel();
      durationTimer = null;
    }
  }

  /**
   * Chooses the caller or the callee UI, then fills the profile. Only the first comma-separated
   * avatar URL is used: ",".split(",") returns an empty array, hence the length check, and
   * "".split(",") returns one empty string, hence the empty check.
   */
  private void bindCallInfo() {
    CommonConfigUtil.refreshConfig();
    if (isCallFromMe()) {
      showMatchingState();
    } else {
      showIncomingUi();
    }
    peerIcon.getHierarchy().setPlaceholderImage(R.drawable.meet_default_header_icon_female);
    String[] avatarUrls = callViewModel.getPeerUser().avatarUrl.split(",");
    if (avatarUrls.length > 0 && !TextUtils.isEmpty(avatarUrls[0])) {
      peerIcon.setImageURI(avatarUrls[0]);
    }
    nameText.setText(callViewModel.getPeerUser().nickname);
    PeerUser peerUser = callViewModel.getPeerUser();
    String bio;
    // With age 25 and bio "X" the line reads "25 / X"; an age of 0 or less shows the bio alone.
    if (peerUser.age > 0) {
      bio = peerUser.age + " / " + peerUser.bio;
    } else {
      bio = peerUser.bio;
    }
    countryText.setText(bio);
    // The flag is looked up from the bio text, not from a separate country field.
    countryIcon.setImageResource(CountryUtil.getCountryFlagRes(peerUser.bio));
  }

  /**
   * Callee side: loads the match result for the background, starts vibration and arms the 40000 ms
   * timeout before showing accept.
   */
  private void showIncomingUi() {
    callViewModel.loadMatchResult();
    startVibration();
    handler.postDelayed(callTimeoutTask, 40000);
    centerGuideline.setGuidelinePercent(0.5f);
    acceptButton.setVisibility(View.VISIBLE);
    acceptLabel.setVisibility(View.VISIBLE);
    countdownText.setVisibility(View.GONE);
    if (callViewModel.callType == CallType.CALL_FAKE_VIDEO) {
      findViewById(R.id.tv_freecall_tip).setVisibility(View.VISIBLE);
      // Card-like calls are tracked with from "match", all other fake video calls with "seduce".
      String from = isCustomCardCall() ? "match" : "seduce";
      HashMap<String, String> param = new HashMap<>();
      param.put("from", from);
      PageTrackerKt.trackShowWithParams("free_video_kp", param);
    }

    if (callViewModel.isGuideMode()) {
      countdownText.setVisibility(View.VISIBLE);
      countdownText.setText("");
      // Lasts 3900 ms with a tick each 1000 ms. Integer division turns about 3900 ms left into 3,
      // so the text counts down from 3. When it ends, the call is accepted with no tap.
      autoAcceptTimer = new CountDownTimer(3900, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
          int seconds = (int) (millisUntilFinished / 1000);
          countdownText.setText(String.valueOf(seconds));
        }

        @Override
        public void onFinish() {
          requestAcceptCall();
          callTracker.logNamedEvent("kp_act_call_auto_accept");
        }
      }.start();
    }
  }

  /**
   * Caller side: shows the calling layer, places the call (which arms the timeout and ringing UI)
   * and loads the match result for the background.
   */
  private void showMatchingState() {
    callingLayer.setVisibility(View.VISIBLE);
    startCallRequest();
    callViewModel.loadMatchResult();
  }

  /**
   * Reveals the fragments that initViews hid and hands the chat id to the video fragment. The
   * in-call push flag is set only when that fragment exists, and onDestroy clears it.
   */
  private void switchToCallFragments() {
    FragmentManager fragmentManager = getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    VideoChatFragment videoChatFragment = (VideoChatFragment)
        fragmentManager.findFragmentById(R.id.fgmt_video);
    if (videoChatFragment != null) {
      transaction.show(videoChatFragment);
      videoChatFragment.setChatId(callViewModel.getChatId());
      PushSwitch.setInCall(true);
    }

    VideoInteractFragment interactFragment = (VideoInteractFragment)
        fragmentManager.findFragmentById(R.id.fgmt_interact);
    if (interactFragment != null) {
      transaction.show(interactFragment);
      // A free call shows its free-time tip instead of loading the paid balance.
      if (callViewModel.callType == CallType.CALL_FAKE_VIDEO) {
        interactFragment.showFreeTimeTip();
      } else {
        // The paid minutes come from the balance: loadBalance(false) starts the countdown.
        interactFragment.loadBalance(false);
      }
    }
    transaction.commit();
  }

  /**
   * Binds the views and the keyboard listener. It must run after setContentView and before
   * bindCallInfo, which uses these views.
   */
  private void initViews() {
    containerLayout = (ResizeFrameLayout) findViewById(R.id.rsflayout_container);
    // The resize layout reports keyboard show and hide, which setInteractVisible forwards to both
    // fragments.
    containerLayout.setOnSoftInputListener(new ResizeFrameLayout.SoftInputListener() {
      @Override
      public void onKeyboardShown() {
        setInteractVisible(true);
      }

      @Override
      public void onKeyboardHidden() {
        setInteractVisible(false);
      }
    });

    FragmentManager fragmentManager = getSupportFragmentManager();

    // The call fragments stay hidden under the calling layer until switchToCallFragments.
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    Fragment videoFragment = fragmentManager.findFragmentById(R.id.fgmt_video);
    Fragment interactFragment = fragmentManager.findFragmentById(R.id.fgmt_interact);
    if (videoFragment != null) transaction.hide(videoFragment);
    if (interactFragment != null) transaction.hide(interactFragment);
    transaction.commit();

    callingLayer = (ViewGroup) findViewById(R.id.layer_calling);
    acceptButton = (ImageView) findViewById(R.id.imv_call_accept);
    acceptButton.setOnClickListener(this);
    acceptLabel = (TextView) findViewById(R.id.tv_call_accept);
    rejectButton = (ImageView) findViewById(R.id.imv_call_reject);
    rejectButton.setOnClickListener(this);
    rejectLabel = (TextView) findViewById(R.id.tv_call_reject);
    centerGuideline = (Guideline) findViewById(R.id.line_center_horizontal);
    nameText = (TextView) findViewById(R.id.tv_name);
    peerIcon = (SimpleDraweeView) findViewById(R.id.sdv_peer_icon);
    countryText = (TextView) findViewById(R.id.tv_country);
    countryIcon = (SimpleDraweeView) findViewById(R.id.sdview_country);
    waveView = (CallWaveView) findViewById(R.id.wave_view);
    countdownText = (TextView) findViewById(R.id.tv_accept_countdown);
    bgVideo = (TextureView) findViewById(R.id.video_bg_calling);
    // The background video renders into the TextureView and is cropped to fill it.
    bgVideoRenderer = new TextureVideoPlayer(this, bgVideo);
    bgVideoRenderer.setScaleType(VideoScaleType.CENTER_CROP);
    bgImage = (SimpleDraweeView) findViewById(R.id.sdv_bg_calling);
    overlayView = findViewById(R.id.video_overlay);
  }

  /**
   * Keeps the screen on and shows the call over the lock screen. From API 28, setShowWhenLocked
   * replaces the window flag. FLAG_SECURE blocks screenshots and showing the window on non-secure
   * displays.
   */
  private void keepScreenOn() {
    Window window = getWindow();
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    int mask = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED |
        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
    window.addFlags(mask);
    if (Build.VERSION.SDK_INT >= 28) {
      setShowWhenLocked(true);
    } else {
      window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }
    window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
    PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
    // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, so an incoming call lights
    // the device.
    wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK |
        PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName() + ":wakelock");
    wakeLock.acquire();
  }

  /**
   * Sets the source before closing, then disables the call so onDestroy skips the evaluation
   * dialog. The guide recharge dialog appears once this activity is destroyed.
   */
  @Override
  public void onFeeExhausted() {
    callViewModel.setSource("balance_no_enouth");
    if (!isFinishing()) {
      finish();
    }
    callViewModel.setCallEnabled(false);
    GuideRechargeDialog.showWhenOwnerDestroyed(this, callViewModel.getPeerUser().avatarUrl);
  }

  @Override
  public void onPeerLeft(int uid, int reason) {
    finish();
    Toast.makeText(MeetPlanetApp.getAppContext(), R.string.peer_leave_channel, Toast.LENGTH_SHORT)
        .show();
  }

  @Override
  public void onFirstFrame(int uid, int width, int height, int elapsed) {
    // The call time starts at the first remote frame. elapsedRealtime does not jump when the wall
    // clock changes.
    callViewModel.setStartTime(SystemClock.elapsedRealtime());
  }

  @Override
  public void onVideoStateChanged(String source, int from, int to) {

  }

  /**
   * Skips when the activity is going away or a recharge dialog is already showing. Opening it
   * removes the pending timeout, so the dialog is not closed under the user.
   */
  @Override
  public void showRechargeDialog(LoginHelper.LoginCallback callback) {
    if (!isDestroyed() && !isFinishing()) {
      if (rechargeDialog != null && rechargeDialog.isShowing()) return;
      rechargeDialog = new RechargeDialog(this, callback, callViewModel.getFrom(),
          String.valueOf(callViewModel.getPeerId()));
      rechargeDialog.show();
      handler.removeCallbacks(callTimeoutTask);
    }

  }

  @Override
  public void showWalletDialog(LoginHelper.LoginCallback callback) {
    // The wallet dialog gets the call's source and peer id, and the callback hears the result.
    if (!isFinishing()) {
      String id = String.valueOf(callViewModel.getPeerId());
      walletDialog = WalletDialog.newInstance(callViewModel.getFrom(), id, callback);
      walletDialog.show(getSupportFragmentManager(), "wallet_dialog");
    }
  }

  /**
   * The paid-time countdown attaches its listener when little time is left: the quick recharge
   * offer shows for it, and a recharge there reaches the listener, which restarts the countdown.
   */
  @Override
  public void addBalanceListener(LoginHelper.LoginCallback listener) {
    balanceListener = listener;
    showRechargeDialog(listener);
  }

  @Override
  public void removeBalanceListener(LoginHelper.LoginCallback listener) {
    // A listener other than the stored one is ignored, so a late remove from a replaced listener
    // cannot dismiss the current dialog.
    if (listener != balanceListener) return;
    balanceListener = null;
    if (rechargeDialog != null && rechargeDialog.isShowing()) {
      rechargeDialog.dismiss();
    }
  }

  @Override
  public PeerUser getUserInfo() {
    return callViewModel.getPeerUser();
  }

  @Override
  public void closeRoom() {
    // Source "common" makes onPause send a reject message when a free call ends with no elapsed
    // time.
    callViewModel.setSource("common");
    if (isFinishing()) {
      return;
    }
    // A free call closes through super.finish(), skipping this class's finish(): no handler
    // clearing, no stopRinging, no result, no bus post, and the finishing flag stays false.
    if (callViewModel.callType == CallType.CALL_FAKE_VIDEO) {
      super.finish();
    } else {
      finish();
    }
    PageTrackerKt.trackClick("video_close_btn_kp", null);
  }

  @Override
  public void finish() {
    // A second call returns at once, so the teardown and the bus post happen once however many
    // paths close the screen.
    if (finishing) {
      return;
    }
    finishing = true;
    // Drops every pending task, so the timeout or calling UI cannot run on a screen that is
    // closing.
    handler.removeCallbacksAndMessages(null);
    stopRinging();
    setResult(Activity.RESULT_OK);
    super.finish();
    // Card-like calls post 10 on the event bus after closing.
    if (isCustomCardCall()) {
      EventBusHelper.post(10);
    }
  }

  /**
   * Places the call with the peer id, exchange id and source, arms the 40000 ms timeout, then
   * shows the ringing UI, which schedules the calling UI 3500 ms later.
   */
  public final void startCallRequest() {
    requestCallUser(callViewModel.getPeerId(), callViewModel.getExchangeId(), callViewModel.getFrom());
    // On a guide call, showIncomingUi and then this line post the same task, so two runs are
    // queued. Every removeCallbacks call drops both.
    handler.postDelayed(callTimeoutTask, 40000);
    showRingingUi();
  }

  public long getJoinTime() {
    return joinTime;
  }

  public final boolean isCustomCardCall() {
    // True only when the source is exactly "kp_card_like".
    return "kp_card_like".equals(callViewModel.getFrom());
  }


  /**
   * Reached from a successful accept, a fake accept and subtype 3011. It drops the calling-UI and
   * timeout tasks, stops ringing and the wave, and reveals the call fragments.
   */
  public void onCallJoined() {
    joined = true;
    handler.removeCallbacks(showCallingTask);
    handler.removeCallbacks(callTimeoutTask);
    stopRinging();
    callingLayer.setVisibility(View.GONE);
    waveView.stop();
    switchToCallFragments();
    if (callViewModel.callType == CallType.CALL_FAKE_VIDEO) {
      // A free call joins no video channel, so no first frame starts its time: it runs from here.
      callViewModel.setStartTime(SystemClock.elapsedRealtime());
      // A free call ends itself 20000 ms after joining through finishSelf, which skips this
      // class's finish().
      handler.postDelayed(this::finishSelf, 20000);
    }
    callTracker.logVideoing();

    // Only a card-like call that this side started logs the join event with the fake-video type
    // value.
    if (callViewModel.getInitiator() && isCustomCardCall()) {
      HashMap<String, String> params = AnalyticsParams.newParams();
      params.put("chat_type_kp", CallType.CALL_FAKE_VIDEO.getValue());
      PageTrackerKt.trackEvent("kp_video_join_channel", params);
    }
  }

  /**
   * Opens the no-coin flow and toasts that the call failed for lack of coins.
   */
  public void showPayDialog() {
    showNoCoinDialog();
    Toast.makeText(VideoChatPlanetActivity.this, R.string.call_fail_no_coin, Toast.LENGTH_SHORT).show();
  }

  /**
   * Only a joined call closes here; one still ringing stays open.
   */
  public void finishIfJoined() {
    if (joined) {
      finish();
    }
  }

  /**
   * Receives custom IM messages. It holds the activity through a weak reference, so the dispatcher
   * does not keep a closed call alive. Each branch fetches the activity again and returns when it
   * is gone. Work that touches the screen goes through runOnUiThread.
   */
  private static class MessageListener implements CustomMessageDispatcher.DomainListener {

    WeakReference<VideoChatPlanetActivity> activityRef;

    MessageListener(VideoChatPlanetActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    private VideoChatPlanetActivity getActivity() {
      return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onMessage(String domain, BaseCustomMessage message) {
      // Only the "VIDEO_CHAT" domain is handled; any other message returns at once.
      if (!TextUtils.equals(domain, "VIDEO_CHAT")) {
        return;
      }
      Runnable task = null;
      VideoChatPlanetActivity activity = null;
      // Subtype 3011: the caller logs it and asks the server to join; on both sides the call then
      // joins on the UI thread.
      if (TextUtils.equals(message.mSubType, "3011")) {
        activity = getActivity();
        if (activity == null) return;
        if (activity.isCallFromMe()) {
          activity.callTracker.logNamedEvent("kp_recv_acpt_msg");
          activity.requestJoinCall();
        }
        task = activity::onCallJoined;
      } else if (TextUtils.equals(message.mSubType, "3014")) {
        activity = getActivity();
        if (activity == null) return;
        VideoChatPlanetActivity activity1 = activity;
        task = () -> {
          activity1.stopRinging();
          activity1.finishIfJoined();
        };
      } else if (TextUtils.equals(message.mSubType, "3012")) {
        activity = getActivity();
        if (activity == null || !activity.isCallFromMe()) {
          return;
        }
        activity.exitReason = "kp_vr_peer_reject";
        task = activity::closeActivity;
      } else if (TextUtils.equals(message.mSubType, "3013")) {
        activity = getActivity();
        if (activity != null && !activity.isCallFromMe()) {
          activity.runOnUiThread(activity::finish);
          activity.callTracker.logNamedEvent("kp_beingcall_cancel");
        }
        return;
      } else if (TextUtils.equals(message.mSubType, "3001")) {
        activity = getActivity();
        if (activity == null) return;
        if (!activity.isCallFromMe()) {
          activity.callTracker.logNamedEvent("kp_beingcall_peer_timeout");
        }
        task = activity::finish;
      } else if (TextUtils.equals(message.mSubType, "3010")) {
        VideoChatPlanetActivity activity1 = getActivity();
        if (activity1 != null && activity1.callViewModel.getChatStarted()) {
          String chatId = null;
          long userId = 0;
          try {
            JSONObject body = new JSONObject(message.mBody);
            chatId = body.optString("chatId");
            userId = body.optLong("userId");
            if (TextUtils.equals(chatId, activity1.callViewModel.getChatId())) {
              activity1.runOnUiThread(() -> activity1.requestAcceptCall());
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
          VideoChatLogger.logReceive(message.isOffline, chatId, userId);
        }
        return;
      } else if (TextUtils.equals(message.mSubType, "5003")) {
        VideoChatPlanetActivity activity1 = getActivity();
        if (activity1 != null) {
          activity1.finish();
          HashMap<String, Object> map = new HashMap<>();
          map.put("kp_k_reason", EventKeys.USER_CANCEL);
          VideoChatLogger.logEventWithParams(
              "kp_act_rush_call_fail",
              activity1.callViewModel.getForeground(),
              activity1.callViewModel.getExchangeId(), map);
        }
      }
      // A task is set only in branches that have already checked the activity for null.
      if (task != null) {
        activity.runOnUiThread(task);
      }
    }
  }

  /**
   * Posted 3500 ms after the ringing UI; when run, it switches the caller to the calling UI.
   */
  private static class ShowCallingTask extends WeakActivityRunnable<VideoChatPlanetActivity> {

    public ShowCallingTask(VideoChatPlanetActivity activity) {
      super(activity);
    }


    @Override
    public void onRun() {
      VideoChatPlanetActivity activity = getActivity();
      activity.showCallingUi();
    }
  }

  /**
   * Runs when 40000 ms pass with no join. It tells the peer with a subtype 3001 message whose send
   * result is ignored, closes the screen, shows why and records the reason.
   */
  private static class CallTimeoutTask extends WeakActivityRunnable<VideoChatPlanetActivity> {

    CallTimeoutTask(VideoChatPlanetActivity activity) {
      super(activity);
    }

    @Override
    public void onRun() {
      VideoChatPlanetActivity activity = getActivity();

      CustomMessage message = new CustomMessage("VIDEO_CHAT", "3001", "");
      // The message goes to a private conversation addressed by the peer id as a string.
      Message rongMessage = Message.obtain(String.valueOf(activity.callViewModel.getPeerId()), Conversation.ConversationType.PRIVATE, message);
      RongIMClient.getInstance().sendMessage(rongMessage, null, null, new IRongCallback.ISendMessageCallback() {
        @Override
        public void onAttached(Message message) {

        }

        @Override
        public void onSuccess(Message message) {

        }

        @Override
        public void onError(Message message, RongIMClient.ErrorCode errorCode) {

        }
      });

      // The task runs on the handler's thread, so runOnUiThread closes at once there. finish() at
      // the end then returns at the guard. exitReason is still set in time, because onStop reads
      // it later.
      activity.runOnUiThread(activity::closeActivity);
      Toast.makeText(activity, activity.isCustomCardCall() ? R.string.peer_match_rejected : R.string.no_one_answers, Toast.LENGTH_SHORT).show();
      if (activity.isCallFromMe()) {
        activity.exitReason = "kp_vr_timeout";
        // A caller who is not a baby user and was told the peer is offline gets the offline reason
        // instead of the plain timeout.
        if (!UserSession.isBaby() && activity.peerOffline) {
          activity.exitReason = "kp_vr_baby_offline";
        }
        activity.callTracker.logNamedEvent("kp_act_call_timeout");
      } else {
        activity.callTracker.logButtonClick("kp_becall_tmout");
      }
      // Source "timeout" records for the view model that this call ended by timeout.
      activity.callViewModel.setSource("timeout");
      activity.finish();
      if (activity.callViewModel.getInitiator() && activity.isCustomCardCall()) {
        PageTrackerKt.trackEvent("kp_video_time_out", null);
      }
    }
  }


  /**
   * Login events go only to the tracker. A pay failure and a pay success both set source
   * "balance_no_enouth" and close the call; they differ only in the toast.
   */
  private static class PayResultListener implements LoginHelper.LoginCallback {

    WeakReference<VideoChatPlanetActivity> activityRef;

    PayResultListener(VideoChatPlanetActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    private VideoChatPlanetActivity getActivity() {
      return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onLoginCancel() {
      LoginTracker.trackLoginCancel(this);
    }

    @Override
    public void onLoginFail() {
      LoginTracker.trackLoginFail(this);
    }

    @Override
    public void onLoginStart() {
      LoginTracker.trackLoginStart(this);
    }

    @Override
    public void onLoginSuccess() {
      LoginTracker.trackLoginSuccess(this);
    }


    @Override
    public void onFailed(int i) {
      Toast.makeText(MeetPlanetApp.getAppContext(), R.string.meet_pay_failed, Toast.LENGTH_SHORT).show();
      VideoChatPlanetActivity activity = getActivity();
      if (activity != null) {
        activity.callViewModel.setSource("balance_no_enouth");
        activity.finish();
      }
    }

    @Override
    public void onSuccess() {
      Toast.makeText(MeetPlanetApp.getAppContext(), R.string.meet_pay_success, Toast.LENGTH_SHORT).show();
      VideoChatPlanetActivity activity = getActivity();
      if (activity != null) {
        activity.callViewModel.setSource("balance_no_enouth");
        activity.finish();
      }
    }

  }

  /**
   * Handles the call-request reply and holds the activity weakly. A reply that arrives after the
   * activity is gone or finishing is dropped.
   */
  private static class AcceptCallCallback extends NoOpObserver<CallStatusResponse> {

    WeakReference<VideoChatPlanetActivity> activityRef;

    AcceptCallCallback(VideoChatPlanetActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    VideoChatPlanetActivity getActivity() {
      return activityRef != null ? activityRef.get() : null;
    }

    @Override
    public void onNext(CallStatusResponse value) {
      super.onNext(value);
      VideoChatPlanetActivity activity = getActivity();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      // Reset first, so an error reply leaves no offline flag from an earlier reply.
      activity.peerOffline = false;
      if (!value.isSuccess()) {
        if (value.isPeerOffline()) {
          activity.finish();
          activity.callTracker.logVideoEvent("kp_baby_offline");
          Toast.makeText(activity, R.string.call_fail_peer_offline, Toast.LENGTH_SHORT).show();
        } else if (value.isPeerBusy()) {
          activity.finish();
          activity.callTracker.logVideoEvent("kp_baby_busy");
          Toast.makeText(activity, R.string.call_fail_peer_busy, Toast.LENGTH_SHORT).show();
        } else if (value.shouldRetry()) {
          activity.handler.removeCallbacks(activity.showCallingTask);
          activity.handler.postDelayed(() -> {
            activity.stopRinging();
            activity.showPayDialog();
          }, 2000);
        } else if (value.isCallLimitReached()) {
          activity.finish();
          activity.callTracker.logLimit();
          showCallLimitDialog(activity);
        } else {
          activity.finish();
          Toast.makeText(activity, R.string.call_fail_expt, Toast.LENGTH_SHORT).show();
        }
      } else {
        boolean peerRing = false;
        String chatId = null;
        long joinTime = 0;
        if (value.data != null) {
          // joinFlag 1 means markCallStarted runs below for a non-exchange call.
          peerRing = value.data.joinFlag == 1;
          chatId = value.data.chatId;
          activity.peerOffline = TextUtils.equals(value.data.peerState, "offline");
          joinTime = value.data.joinTime;
        }
        // A success with no chat id counts as a failure: it closes, toasts and falls through to
        // the exchange failure log.
        if (TextUtils.isEmpty(chatId)) {
          activity.finish();
          Toast.makeText(activity, R.string.call_fail_expt, Toast.LENGTH_SHORT).show();
        } else {
          activity.callViewModel.setChatId(chatId);
          activity.callTracker.logCallingSuccess(activity.peerOffline);
          // Only a user who is not a baby user takes a positive join time from this reply.
          if (!UserSession.isBaby() && joinTime > 0) {
            activity.setJoinTime(joinTime);
          }
          activity.callViewModel.setFinished(true);
          if (activity.callViewModel.isExchangeCall()) {
            VideoChatLogger.logEvent(
                "kp_act_rush_call_success",
                activity.callViewModel.getForeground(),
                activity.callViewModel.getExchangeId());
          } else if (peerRing) {
            activity.markCallStarted();
          }
          // A successful reply returns here, so only failures reach the exchange failure log
          // below.
          return;
        }
      }
      // Every failure branch above, including the empty chat id case, logs an exchange failure
      // with reason SERVER_ERROR.
      if (activity.callViewModel.isExchangeCall()) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("kp_k_reason", EventKeys.SERVER_ERROR);
        VideoChatLogger.logEventWithParams(
            "kp_act_rush_call_fail",
            activity.callViewModel.getForeground(),
            activity.callViewModel.getExchangeId(), map);
      }
    }

    @Override
    public void onFailure(Throwable e) {
      super.onFailure(e);
      Toast.makeText(MeetPlanetApp.getAppContext(), R.string.call_fail_expt, Toast.LENGTH_SHORT).show();
      VideoChatPlanetActivity activity = getActivity();
      if (activity != null && !activity.isFinishing()) {
        if (activity.callViewModel.isExchangeCall()) {
          HashMap<String, Object> map = new HashMap<>();
          map.put("kp_k_reason", EventKeys.SERVER_ERROR);
          VideoChatLogger.logEventWithParams(
              "kp_act_rush_call_fail",
              activity.callViewModel.getForeground(),
              activity.callViewModel.getExchangeId(), map);
        }
        activity.handler.removeCallbacks(activity.callTimeoutTask);
        activity.finish();
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Posts 13 on the event bus before anything else runs.
    EventBusHelper.post(13);
    keepScreenOn();
    callViewModel = new ViewModelProvider(this).get(VideoChatViewModel.class);
    callViewModel.readIntentExtras(getIntent());

    observeViewModel();
    callTracker = new VideoChatLogger(callViewModel);
    // Only a callee logs that the call screen was shown.
    if (!isCallFromMe()) {
      callTracker.logShow();
    }
    EventBusHelper.register(this);
    CustomMessageDispatcher.getInstance().addListener("VIDEO_CHAT",
        messageListener);
    setContentView(R.layout.activity_video_chat);

    initViews();

    ringer = new RingtonePlayer(this);
    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    bindCallInfo();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBusHelper.unregister(this);
    CustomMessageDispatcher.getInstance()
        .removeListener("VIDEO_CHAT", messageListener);
    stopRinging();
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    if (coinDialog != null && coinDialog.isShowing()) {
      coinDialog.dismiss();
      coinDialog = null;
    }
    cancelDurationTimer();
    cancelAcceptTimer();
    PushSwitch.setInCall(false);
    PushSwitch.setPushEnabled(false);
    if (wakeLock != null) {
      wakeLock.release();
    }
    if (waveView != null) {
      waveView.stop();
      waveView = null;
    }
    if (pendingCall != null) {
      pendingCall.cancel();
      pendingCall = null;
    }
    if (bgVideoRenderer != null) {
      bgVideoRenderer.release();
      bgVideoRenderer = null;
    }
    // The evaluation dialog appears after destroy only when the call is not card-like, is still
    // enabled and ran more than 0 seconds. onFeeExhausted and onPause disable the call to skip it.
    if (!isCustomCardCall() && callViewModel.getCallEnabled() &&
        callViewModel.getElapsedSeconds() > 0) {
      VideoChatEvaluateDialog.showWhenOwnerDestroyed(this, callViewModel.getChatId());
    }
    // The view model is told to cancel or end the call, and its timer stops, after everything else
    // is released.
    callViewModel.cancelOrEndCall();
    callViewModel.stopCallTimer();
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(Integer filter) {
    if (filter.intValue() == 6 || filter.intValue() == 7) {
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    if (isFinishing()) {
      if (callViewModel.callType == CallType.CALL_FAKE_VIDEO) {
        // A free call that ran more than 0 seconds sends its end message and disables the call. It
        // also opens the settings page with "a_p_s_a" 11 for card-like calls, unless the wallet
        // page is already on top.
        if (callViewModel.getElapsedSeconds() > 0L) {
          callViewModel.sendEndMessage();
          callViewModel.setCallEnabled(false);
          if (!isInMyPage()) {
            Bundle bundle = new Bundle();
            bundle.putString("kp_k_from", "kp_fake_video_chat");
            if (isCustomCardCall()) {
              bundle.putInt("a_p_s_a", 11);
            }
            SettingsLauncher.startActivityPage(this, bundle, 1);
          }
        } else {
          // A free call closed with no elapsed time sends a reject when the user closed it (source
          // "common") and a cancel message for any other source.
          if ("common".equals(callViewModel.getSource())) {
            callViewModel.sendRejectMessage();
          } else {
            callViewModel.sendCancelMessage();
          }
        }
      }
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    callTracker.logVideoFailed(exitReason);
    callTracker.logDuration();
  }

  /**
   * Removes the timeout so it cannot close the screen under the dialog or page. Only a card-like
   * call that this side started gets the in-place dialog, shown once at a time; every other case
   * opens the settings page for a result and closes.
   */
  public void showNoCoinDialog() {
    handler.removeCallbacks(callTimeoutTask);
    if (callViewModel.getInitiator() && isCustomCardCall()) {

      if (coinDialog != null && coinDialog.isShowing()) {
        return;
      }
      coinDialog = NotEnoughCoinDialog.showDialog(this, callViewModel.getFrom(),
          String.valueOf(callViewModel.getPeerId()),
          callViewModel.getExtraTag(),
          callViewModel.getPeerUser().avatarUrl,
          (isPay) -> {
            PageTrackerKt.trackClick(isPay
                ? "no_coin_dialog_continue_kp"
                : "no_coin_dialog_close_kp", null);
            // Paying closes through super.finish(), skipping this class's finish(), and clears the
            // handler by hand before opening the settings page. Declining goes through the normal
            // finish().
            if (isPay) {
              Bundle bundle = new Bundle();
              // The page's source is "vct_seduce_call_kp" for a seduce call and
              // "fp_coin_not_enough_kp" otherwise.
              bundle.putString("kp_k_from",
                  callViewModel.callType == CallType.BEINGCALL_SEDUCE
                      ? "vct_seduce_call_kp"
                      : "fp_coin_not_enough_kp");
              bundle.putInt("a_p_s_a", 11);
              super.finish();
              handler.removeCallbacksAndMessages(null);
              SettingsLauncher.startActivityPageForResult(this, bundle, 1);
            } else {
              finish();
            }
            return Unit.INSTANCE;
          });
    } else {
      Bundle bundle = new Bundle();
      bundle.putString("kp_k_from", "kp_video_chat");
      // The page gets the peer id, the call's source and, when known, the call type value.
      bundle.putString("atch_byid",
          String.valueOf(callViewModel.getPeerId()));
      bundle.putString("p_f_p",
          callViewModel.getFrom());
      if (callViewModel.callType != null) {
        bundle.putString("c_t",
            callViewModel.callType.getValue());
      }
      SettingsLauncher.startActivityPageForResult(this, bundle, 1);
      super.finish();
    }
  }

  /**
   * Empty, so the back key does nothing; the call ends only through the reject or close buttons or
   * the paths above.
   */
  @Override
  public void onBackPressed() {
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imv_call_accept:
        acceptCall();
        break;
      case R.id.imv_call_reject:
        // Source "common" marks a close by the user, which onPause reads for free calls.
        callViewModel.setSource("common");
        stopRinging();
        // An exchange call closes and logs a failure with reason "kp_btn_close". exitReason is set
        // after finish(), but onStop reads it later.
        if (callViewModel.isExchangeCall()) {
          finish();
          exitReason = "kp_vr_self_cancel";
          HashMap<String, Object> map = new HashMap<>();
          map.put("kp_k_reason", "kp_btn_close");
          VideoChatLogger.logEventWithParams(
              "kp_act_rush_call_fail",
              callViewModel.getForeground(),
              callViewModel.getExchangeId(), map);
        } else {
          // A caller closes at once. A callee does not finish here and only calls
          // finishCallRequest on the view model.
          if (isCallFromMe()) {
            exitReason = "kp_vr_self_cancel";
            finish();
            callTracker.logNamedEvent("kp_act_user_cancel_call");
          } else {
            callTracker.logButtonClick("kp_rjtcall");
            callViewModel.finishCallRequest();
          }
        }
        break;
    }
  }

  /**
   * Plain platform finish, used by the free call's 20000 ms limit. It skips this class's finish(),
   * so the handler is not cleared and no result is set.
   */
  public void finishSelf() {
    super.finish();
  }
}
