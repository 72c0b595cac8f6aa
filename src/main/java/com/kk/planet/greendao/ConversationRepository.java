/*
 * Looks up a host's title and avatar for a conversation. It answers from the local table when it
 * can, and otherwise, if allowed, from the host profile service, saving what it gets. Each call
 * ends in one of onLoaded or onEmpty.
 */
package com.kk.planet.greendao;

import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BabyDetailInfo;
import com.kk.planet.network.service.BabyService;
import com.kk.planet.utils.task.DelayedTaskRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A conversation's title and avatar: from the local store, or else (when fetch is true) from the
 * host's profile (kk/baby/info), which is then stored. Callbacks run on the main thread.
 */
public final class ConversationRepository {

    public interface LoadCallback {
        void onLoaded(ConversationEntity entity);

        void onEmpty();
    }

    private ConversationRepository() {
    }

    public static void loadConversation(String targetId, boolean fetch, LoadCallback callback) {
        ConversationEntityDao dao = DatabaseManager.getInstance().getConversationEntityDao();
        // Queries the table on the calling thread.
        ConversationEntity stored = dao.load(targetId);
        if (stored != null || !fetch) {
            // This path calls back directly on the caller's thread, before the method returns.
            // Only the network path posts to the main thread.
            if (stored != null) callback.onLoaded(stored); else callback.onEmpty();
            return;
        }
        RetrofitClient.create(BabyService.class).getBabyInfo(targetId).enqueue(new Callback<ApiResponse<BabyDetailInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<BabyDetailInfo>> call, Response<ApiResponse<BabyDetailInfo>> response) {
                ApiResponse<BabyDetailInfo> body = response.body();
                if (body == null || !body.isSuccess() || body.data == null) {
                    // An empty or unsuccessful body is sent to onFailure, so the caller sees
                    // onEmpty. onFailure does not read the null Throwable.
                    onFailure(call, null);
                    return;
                }
                // Keeps only the first entry of a comma-separated list, trimmed. For example,
                // "a.jpg, b.jpg" becomes "a.jpg".
                String avatar = body.data.avatar == null ? null : body.data.avatar.split(",")[0].trim();
                ConversationEntity entity = new ConversationEntity(targetId, body.data.name, avatar);
                // Replaces any row for the same peer id, so later calls are answered from the
                // table whatever their fetch flag.
                dao.insertOrReplace(entity);
                DelayedTaskRunner.runOnMainThread(() -> callback.onLoaded(entity));
            }

            @Override
            public void onFailure(Call<ApiResponse<BabyDetailInfo>> call, Throwable t) {
                DelayedTaskRunner.runOnMainThread(callback::onEmpty);
            }
        });
    }
}
