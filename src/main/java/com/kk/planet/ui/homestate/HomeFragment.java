/*
 * Shows one of four child screens for the home match flow and switches between them as the match
 * state changes. Public calls such as startMatching, onMatchSuccess and showBlank go through
 * setState, which calls refreshFragments only when the state actually changes. refreshFragments
 * shows the child for that state in R.id.matchStateContainer and hides or removes the others.
 * Hiding this fragment returns it to Init, and so does resuming it while PayStateHolder's shown
 * flag is false. The nested HomeViewModel keeps matched users and publishes the loading, success
 * or error result of each match request.
 */
package com.kk.planet.ui.homestate;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.membership.ForegroundLiveData;
import com.kk.planet.payment.PayStateHolder;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.Resource;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.service.MatchService;
import com.kk.planet.ui.MainPlanetActivity;
import com.kk.planet.ui.BaseFragment;
import com.kk.planet.ui.chat.MatchUser;
import com.kk.planet.ui.home.match.MatchCallback;
import com.kk.planet.ui.videochat.base.BindingFragment;
import com.kkplanet.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Reflection;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Objects;

public final class HomeFragment extends BaseFragment {
    private HashMap viewCache;
    /**
     * Holds the child shown by the last refreshFragments when that child is a BindingFragment,
     * else null, so that onDestroy can release it.
     */
    private BindingFragment<?> videoFragment;
    /**
     * Starts at Init, so the first refreshFragments, called from onViewCreated, shows the Init
     * child.
     */
    private HomeState state = HomeState.Init;
    private final Lazy viewModelLazy;

    public HomeFragment() {
        super(R.layout.fgmt_home);
        // The ViewModel comes from this fragment's own ViewModelStore, reached through
        // OwnerProducer and ViewModelStoreProducer. No factory producer is passed, so the
        // fragment's default factory builds it.
        this.viewModelLazy = FragmentViewModelLazyKt.createViewModelLazy(this, Reflection.getOrCreateKotlinClass(HomeViewModel.class), new ViewModelStoreProducer(new OwnerProducer(this)), null);
    }

