/*
 * Observer for the fakeCallAccept request that only logs success or failure, after first running
 * the NoOpObserver handling it extends.
 */
package com.kk.planet.ui.videochat;

import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.utils.AppLogger;

public final class FakeCallAcceptCallback extends NoOpObserver<ApiResponse<Object>> {
    /**
     * Package-private, so only classes in this package create this callback.
     */
    FakeCallAcceptCallback() {
    }

    @Override
    public void onSuccess(ApiResponse<Object> objectApiResponse) {
        super.onSuccess(objectApiResponse);
        AppLogger.d("kp_VideoChatActivity", "fakeCallAccept response success");
    }

    @Override
    public void onFailure(Throwable error) {
        super.onFailure(error);
        AppLogger.d("kp_VideoChatActivity", "fakeCallAccept response failed: \n" + error.getMessage());

    }
}
