/*
 * Process-wide entry point for the signed-in user's membership info and the purchase popups. Reads
 * go through MembershipRepository, which starts a network fetch when its value is missing, failed
 * or came from the cache. While nothing is loaded, getUserInfo falls back to the copy stored in
 * preferences. showPaywallIfNeeded wires the popups to the view model: on each true flag it
 * subscribes to purchase status and hands every successful UserInfo to PayPopupHelper.
 */
package com.kk.planet.membership;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.kk.planet.network.Resource;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.payment.popup.PayPopupHelper;
import com.kk.planet.payment.popup.dialog.RepurchasePrefs;
import com.kk.planet.payment.popup.dialog.RepurchaseRepository;
import com.kk.planet.ui.MyViewModel;
import com.kk.planet.ui.charge.ChargeManager;
import com.kk.planet.utils.callback.Callback;

public class MembershipManager {
  private final MembershipRepository repository;
  /**
   * Written only through setReady and read only through isReady; nothing in this class acts on it.
   */
  private boolean ready = false;

  /**
   * Created eagerly with the class, so the repository and its LiveData live for the whole process.
   */
  private static final MembershipManager INSTANCE = new MembershipManager();

  private MembershipManager() {
    repository = new MembershipRepository();
  }

  public static MembershipManager getInstance() {
    return INSTANCE;
  }

  public LiveData<Resource<UserInfo>> getUserInfoLiveData() {
    return repository.getUserInfoLiveData();
  }

  public void saveUserInfo(UserInfo userInfo) {
    repository.updateUserInfo(userInfo);
  }

  public void setReady(boolean ready) {
    this.ready = ready;
  }

  public UserInfo getUserInfo() {
    // Calling getUserInfoLiveData here may start a fetch as a side effect, and the value can still
    // be null while that fetch runs.
    UserInfo value = Resource.getValue(getUserInfoLiveData());
    if (value == null) {
      // 取不到时使用本地缓存
      return repository.loadCachedUserInfo();
    }
    return value;
  }

  public boolean isReady() {
    return ready;
  }

  public void refreshUserInfo() {
    repository.fetchUserInfo();
  }


  // 弹内购都放在这里
  public static void showPaywallIfNeeded(MyViewModel viewModel, AppCompatActivity owner) {
    // 孩子模式不显示内购弹窗
    if (UserSession.isBaby()) {
      return;
    }

    // 显示复购弹窗
    if (RepurchasePrefs.isPurchaseDone()) {
      // 提前拉取商品信息
      RepurchaseRepository.getInstance().refreshProducts();
      // Each branch adds its own observer on the flag LiveData, so with both conditions true a
      // single flag change runs both callbacks.
      viewModel.getFlagLiveData().observe(owner, flag -> {
        if (flag) {
          observeUserInfo(viewModel, owner, userInfo -> {
            PayPopupHelper.maybeShowRepurchasePopup(viewModel, userInfo, owner);
          });
        }
      });
    }

    // 显示 free discount 弹窗
    if (ChargeManager.isFreeVisible()) {
      viewModel.getFlagLiveData().observe(owner, flag -> {
        if (flag) {
          observeUserInfo(viewModel, owner, userInfo -> {
            PayPopupHelper.maybeShowMainPopup(viewModel, userInfo, owner);
          });
        }
      });
    }
  }

  public static void observeUserInfo(MyViewModel viewModel, AppCompatActivity owner, Callback<UserInfo> callback) {
    LiveData<Resource<UserInfo>> liveData = viewModel.getPurchaseStatusLiveData();
    // Every observer this owner has on the purchase status LiveData is dropped first, so a later
    // call replaces the earlier callback instead of adding a second one.
    liveData.removeObservers(owner);
    liveData.observe(owner, resource -> {
      if (Resource.isSuccess(resource)) {
        // 拿到最新的 userInfo 检查是否要弹内购窗
        callback.onResult(resource.getData());
      }
    });
  }

}
