/*
 * Keeps the user's membership state in one MediatorLiveData that callers observe, and fills it
 * from the paid-status endpoint. getUserInfoLiveData looks at the current value to decide whether
 * a new request is needed, and fetchUserInfo runs on the main thread because observeForever and
 * setValue require it. updateUserInfo also stores the value as JSON under a key built from the
 * user id, and loadCachedUserInfo reads it back with the cached flag set, a flag that needsRefresh
 * treats like a missing value.
 */
package com.kk.planet.membership;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.google.gson.Gson;
import com.kk.planet.network.NetworkBoundResource;
import com.kk.planet.network.Resource;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.utils.task.DelayedTaskRunner;

public class MembershipRepository {
  /**
   * Used only as a value holder: values are set directly and no sources are added.
   */
  private MediatorLiveData<Resource<UserInfo>> userInfoLiveData;

  MembershipRepository() {
    userInfoLiveData = new MediatorLiveData<>();
  }

  private void persistUserInfo(UserInfo value) {
    PrefsStore.putStringPref("kp_kubslc" + UserSession.getUserId(), new Gson().toJson(value));
  }

  /**
   * True for no value, an error, or a success holding cached data; a LOADING value gives false, so
   * reads during a request do not start another one.
   */
  private boolean needsRefresh() {
    return userInfoLiveData == null
        || userInfoLiveData.getValue() == null
        || userInfoLiveData.getValue().getStatus() == Resource.Status.ERROR
        || (userInfoLiveData.getValue().getStatus() == Resource.Status.SUCCESS && userInfoLiveData.getValue().getData().cached);
  }

  public UserInfo loadCachedUserInfo() {
    // A missing entry reads as "{}", which Gson turns into a UserInfo with every flag false; the
    // result is marked cached either way.
    String json = PrefsStore.getStringPref("kp_kubslc" + UserSession.getUserId(), "{}");
    UserInfo value = new Gson().fromJson(json, UserInfo.class);
    value.cached = true;
    return value;
  }

  public void updateUserInfo(UserInfo userInfo) {
    // setValue must run on the main thread, so updateUserInfo must be called from it as well.
    userInfoLiveData.setValue(Resource.success(userInfo));
    persistUserInfo(userInfo);
  }

  public LiveData<Resource<UserInfo>> getUserInfoLiveData() {
    if (needsRefresh()) {
      // 未登录时不拉取用户信息
      if (TextUtils.isEmpty(UserSession.getUserId())) {
        return userInfoLiveData;
      }
      fetchUserInfo();
    }
    return userInfoLiveData;
  }

  public void fetchUserInfo() {
    Runnable runnable = new Runnable() {
      @Override
      public void run() {

        final MutableLiveData<Resource<UserInfo>> source =
            NetworkBoundResource.create(UserApi.class, UserApi::getPaid);

        // Every emission, including loading, is forwarded, also while no screen observes (readers
        // such as getUserInfo only read the value). The source is dropped once it reports error or
        // success, so finished requests do not stay attached.
        source.observeForever(new Observer<Resource<UserInfo>>() {
          @Override
          public void onChanged(Resource<UserInfo> result) {
            // 保存付费状态
            if (result != null && result.getData() != null) {
              // Stored whenever a result carries data, loading emissions included, so the flag
              // follows the latest known value.
              PrefsStore.putBooleanPref("kp_k_h_c_r", result.getData().paid);
            }
            userInfoLiveData.setValue(result);
            if (Resource.isError(result) || Resource.isSuccess(result)) {
              source.removeObserver(this);
            }
          }
        });
      }
    };
    // observeForever and setValue throw off the main thread, so calls from other threads are
    // posted there.
    if (DelayedTaskRunner.isMainThread()) {
      runnable.run();
    } else {
      DelayedTaskRunner.post(runnable);
    }
  }
}
