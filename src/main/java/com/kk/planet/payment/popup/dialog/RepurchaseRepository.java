/*
 * Process-wide holder of the repurchase product request, and the entry point that PayPopupHelper
 * and the dialog use to show the dialog. getProducts hands RepurchaseViewModel a cached LiveData,
 * and getProduct reads its first item synchronously. reset ends the repurchase offer for the user
 * and discards the singleton together with its cache.
 */
package com.kk.planet.payment.popup.dialog;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.kk.planet.im.ui.dialog.DismissCallback;
import com.kk.planet.network.Resource;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.prefs.PrefsStore;

import java.util.List;

/**
 * 二次充值弹窗数据仓库：负责商品数据缓存、弹窗展示与重置状态
 */
public class RepurchaseRepository {

    private static volatile RepurchaseRepository instance;

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads before they skip the lock.
     */
    public static RepurchaseRepository getInstance() {
        if (instance == null) {
            synchronized (RepurchaseRepository.class) {
                if (instance == null) {
                    instance = new RepurchaseRepository();
                }
            }
        }
        return instance;
    }

    private RepurchaseRepository() {
    }

    private LiveData<Resource<List<ChargeProduct>>> productsLiveData;

    public static boolean shouldShowRepurchase() {
        UserInfo info = MembershipManager.getInstance().getUserInfo();
        // Read under a fixed key without the user id, unlike RepurchasePrefs; reset writes 1 here,
        // which makes this method return false.
        boolean firstPending = PrefsStore.getIntPref("kp_kouronc", 0) == 0;
        boolean purchaseDone = RepurchasePrefs.isPurchaseDone();
        if (info != null) {
            return !info.doubled && firstPending && purchaseDone;
        }
        // Without user info, only the two preference flags decide.
        return firstPending && purchaseDone;
    }

    @Nullable
    public ChargeProduct getProduct() {
        // Returns null unless the cached request has succeeded with at least one product; it never
        // starts a fetch.
        if (productsLiveData != null) {
            Resource<List<ChargeProduct>> resource = productsLiveData.getValue();
            if (Resource.isSuccess(resource)) {
                List<ChargeProduct> list = resource.getData();
                if (list != null && !list.isEmpty()) {
                    return list.get(0);
                }
            }
        }
        return null;
    }

    public boolean showDialog(FragmentActivity activity, DismissCallback listener, String source) {
        return OldUserRepurchaseDialog.showIfAllowed(activity, listener, source);
    }

    public boolean showIfDue(FragmentActivity activity, String source) {
        return OldUserRepurchaseDialog.showIfDue(activity, null, source);
    }

    /**
     * 获取二次充值相关商品数据；
     * 当缓存存在且未出现异常时复用，否则重新拉取。
     */
    public LiveData<Resource<List<ChargeProduct>>> getProducts() {
        // The cache is reused unless it is absent, its value is null, or the status is ERROR.
        // LOADING is reused as well.
        if (productsLiveData != null
                && productsLiveData.getValue() != null
                && productsLiveData.getValue().getStatus() != Resource.Status.ERROR) {
            return productsLiveData;
        }
        productsLiveData = RepurchasePrefs.fetchOneFreeProduct();
        return productsLiveData;
    }

    /**
     * 缓存为空或加载失败时重新拉取商品数据。
     */
    public void refreshProducts() {
        // Uses the same condition as getProducts and lets a caller start the fetch without taking
        // the LiveData.
        if (productsLiveData == null
                || productsLiveData.getValue() == null
                || productsLiveData.getValue().getStatus() == Resource.Status.ERROR) {
            productsLiveData = RepurchasePrefs.fetchOneFreeProduct();
        }
    }

    /**
     * The flag and the saved doubled mark end later offers. The instance is then dropped, so the
     * next getInstance builds a repository with no cached products, while a holder of the old
     * reference still sees its old cache.
     */
    public void reset() {
        PrefsStore.putIntPref("kp_kouronc", 1);
        UserInfo info = MembershipManager.getInstance().getUserInfo();
        if (info != null) {
            info.doubled = true;
            MembershipManager.getInstance().saveUserInfo(info);
        }

        instance = null;
    }
}