    public final HomeViewModel getViewModel() {
        return (HomeViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Each child is tagged with its HomeState name, so an existing child for the state is found
     * and reused rather than built again.
     */
    private final void refreshFragments() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        HomeState homeState = this.state;
        FragmentTransaction beginTransaction = childFragmentManager.beginTransaction();
        Fragment current = childFragmentManager.findFragmentByTag(homeState.name());
        if (current == null) {
            current = homeState.createFragment();
            beginTransaction.add(R.id.matchStateContainer, current, homeState.name());
        }
        // A child added just above is not yet listed by getFragments, because the transaction is
        // not committed; the add alone makes it visible.
        for (Fragment fragment : childFragmentManager.getFragments()) {
            if (fragment == current) {
                beginTransaction.show(current);
            } else {
                // The Init child is only hidden, so it is kept and reused on every return to Init.
                // Children of other states are removed and built fresh each time. Example: going
                // from Matching to Success removes the Matching child and creates a new Success
                // child.
                if (HomeState.Init.name().equals(fragment.getTag())) {
                    beginTransaction.hide(fragment);
                } else {
                    beginTransaction.remove(fragment);
                }
                if (fragment instanceof BindingFragment) {
                    ((BindingFragment<?>) fragment).releaseResources();
                }
            }
        }
        // Allowing state loss lets a change made after the fragment's state is saved go through
        // without an IllegalStateException. The transaction is scheduled here, not run at once.
        beginTransaction.commitAllowingStateLoss();
        // Because the commit only schedules the transaction, onRefresh can run before a newly
        // created child has gone through its lifecycle.
        BindingFragment<?> bindingFragment = current instanceof BindingFragment ? (BindingFragment<?>) current : null;
        this.videoFragment = bindingFragment;
        if (bindingFragment != null) {
            bindingFragment.onRefresh();
        }
    }

    /**
     * Asking for the state already held does nothing, so repeated showInit calls from onResume or
     * onHiddenChanged do not refresh the current child again.
     */
    private final void setState(HomeState homeState) {
        if (this.state != homeState) {
            this.state = homeState;
            refreshFragments();
        }
    }

    private final void trackHomePage() {
        if (isVisible()) {
            PageTrackerKt.trackShow("home_page_kp");
        }
    }

    public final void onMatchSuccess(MatchUser matchUser) {
        // The user is appended to the ViewModel's list before the switch. A second success while
        // already in Success adds that user too, but refreshes nothing.
        Objects.requireNonNull(matchUser, "userBean");
        getViewModel().getBeanList().add(matchUser);
        setState(HomeState.Success);
    }

    public final void resetToInit() {
        showInit();
    }

    public final void showBlank() {
        setState(HomeState.Blank);
    }

    public final void showInit() {
        setState(HomeState.Init);
    }

    public final void startMatching() {
        setState(HomeState.Matching);
    }

    public void clearViewCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public final boolean isMatching() {
        return this.state == HomeState.Matching;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainPlanetActivity) {
            MatchCallback matchCallback = (MatchCallback) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BindingFragment<?> bindingFragment = this.videoFragment;
        if (bindingFragment != null) {
            bindingFragment.releaseResources();
        }
        // Clears the shared flag that onResume reads, so a later resume is not kept from resetting
        // because of this instance.
        PayStateHolder.INSTANCE.setShown(false);
        // Removes only the result observers that were registered with this fragment as their
        // owner.
        getViewModel().removeObservers(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding resets the screen to Init, so a match in progress or a result is not shown again
        // when the fragment reappears. Becoming visible only tracks the page.
        if (hidden) {
            showInit();
        } else {
            trackHomePage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // While PayStateHolder's shown flag is set, a resume keeps the current state and skips
        // tracking.
        if (!PayStateHolder.INSTANCE.getShown()) {
            showInit();
            trackHomePage();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // Shows the child for the current state, which is Init on first creation. The page is
        // tracked here without the isVisible check that trackHomePage makes.
        refreshFragments();
        PageTrackerKt.trackShow("home_page_kp");
    }

    public static final class HomeViewModel extends ViewModel {
        private final Lazy liveDataLazy = LazyKt.lazy(LiveDataFactory.INSTANCE);
        private final Lazy beanListLazy = LazyKt.lazy(BeanListFactory.INSTANCE);
        /**
         * Set to true only after a response reports that all cards are matched; requestMatch
         * clears it before each new request.
         */
        private boolean allCardMatched;
        private final ForegroundLiveData matchSession = new ForegroundLiveData();

        private final MutableLiveData<Resource<MatchUser>> mutableLiveData() {
            return (MutableLiveData) this.liveDataLazy.getValue();
        }

        public final LinkedList<MatchUser> getBeanList() {
            return (LinkedList) this.beanListLazy.getValue();
        }

        public final ForegroundLiveData getCardSession() {
            return this.matchSession;
        }

        public final LiveData<Resource<MatchUser>> getLiveData() {
            return mutableLiveData();
        }

        public final boolean isAllCardMatched() {
            return this.allCardMatched;
        }

        public final void removeObservers(LifecycleOwner lifecycleOwner) {
            mutableLiveData().removeObservers(lifecycleOwner);
        }

        /**
         * Publishes loading first, then a result. A user already prefetched by PayStateHolder's
         * pool wins over the network; after a published user the pool prefetches the next one.
         */
        public final void requestMatch() {
            setAllCardMatched(false);
            // The loading value is set synchronously, so requestMatch must be called on the main
            // thread, as LiveData.setValue requires.
            mutableLiveData().setValue(Resource.loading(null));
            MatchUser matchUser = PayStateHolder.INSTANCE.getState().pollBean();
            if (matchUser != null) {
                mutableLiveData().setValue(Resource.success(matchUser));
                PayStateHolder.INSTANCE.getState().loadBeans();
                return;
            }
            MatchService matchApi = RetrofitClient.create(MatchService.class);
            // The call is made on the io scheduler and observed on the main thread, so both
            // callbacks below may call setValue.
            matchApi.fetchMatch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<ApiResponse<MatchUser>>() {
                @Override
                public void onError(Throwable th) {
                    super.onError(th);
                    HomeViewModel.this.mutableLiveData().setValue(Resource.error(null, "request error"));
                }

                @Override
                public void onNext(ApiResponse<MatchUser> apiResponse) {
                    // All cards matched sets the flag and publishes "no data". Like onError,
                    // this path returns before the pool prefetches.
                    if (apiResponse.isAllCardMatched()) {
                        HomeViewModel.this.setAllCardMatched(true);
                        HomeViewModel.this.mutableLiveData().setValue(Resource.error(null, "no data"));
                        return;
                    } else if (!apiResponse.isSuccess() || apiResponse.data == null) {
                        HomeViewModel.this.mutableLiveData().setValue(Resource.error(null, "invalid response"));
                    } else {
                        HomeViewModel.this.mutableLiveData().setValue(Resource.success(apiResponse.data));
                    }
                    PayStateHolder.INSTANCE.getState().loadBeans();
                }
            });
        }

        public final void setAllCardMatched(boolean allCardMatched) {
            this.allCardMatched = allCardMatched;
        }
    }
}
