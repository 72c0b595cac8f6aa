/*
 * Drives the in-progress match screen. On view creation it marks the pay state as shown, asks the
 * shared HomeViewModel for a match, cycles hint texts, plays a looping GIF and, 500 ms later, runs
 * matchRequestTask. That task stops the hint cycle and observes the view model's live data until a
 * success or error arrives. It then sends the parent HomeFragment to the match-success, blank or
 * initial screen, showing a toast where needed and logging one kp_match_result_ event per outcome.
 * The view model lives in the parent fragment's store via ViewModelStoreProducer; onCreate
 * acquires the activity's wake lock.
 */
package com.kk.planet.ui.videochat.match;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.Observer;

import com.kk.planet.MeetPlanetApp;
import com.kk.planet.ResourceIds;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.binding.MatchProgressBinding;
import com.kk.planet.network.Resource;
import com.kk.planet.payment.PayStateHolder;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.homestate.HomeFragment;
import com.kk.planet.ui.videochat.base.BindingFragment;
import com.kk.planet.utils.NetworkUtils;
import com.kk.planet.utils.ext.AnalyticsParams;
import com.kk.planet.utils.task.DelayedTaskScheduler;
import com.kkplanet.chat.R;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 视频匹配进度 Fragment
 */
public final class MatchProgressFragment extends BindingFragment<MatchProgressBinding> {
    /**
     * Decoded once by startMatchingAnimation and kept across restarts; null before the first start
     * or when decoding failed.
     */
    private GifDrawable gifDrawable;
    /**
     * The scheduled hint runnable; it reposts itself, so removing this from DelayedTaskScheduler
     * ends the cycle.
     */
    private Runnable hintTicker;
    private HashMap viewCache;
    /**
     * Lazily resolved HomeViewModel from the parent fragment's store, so it is the same instance
     * any other user of that store gets; resolving it with no parent throws from
     * requireParentFragment.
     */
    private final Lazy viewModel;
    /**
     * Main-looper handler used only to post and cancel matchRequestTask.
     */
    private final Handler handler;
    private final Runnable matchRequestTask;

