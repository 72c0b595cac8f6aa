/*
 * Shows a full-screen new-user charge offer as a DialogFragment. tryShow and tryShowWithCoin first
 * pass canShow, which needs the offer enabled, a live activity whose fragment state is not saved,
 * and shouldSkip false; then the fragment is built with its callbacks and source tag and shown.
 * The view binds to BenefitViewModel: the product fills the price, discount and coin texts and
 * enables paying, the timer text is shown, and a false active state closes the dialog. Paying goes
 * through LoginHelper.startPay; on success ChargeManager flags are set so canShow rejects later
 * calls, and onDismiss reports whether a purchase happened.
 */
package com.kk.planet.ui.charge;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.kk.planet.analytics.AppsFlyerHelper;
import com.kk.planet.config.ChargeConfig;
import com.kk.planet.im.ui.dialog.DismissCallback;
import com.kk.planet.im.ui.dialog.OnPayShowListener;
import com.kk.planet.membership.MembershipManager;
import com.kk.planet.membership.model.UserInfo;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.LoginTracker;
import com.kk.planet.ui.widget.PopupManager;
import com.kkplanet.chat.R;

import java.util.HashMap;

public class NewUserBenefitDialog extends DialogFragment {

    private BenefitViewModel viewModel;

    private static void showDialog(FragmentActivity activity,
                                   FragmentManager fragmentManager,
                                   DismissCallback dismissCallback,
                                   OnPayShowListener showListener,
                                   String from) {

        NewUserBenefitDialog dialog = new NewUserBenefitDialog();
        if (dismissCallback != null) {
            dialog.setDismissCallback(dismissCallback);
        }
        if (showListener != null) {
            dialog.setShowListener(showListener);
        }
        dialog.setFromSource(from);
        dialog.show(fragmentManager, NewUserBenefitDialog.class.getName());
    }

    private DismissCallback dismissCallback;
    private OnPayShowListener showListener;
    /**
     * Created on the first pay click and reused for later clicks; onDestroy and onDismiss drop it.
     */
    private LoginHelper.LoginCallback loginCallback;

