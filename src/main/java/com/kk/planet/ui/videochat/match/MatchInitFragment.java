/*
 * Initial match screen inflated from MatchInitBinding, where both the match button and the avatar
 * in the guide animation call navigateToMatch, which asks a parent HomeFragment to start matching
 * and logs a click. When the view is created, it releases the wake lock on a MainPlanetActivity
 * host, wires the two click paths and starts a CardAnimator on the match button. The guide's
 * rotation follows visibility: it stops on pause or when hidden, and starts on resume if not
 * hidden, or when shown again. findCachedViewById memoises lookups in a map that onDestroyView
 * clears, so lookups after a rebuild find the new views.
 */
package com.kk.planet.ui.videochat.match;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.kk.planet.ResourceIds;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.binding.MatchInitBinding;
import com.kk.planet.binding.MatchGuideBinding;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.homestate.HomeFragment;
import com.kk.planet.ui.videochat.base.BindingFragment;
import com.kk.planet.ui.widget.RoundCornerCardView;
import com.kk.planet.utils.CardAnimator;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.HashMap;

public final class MatchInitFragment extends BindingFragment<MatchInitBinding> {
    private HashMap viewCache;

    private final void navigateToMatch() {
        Fragment parentFragment = getParentFragment();
        HomeFragment homeFragment = parentFragment instanceof HomeFragment ? (HomeFragment) parentFragment : null;
        if (homeFragment != null) {
            homeFragment.startMatching();
        }
        // The click is tracked even when there is no HomeFragment parent and no matching starts.
        PageTrackerKt.trackClick("match_btn_kp", null);
    }

    /**
     * Checks the cache first, then the fragment's root view, and stores what it finds; it returns
     * null without caching when there is no view, as before onCreateView or after onDestroyView.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A cached null counts as a miss, so an id not found earlier is searched again.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MatchInitBinding binding = MatchInitBinding.inflate(inflater, container, false);
        setViewBinding(binding);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCachedViews();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // hidden is true when a fragment transaction hides this screen, which does not pause it,
        // so rotation must be handled here as well as in onPause and onResume.
        if (hidden) {
            MatchGuideBinding guideAnim = getViewBinding().guideAnim;
            guideAnim.getRoot().stopRotation();
        } else {
            MatchGuideBinding guideAnim = getViewBinding().guideAnim;
            guideAnim.getRoot().startRotation();
            // Shown again after matching (this screen is hidden, not rebuilt): the lock goes as
            // in onViewCreated.
            if (getActivity() instanceof MainPlanetActivity) {
                ((MainPlanetActivity) getActivity()).releaseWakeLock();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MatchGuideBinding guideAnim = getViewBinding().guideAnim;
        guideAnim.getRoot().stopRotation();
    }

    @Override
    public void onResume() {
        super.onResume();
        MatchGuideBinding guideAnim = getViewBinding().guideAnim;
        // A hidden screen starts it when onHiddenChanged shows it again.
        if (!isHidden()) {
            guideAnim.getRoot().startRotation();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Fragment parentFragment = getParentFragment();
        // The activity is reached through the parent, so with no parent the wake lock is left as
        // it is.
        FragmentActivity activity = parentFragment != null ? parentFragment.getActivity() : null;
        MainPlanetActivity mainActivity = activity instanceof MainPlanetActivity ? (MainPlanetActivity) activity
                : null;
        if (mainActivity != null) {
            mainActivity.releaseWakeLock();
        }
        // The button and the avatar click both lead to navigateToMatch, so matching starts the
        // same way from either.
        getViewBinding().btnMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                navigateToMatch();
            }
        });
        MatchGuideBinding guideAnim = getViewBinding().guideAnim;
        // Kotlin no-argument function wrapper; invoke returns Unit.INSTANCE, as a Unit-returning
        // Kotlin lambda must.
        final class AvatarClickAction implements Function0<Unit> {
            @Override
            public Unit invoke() {
                handleClick();
                return Unit.INSTANCE;
            }

            public final void handleClick() {
                navigateToMatch();
            }
        }
        guideAnim.getRoot().setOnAvatarClickListener(new AvatarClickAction());
        // getView is already set when onViewCreated runs, so the lookup finds the match button;
        // the cast requires it to be a RoundCornerCardView.
        CardAnimator.createAnimator((RoundCornerCardView) findCachedViewById(ResourceIds.btnMatch)).start();
    }
}
