/*
 * Picks a payment popup for the current user and opens it through NewUserBenefitDialog or
 * RepurchaseRepository. The two maybeShow methods store whether their dialog opened in view-model
 * flags, and they try only while that flag is unset. tryShowPopup returns whether a dialog was
 * shown.
 */
package com.kk.planet.payment.popup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.kk.planet.im.ui.dialog.DismissCallback;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.model.CommonConfig;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.payment.popup.dialog.RepurchasePrefs;
import com.kk.planet.payment.popup.dialog.RepurchaseRepository;
import com.kk.planet.ui.MyViewModel;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.charge.ChargeManager;
import com.kk.planet.ui.charge.NewUserBenefitDialog;
import com.kk.planet.utils.CommonConfigUtil;

public class PayPopupHelper {

    public static void maybeShowMainPopup(MyViewModel viewModel, UserInfo profile, AppCompatActivity owner) {
        if (!(profile.newer) && viewModel.isStatusFlagANotSet()) {
            boolean b = NewUserBenefitDialog.tryShowWithCoin(owner, null, "kp_m_main");
            viewModel.setStatusFlagA(b);
        }
    }

    /**
     * 优先级：oldUser > firstJoin
     */
    public static boolean tryShowPopup(long preventInFreeBefore, FragmentActivity activity, DismissCallback listener, String source) {
        UserInfo profile = MembershipManager.getInstance().getUserInfo();

        if (profile == null) return false;

        // oldUser
        if (RepurchasePrefs.isFirstShowPending() && profile.paid && !profile.doubled) {
            // Without a config the balance threshold defaults to 30, so a balance of 25 attempts
            // the dialog and a balance of 30 does not; a null balance value skips it.
            CommonConfig cfg = CommonConfigUtil.getCommonConfig();
            if (cfg == null) {
                cfg = new CommonConfig();
                cfg.threshold = 30;
            }

            BalanceResult balanceResult = UserInfoManager.obtain().getUserInfoLiveData().getValue();
            if (balanceResult != null && balanceResult.getBalance() < cfg.threshold) {
                return RepurchaseRepository.getInstance().showDialog(activity, listener, source);
            }

            // Once the old-user conditions hold, this branch returns even when no dialog opens, so
            // the first-join check is never reached.
            return false;
        }

        // firstJoin
        boolean hasJoinFree = preventInFreeBefore == ChargeManager.getConfig().getDeadline();
        if (hasJoinFree && !profile.newer && !profile.paid) {
            return NewUserBenefitDialog.tryShow(activity, listener, source);
        }

        return false;
    }

    public static void maybeShowRepurchasePopup(MyViewModel viewModel, UserInfo profile, AppCompatActivity owner) {
        // Both the stored purchase-done flag and an unset flag B are needed, and then the user
        // must have paid and not yet be doubled.
        if (RepurchasePrefs.isPurchaseDone() && viewModel.isStatusFlagBNotSet()) {
            if (profile.paid && !profile.doubled) {
                boolean b = RepurchaseRepository.getInstance().showIfDue(owner, "kp_m_main");
                viewModel.setStatusFlagB(b);
            }
        }
    }
}