    public MatchProgressFragment() {
        final class ParentFragmentProducer implements Function0<Fragment> {
            @Override
            public final Fragment invoke() {
                return MatchProgressFragment.this.requireParentFragment();
            }
        }
        ParentFragmentProducer ownerProducer = new ParentFragmentProducer();
        // A null factory producer makes the lazy use this fragment's default factory, while the
        // store comes from the parent.
        viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(HomeFragment.HomeViewModel.class),
                new ViewModelStoreProducer(ownerProducer), null);
        handler = new Handler(Looper.getMainLooper());
        // Observes the match request and moves the parent fragment to the resulting state
        matchRequestTask = new Runnable() {
            @Override
            public final void run() {
                // Hint text stops cycling once the result is watched, leaving whichever hint was
                // last shown.
                Runnable runnable = hintTicker;
                if (runnable != null) {
                    DelayedTaskScheduler.removeTask(runnable);
                }
                // Removing this owner's observers first means a second run of the task still
                // leaves a single observer.
                getViewModel().getLiveData()
                        .removeObservers(MatchProgressFragment.this);
                // Bound to this fragment's lifecycle, so LiveData delivers only while it is at
                // least started and drops the observer on destroy; a value already held is
                // delivered when the observer attaches.
                getViewModel().getLiveData()
                        .observe(MatchProgressFragment.this, new Observer<Resource<MatchUser>>() {
                            @Override
                            public final void onChanged(Resource<MatchUser> resource) {
                                // Success and error are terminal: the observer removes itself so a
                                // later value from the shared view model cannot move the parent
                                // again.
                                if (Resource.isSuccess(resource) || Resource.isError(resource)) {
                                    getViewModel().getLiveData()
                                            .removeObservers(MatchProgressFragment.this);
                                    if (Resource.isError(resource)) {
                                        // The pay state shown flag is reset only on error; success
                                        // leaves it as onViewCreated set it.
                                        PayStateHolder.INSTANCE.setShown(false);
                                    }
                                } else {
                                    // Loading is no outcome yet: the observer stays for the result.
                                    return;
                                }
                                // Outcomes are: success with a user; all cards matched; offline;
                                // and any other error. Each reports its own result suffix.
                                if (Resource.isSuccess(resource)) {
                                    // Example: a success carrying user 42 hands it to
                                    // onMatchSuccess and logs kp_match_result_succ_kp with
                                    // kp_baby_id set to "42".
                                    MatchUser matchUser = resource.getData();
                                    if (matchUser != null) {
                                        HomeFragment homeFragment = parentHomeFragment();
                                        if (homeFragment != null) {
                                            homeFragment.onMatchSuccess(matchUser);
                                        }
                                        Map map = AnalyticsParams.newParams();
                                        map.put("kp_baby_id", String.valueOf(matchUser.userId));
                                        logMatchEvent("succ_kp", map);
                                        return;
                                    }
                                    // A success without data goes back to the initial screen, then
                                    // falls through to the match-failed toast and the other_kp
                                    // result.
                                    HomeFragment homeFragment = parentHomeFragment();
                                    if (homeFragment != null) {
                                        homeFragment.showInit();
                                    }
                                } else {
                                    // Every error reaches this branch.
                                    if (getViewModel().isAllCardMatched()) {
                                        // Checked before network state, so an all-matched error
                                        // leads to the blank screen even when offline.
                                        HomeFragment homeFragment = parentHomeFragment();
                                        if (homeFragment != null) {
                                            homeFragment.showBlank();
                                        }
                                        logMatchEvent("all_matched_kp", AnalyticsParams.newParams());
                                        return;
                                    }
                                    // Offline errors show the network toast instead of
                                    // match-failed and return to the initial screen.
                                    if (!NetworkUtils.isNetworkAvailable(MeetPlanetApp.Companion.getAppContext())) {
                                        HomeFragment homeFragment = parentHomeFragment();
                                        if (homeFragment != null) {
                                            homeFragment.showInit();
                                        }
                                        Toast.makeText(MeetPlanetApp.Companion.getAppContext(),
                                                R.string.network_is_not_available, Toast.LENGTH_SHORT).show();
                                        logMatchEvent("net_error_kp", AnalyticsParams.newParams());
                                        return;
                                    }
                                    HomeFragment homeFragment = parentHomeFragment();
                                    if (homeFragment != null) {
                                        homeFragment.showInit();
                                    }
                                }
                                // Reached from a success with no user and from an error that is
                                // neither all-matched nor offline.
                                Toast.makeText(MeetPlanetApp.Companion.getAppContext(), R.string.match_failed,
                                        Toast.LENGTH_SHORT).show();
                                logMatchEvent("other_kp",
                                        AnalyticsParams.newParams());
                            }

                            // Null when the parent is not a HomeFragment or the fragment is
                            // detached; the toast and event still happen then.
                            private HomeFragment parentHomeFragment() {
                                Fragment parentFragment = MatchProgressFragment.this.getParentFragment();
                                return parentFragment instanceof HomeFragment ? (HomeFragment) parentFragment : null;
                            }
                        });
            }
        };
    }

    /**
     * Prefixes the result so all outcomes share one event family, e.g. other_kp becomes
     * kp_match_result_other_kp.
     */
    private final void logMatchEvent(String result, Map<String, String> params) {
        PageTrackerKt.trackEvent("kp_match_result_" + result, params);
    }

    private final HomeFragment.HomeViewModel getViewModel() {
        return (HomeFragment.HomeViewModel) viewModel.getValue();
    }

    /**
     * Alternates two hints every 3000 ms: the first run is posted with delay 0, then each run
     * reposts hintTicker.
     */
    private final void startHintCycle() {
        final String[] hints = {getString(R.string.matching_looking),
                getString(R.string.peer_match_aceept_hint)};
        Runnable ticker = new Runnable() {
            private int index;

            @Override
            public void run() {
                // With two hints, index goes 0, then 1, then 2, which resets to 0, so the texts
                // shown follow 0, 1, 0, 1.
                String hint = hints[index++];
                TextView view = (TextView) MatchProgressFragment.this.findCachedViewById(ResourceIds.tvMatchLooking);
                view.setText(hint);
                if (index > hints.length - 1) {
                    index = 0;
                }
                Runnable runnable = hintTicker;
                DelayedTaskScheduler.postTask(runnable, 3000L);
            }
        };
        hintTicker = ticker;
        DelayedTaskScheduler.postTask(ticker, 0L);
    }

    private final void startMatchingAnimation() {
        // The GIF is decoded only once and reused on later starts, each time on the current icon
        // view; a loop count of 0 repeats endlessly.
        if (this.gifDrawable == null) {
            try {
                GifDrawable drawable = new GifDrawable(getResources(), R.drawable.matching_gif_stellar);
                this.gifDrawable = drawable;
                drawable.setLoopCount(0);
            } catch (IOException e) {
                // Without the GIF the icon keeps its default image
            }
        }
        if (this.gifDrawable != null) {
            ((GifImageView) findCachedViewById(ResourceIds.matchingIcon)).setImageDrawable(this.gifDrawable);
        }
        GifDrawable gifDrawable = this.gifDrawable;
        if (gifDrawable != null) {
            gifDrawable.start();
        }
    }

    /**
     * Also cancels the pending matchRequestTask, so no observer is attached by it afterwards.
     */
    private final void stopMatchingAnimation() {
        handler.removeCallbacks(matchRequestTask);
        GifDrawable gifDrawable = this.gifDrawable;
        if (gifDrawable != null) {
            gifDrawable.stop();
        }
    }

    /**
     * Returns null without caching when there is no view; a cached null is searched again.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void clearCachedViews() {
        HashMap viewCache = this.viewCache;
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    /**
     * Stops the GIF, cancels the delayed result task and removes the hint ticker; the view model
     * request and any attached observer are left in place.
     */
    @Override
    public void releaseResources() {
        stopMatchingAnimation();
        Runnable hintTicker = this.hintTicker;
        if (hintTicker != null) {
            DelayedTaskScheduler.removeTask(hintTicker);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores true under this preference key each time the fragment is created.
        PrefsStore.putBooleanPref("kp_k_c_m_a", true);
        Fragment parentFragment = getParentFragment();
        // The wake lock is taken through the parent's activity; MatchInitFragment releases it when
        // its view is created or shown again.
        FragmentActivity activity = parentFragment != null ? parentFragment.getActivity() : null;
        MainPlanetActivity mainActivity = activity instanceof MainPlanetActivity ? (MainPlanetActivity) activity
                : null;
        if (mainActivity != null) {
            mainActivity.acquireWakeLock();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MatchProgressBinding binding = MatchProgressBinding.inflate(inflater, container, false);
        setViewBinding(binding);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // onDestroy removes only the hint ticker, not the GIF or the delayed task.
        Runnable hintTicker = this.hintTicker;
        if (hintTicker != null) {
            DelayedTaskScheduler.removeTask(hintTicker);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The request is made before the observer attaches 500 ms later; if a result arrives
        // sooner, the observer receives it as the held value on attach.
        PayStateHolder.INSTANCE.setShown(true);
        getViewModel().requestMatch();
        startHintCycle();
        startMatchingAnimation();
        ((ImageView) findCachedViewById(ResourceIds.btnBackArrow)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The back arrow only moves the parent to its initial screen; the running request
                // is not cancelled here.
                Fragment parentFragment = MatchProgressFragment.this.getParentFragment();
                HomeFragment homeFragment = parentFragment instanceof HomeFragment ? (HomeFragment) parentFragment
                        : null;
                if (homeFragment != null) {
                    homeFragment.showInit();
                }
            }
        });
        // Trace: the first hint shows at once, then at 500 ms this task removes the ticker, so the
        // cycle stops before its 3000 ms repost.
        handler.postDelayed(matchRequestTask, 500L);
    }
}
