/*
 * Holds the recommended-users LiveData. Each observeUsers call detaches the owner from the
 * previous LiveData and builds a new one from the recommendation URL getter and
 * UserListState.fetchUsers.
 */
package com.kk.planet.module.sayhi;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.kk.planet.module.sayhi.data.Result;
import com.kk.planet.module.sayhi.data.SwitchMapHelper;
import com.kk.planet.module.sayhi.data.UserListState;

public class SayHiViewModel extends ViewModel {
  private LiveData<Result<UserListState>> users;

  public void observeUsers(LifecycleOwner lifecycleOwner, Observer<Result<UserListState>> observer) {
    if (users != null) {
      // Only this owner's observers are removed.
      users.removeObservers(lifecycleOwner);
    }
    users = SwitchMapHelper.switchMap(SayHiUtilsKt::getRecommendUrl, UserListState::fetchUsers);
    users.observe(lifecycleOwner, observer);
  }

}
