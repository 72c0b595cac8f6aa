/*
 * Keeps matched users fetched ahead of time, plus a video player that is already preparing for
 * each user who has a video. loadBeans fetches one user only when the user queue is empty, queues
 * that user, starts the player and prefetches the images. pollBean hands users out in fetch order,
 * and findPlayer hands out the player for a given user. Fetch results are observed on the main
 * thread, where both queues are filled.
 */
package com.kk.planet.ui.homestate.player;

import android.text.TextUtils;

import com.kk.planet.im.image.ImageLoader;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.service.MatchService;
import com.kk.planet.ui.chat.MatchUser;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.LinkedList;
import java.util.Objects;

public final class PlayerPool {
    /**
     * Users and players sit in separate queues, both in fetch order. A user without a video gets
     * no player, so the two queues can differ in length.
     */
    private final Lazy beanQueueLazy = LazyKt.lazy(BeanQueueFactory.INSTANCE);
    private final Lazy playerQueueLazy = LazyKt.lazy(PlayerWrapperQueueFactory.INSTANCE);

    /**
     * Pairs a player with the id of the user whose video it prepares. Equality and the hash use
     * both fields.
     */
    public static final class PlayerWrapper {
        private final VideoPlayerCache playerCache;
        private final long userId;

        public PlayerWrapper(long userId, VideoPlayerCache playerCache) {
            Objects.requireNonNull(playerCache, "playerCache");
            this.userId = userId;
            this.playerCache = playerCache;
        }

        @Override
        public boolean equals(Object obj) {
            if (this != obj) {
                if (obj instanceof PlayerWrapper) {
                    PlayerWrapper playerWrapper = (PlayerWrapper) obj;
                    if (this.userId == playerWrapper.userId && Objects.equals(this.playerCache, playerWrapper.playerCache)) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        public final VideoPlayerCache getPlayer() {
            return this.playerCache;
        }

        public final long getUserId() {
            return this.userId;
        }

        @Override
        public int hashCode() {
            // Example: userId 5 gives Long.hashCode 5; times 31 that is 155, and the cache's hash
            // is added to it.
            int hashCode = Long.hashCode(this.userId) * 31;
            VideoPlayerCache videoPlayerCache = this.playerCache;
            return hashCode + (videoPlayerCache != null ? videoPlayerCache.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "PlayerWrapper(userId=" + this.userId + ", playerCache=" + this.playerCache + ")";
        }
    }

    private final LinkedList<MatchUser> getBeanQueue() {
        return (LinkedList) this.beanQueueLazy.getValue();
    }

    private final LinkedList<PlayerWrapper> getPlayerQueue() {
        return (LinkedList) this.playerQueueLazy.getValue();
    }

    // Players of other users are dropped, and released, while searching.
    public final VideoPlayerCache findPlayer(MatchUser matchUser) {
        Objects.requireNonNull(matchUser, "bean");
        // A found player is removed as well, so it is handed out once and the caller then owns it.
        // Example: with queue [A, B], asking for B releases A and returns B, leaving the queue
        // empty; asking for C releases both and returns null.
        while (!getPlayerQueue().isEmpty()) {
            PlayerWrapper playerWrapper = getPlayerQueue().pop();
            if (matchUser.userId == playerWrapper.getUserId()) {
                return playerWrapper.getPlayer();
            }
            playerWrapper.getPlayer().getPlayer().release();
        }
        return null;
    }

    public final void loadBeans() {
        // Fetches only when no user is waiting, so each response adds at most one user.
        if (getBeanQueue().isEmpty()) {
            MatchService matchApi = RetrofitClient.create(MatchService.class);
            matchApi.fetchMatch().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<ApiResponse<MatchUser>>() {
                @Override
                public void onError(Throwable th) {
                    super.onError(th);
                }

                @Override
                public void onNext(ApiResponse<MatchUser> apiResponse) {
                    // An all-matched, failed or empty response adds nothing and errors are
                    // dropped, so the queue stays empty and the next loadBeans tries again.
                    if (!apiResponse.isAllCardMatched()) {
                        if (apiResponse.isSuccess()) {
                            MatchUser matchUser = apiResponse.data;
                            if (matchUser != null) {
                                PlayerPool.this.getBeanQueue().add(matchUser);
                                if (!TextUtils.isEmpty(matchUser.videoUrl)) {
                                    // Building the VideoPlayerCache starts preparing the video
                                    // right away, ahead of findPlayer handing it out.
                                    PlayerPool.this.getPlayerQueue().add(new PlayerWrapper(matchUser.userId, new VideoPlayerCache(matchUser.videoUrl)));
                                }
                                ImageLoader.Companion.prefetch(matchUser.avatar);
                                ImageLoader.Companion.prefetch(matchUser.videoCover);
                            }
                        }
                    }
                }
            });
        }
    }

    public final MatchUser pollBean() {
        // Returns null when no user is queued; pop would throw NoSuchElementException on an empty
        // list.
        if (getBeanQueue().isEmpty()) {
            return null;
        }
        return getBeanQueue().pop();
    }
}