    private void setDismissCallback(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    private void setShowListener(OnPayShowListener showListener) {
        this.showListener = showListener;
    }

    /**
     * Set by a successful payment and passed to the dismiss callback in onDismiss.
     */
    private boolean purchased = false;
    private String from;

    private void showPayDialog(ChargeProduct product) {
        // Checked again at click time, so a click does nothing once the shown, new-user, balance
        // or legacy conditions no longer allow the offer.
        if (shouldSkip()) {
            return;
        }
        if (loginCallback == null) {
            loginCallback = new LoginHelper.LoginCallback() {
                @Override
                public void onSuccess() {
                    // resetShown and markNewUser make shouldSkip true for later checks, and
                    // clearing the free flag also stops tryShowWithCoin. The dialog dismisses
                    // itself only while visible, and the login screen opens only for an activity
                    // that is not finishing.
                    purchased = true;
                    ChargeManager.resetShown();
                    ChargeManager.setFreeVipAvailable(false);
                    PopupManager.getInstance().dismissByType(PurchaseSuccessEvent.class);
                    if (isVisible()) {
                        dismissAllowingStateLoss();
                    }
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        LoginPlanetActivity.canLaunch(activity);
                    }

                    ChargeManager.markNewUser();
                    UserInfo info = MembershipManager.getInstance().getUserInfo();
                    if (info != null) {
                        info.newer = true;
                        MembershipManager.getInstance().saveUserInfo(info);
                    }
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("kp_k_from", from);
                    AppsFlyerHelper.trackEvent("kp_benefit_pay_success", params);
                }

                @Override
                public void onPaytmSelected() {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("kp_k_from", from);
                    params.put("kp_paytype", "kp_paytm");
                    AppsFlyerHelper.trackEvent("kp_benefit_pay_type_click", params);
                }

                @Override
                public void onPayDialogShown() {
                    LoginTracker.onPayDialogShown(this);
                }

                @Override
                public void onGooglePaySelected() {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("kp_k_from", from);
                    params.put("kp_paytype", "kp_gppay");
                    AppsFlyerHelper.trackEvent("kp_benefit_pay_type_click", params);
                }

                @Override
                public void onPayDialogClosed() {
                    LoginTracker.onPayDialogClosed(this);
                }

                @Override
                public void onFailed(int errorCode) {

                }
            };
        }
        // The click event is tracked after the pay flow starts, once for each click that passes
        // shouldSkip.
        LoginHelper.startPay(getActivity(), product, loginCallback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("kp_k_from", from);
        AppsFlyerHelper.trackEvent("kp_benefit_dialog_click", params);
    }

    private void setFromSource(String from) {
        this.from = from;
    }

    /**
     * Each guard can reject on its own; the last keeps show() from committing a fragment
     * transaction after the activity's state was saved, when the commit would throw.
     */
    private static boolean canShow(FragmentActivity activity) {
        if (!ChargeManager.isEnabled()) {
            return false;
        }
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        if (shouldSkip()) {
            return false;
        }
        return !activity.getSupportFragmentManager().isStateSaved();
    }

    /**
     * Returns whether the dialog was asked to show; no show listener is passed on this path.
     */
    public static boolean tryShow(FragmentActivity activity, DismissCallback dismissCallback, String from) {
        if (canShow(activity)) {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            showDialog(activity, fragmentManager, dismissCallback, null, from);
            return true;
        }
        return false;
    }

    private void bindViews(View rootView) {
        View btnPay = rootView.findViewById(R.id.pay);
        TextView clickTimer = rootView.findViewById(R.id.timer);
        TextView tvDiscount = rootView.findViewById(R.id.discount);
        TextView tvCoinNum = rootView.findViewById(R.id.pay_btn_coin_num);
        TextView tvBonusCoinNum = rootView.findViewById(R.id.pay_btn_coin_bonus_num);
        TextView tvPrice = rootView.findViewById(R.id.pay_btn_price);

        btnPay.setEnabled(false);

        viewModel.getActiveState().observe(getViewLifecycleOwner(), hasDeadline -> {
            // Only false is acted on: it disables the button and closes the dialog; true changes
            // nothing.
            if (!hasDeadline) {
                btnPay.setEnabled(hasDeadline);
                dismissAllowingStateLoss();
            }
        });

        viewModel.getProduct().observe(getViewLifecycleOwner(), product -> {
            // Example: discount 30 shows 30%, bonusCoin 50 shows 50 free, and a bonus of 0 or less
            // hides the whole free-coin wrapper. The click listener is replaced on each emission,
            // so a click pays for the latest product.
            tvDiscount.setText(String.valueOf(product.discount).concat("%"));
            tvCoinNum.setText(String.valueOf(product.coinNum));
            tvPrice.setText(product.getPriceText());
            btnPay.setEnabled(true);
            btnPay.setOnClickListener(r -> showPayDialog(product));
            int bonus = product.bonusCoin;
            if (bonus > 0) {
                tvBonusCoinNum.setText(String.valueOf(bonus).concat(" free"));
            } else {
                rootView.findViewById(R.id.free_coin_wrapper).setVisibility(View.GONE);
            }
        });

        viewModel.getTimerText().observe(getViewLifecycleOwner(), clickTimer::setText);

        View close = rootView.findViewById(R.id.close);
        close.setOnClickListener(r -> dismissAllowingStateLoss());

        // Marks the free offer available the first time a view is built; tryShowWithCoin requires
        // this flag, and shouldSkip needs it for legacy-version users.
        if (!ChargeManager.isFreeVisible()) {
            ChargeManager.setFreeVipAvailable(true);
        }
    }

    /**
     * Any one condition skips: the shown flag reset, a user no longer new, a positive balance, a
     * legacy version without the free flag, or UserInfo.isNewerUser.
     */
    private static boolean shouldSkip() {
        if (!ChargeManager.isShown()) {
            return true;
        }
        if (!ChargeManager.isNewUser()) {
            return true;
        }
        if (UserSession.getBalance() > 0) {
            return true;
        }
        if (UserSession.isLegacyVersion() && !ChargeManager.isFreeVisible()) {
            return true;
        }
        return UserInfo.isNewerUser();
    }

    /**
     * Shows only while fewer than maxCoinShowCount coin showings are stored and enough hours have
     * passed since the last. Example: with a limit of 3 and an interval of 2, a count of 3 returns
     * false, and a showing 1 hour ago returns false because 3,600,000 ms is under 7,200,000 ms.
     */
    public static boolean tryShowWithCoin(FragmentActivity activity, DismissCallback dismissCallback, String from) {
        if (canShow(activity) && ChargeManager.isFreeVisible()) {
            ChargeConfig config = ChargeManager.getConfig();
            int hasCoin = ChargeManager.CoinStats.getCoinCount();
            if (hasCoin >= config.maxCoinShowCount) {
                return false;
            }
            long coinTime = ChargeManager.CoinStats.getCoinTime();
            long delta = System.currentTimeMillis() - coinTime;
            // interval in hours, converted to milliseconds
            if (delta < config.coinShowIntervalHours * 3.6E06F) {
                return false;
            }
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            showDialog(activity,
                    fragmentManager,
                    dismissCallback,
                    dialog -> {
                        // Runs when the dialog is shown, storing the count read before showing
                        // plus 1, and the current time.
                        ChargeManager.CoinStats.setCoinCount(hasCoin + 1);
                        ChargeManager.CoinStats.markCoinTime();
                    },
                    from);
            return true;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The window gets a transparent background so the layout's own background shows, a 0.7
            // dim behind it, and the screen's full pixel width and height.
            Window window = dialog.getWindow();
            if (window != null) {
                super.onActivityCreated(savedInstanceState);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                WindowManager.LayoutParams params = window.getAttributes();
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                params.dimAmount = 0.7f;
                params.width = displayMetrics.widthPixels;
                params.height = displayMetrics.heightPixels;
                window.setAttributes(params);
            }
        } else {
            super.onActivityCreated(savedInstanceState);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is removed here: the fragment's view becomes the dialog's content before
        // onActivityCreated, and a feature requested after that throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Consumes the back key, so back never closes the dialog; the close button or a dismiss
        // from code does.
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        // The show event is tracked before the listener runs; on the coin path that listener
        // updates the coin counters.
        dialog.setOnShowListener(dialogInterface -> {
            HashMap<String, Object> params = new HashMap<>();
            params.put("kp_k_from", from);
            AppsFlyerHelper.trackEvent("kp_benefit_dialog_show", params);
            if (showListener != null) {
                showListener.onShow(dialogInterface);
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.meet_dialog_new_user_benefit, container, false);
        // Must be obtained before bindViews, which observes it.
        viewModel = new ViewModelProvider(this).get(BenefitViewModel.class);
        bindViews(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        dismissCallback = null;
        loginCallback = null;
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports whether a purchase succeeded; clearing the callback right after means a second
        // onDismiss does not report again.
        if (dismissCallback != null) {
            dismissCallback.onDismissed(purchased);
        }
        dismissCallback = null;
        loginCallback = null;
        super.onDismiss(dialog);
    }
}
