/*
 * Base fragment that gives subclasses several liveness checks, all built on isAlive, and an
 * enqueue helper. The helper maps a Retrofit ApiResponse call to a single success or error
 * callback in the same way as BaseActivity.enqueue. enqueue does not look at the fragment's state,
 * so a result can arrive after the page is gone. Callbacks that touch views check isViewDestroyed
 * first.
 */
package com.kk.planet.ui;

import androidx.fragment.app.Fragment;

import com.kk.planet.network.ApiException;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.model.ApiResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseFragment extends Fragment {
    public BaseFragment() {
    }

    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    public boolean isAlive() {
        // The fragment counts as alive only when it has an activity that is not finishing, is
        // added, and is not being removed. If any one of these fails, it counts as dead.
        return !(this.getActivity() == null
                || this.getActivity().isFinishing()
                || !this.isAdded() || this.isRemoving());
    }

    // The names other pages use for the same check: true once the page is gone.
    public boolean isInvalid() {
        return !isAlive();
    }

    public boolean isPageDestroyed() {
        return !isAlive();
    }

    public boolean isViewDestroyed() {
        // This check is stricter than isAlive: the fragment can be attached with its view already
        // torn down, for example between onDestroyView and onDestroy.
        return !isAlive() || getView() == null;
    }

    /**
     * A transport failure passes the Throwable through, a non-2xx status or a null body becomes an
     * IOException, and isSuccess false becomes an ApiException. A null callback drops the result.
     */
    public <T> void enqueue(Call<ApiResponse<T>> call, final ResponseCallback<T> callback) {
        call.enqueue(new Callback<ApiResponse<T>>() {
            @Override
            public void onFailure(Call<ApiResponse<T>> call, Throwable t) {
                if (callback != null)
                    callback.onError(t);
            }

            @Override
            public void onResponse(Call<ApiResponse<T>> call, Response<ApiResponse<T>> response) {
                if (callback == null) {
                    return;
                }
                if (!response.isSuccessful()) {
                    callback.onError(new IOException("response is not successful"));
                    return;
                }
                ApiResponse<T> body = response.body();
                if (body != null) {
                    if (body.isSuccess()) {
                        callback.onSuccess(body.data);
                    } else {
                        callback.onError(new ApiException(body.getErrorCode(), body.getErrorMessage()));
                    }
                } else {
                    callback.onError(new IOException("response body is null"));
                }
            }
        });
    }
}
