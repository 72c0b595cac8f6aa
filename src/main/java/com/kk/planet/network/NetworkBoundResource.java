package com.kk.planet.network;

import androidx.annotation.MainThread;
import androidx.lifecycle.MutableLiveData;

import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.utils.function.ApiCall;
import com.kk.planet.utils.function.Validator;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Fetches a resource from the network and exposes it as LiveData.
 */
public abstract class NetworkBoundResource<ResultType, RequestType> {

  private MutableLiveData<Resource<ResultType>> result = new MutableLiveData<>();

  @MainThread
  public NetworkBoundResource() {
    // The initial value is LOADING with null data, so observers have a state before the request
    // finishes.
    result.setValue(Resource.loading(null));
  }

  // Called to get new data from the network.
  @MainThread
  protected abstract void fetch(MutableLiveData<Resource<ResultType>> fetchResult);

  // Returns a LiveData object that represents the resource that's implemented in the base class.
  public MutableLiveData<Resource<ResultType>> asLiveData() {
    // Every call runs fetch again and starts another request that writes into the same result.
    fetch(result);
    return result;
  }

  public static <T, ResultType> MutableLiveData<Resource<ResultType>> create(Class<T> clazz,
                                                               ApiCall<T, ResultType> apiCall) {
    return create(clazz, apiCall, null);
  }

  /**
   * A non-null customValidator replaces the default check entirely. The null response, isSuccess
   * and response.data checks are skipped, and only isInvalid decides.
   */
  public static <T, ResultType> MutableLiveData<Resource<ResultType>> create(Class<T> clazz,
                                                               ApiCall<T, ResultType> apiCall, Validator<ApiResponse> customValidator) {
    return new NetworkBoundResource<ResultType, Void>() {
      @Override
      protected void fetch(MutableLiveData<Resource<ResultType>> results) {
        T service = RetrofitClient.create(clazz);
        // The service comes from RetrofitClient's per-class cache, so repeated calls reuse one
        // proxy.
        apiCall.apply(service).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new NoOpObserver<ApiResponse<ResultType>>() {
          @Override
          public void onNext(ApiResponse<ResultType> response) {
            if (customValidator != null) {
              if (customValidator.isInvalid(response)) {
                // 判断是否为错误的消息，触发
                onError(new Throwable("response is no success ！"));
                return;
              }
            } else if (response == null || !response.isSuccess() || response.data == null) {
              // 判断是否为错误的消息，触发
              onError(new Throwable("response is no success ！"));
              return;
            }
            results.postValue(Resource.success(response.data));
          }

          @Override
          public void onError(Throwable throwable) {
            // Errors keep only the message with null data. Rejections from onNext arrive here as
            // "response is no success ！".
            results.postValue(Resource.error(null, throwable.getMessage()));
          }
        });
      }
    }.asLiveData();
  }

}
