/*
 * Shows a full-screen offer of a repurchase product to a user who has paid, and hands the pay tap
 * to the login flow. showIfAllowed and showIfDue check canShow and the stored counters, then write
 * their preference updates from the show listener, so nothing is recorded until the window
 * appears. The view observes the repository's product LiveData through RepurchaseViewModel, binds
 * the first product's prices, and then rebinds them with store details from the billing client. A
 * successful login sets purchased, which onDismiss reports to the result listener before both
 * listeners are dropped.
 */
package com.kk.planet.payment.popup.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kk.planet.config.RepurchaseConfig;
import com.kk.planet.im.ui.dialog.DismissCallback;
import com.kk.planet.im.ui.dialog.OnPayShowListener;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.Resource;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.LoginTracker;
import com.kkplanet.chat.R;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

/**
 * 老用户二次充值弹窗
 */
public class OldUserRepurchaseDialog extends DialogFragment {

    /**
     * Must be set before the dialog is dismissed, because onDismiss reads it once for the result
     * listener.
     */
    private boolean purchased = false;

    private View payButton;
    private TextView payBtnPrice;
    private TextView newPrice;
    private TextView originalPrice;
    private TextView discountLabel;

    private RepurchaseViewModel viewModel;

    private DismissCallback resultListener;

    /**
     * Called from onCreateDialog's show listener; both public entry points pass one that writes
     * their preference updates.
     */
    private OnPayShowListener showListener;

    /**
     * Created on the first pay tap and reused for every later tap.
     */
    private LoginHelper.LoginCallback loginCallback;

    private void setSource(String source) {
    }

    private void setResultListener(DismissCallback resultListener) {
        this.resultListener = resultListener;
    }

    private void setShowListener(OnPayShowListener showListener) {
        this.showListener = showListener;
    }

    private static boolean isBlocked() {
        return false;
    }

    /**
     * Builds a new instance per call, setting only non-null listeners and a non-empty source, and
     * shows it tagged with the class name.
     */
    private static void showDialog(FragmentActivity activity, FragmentManager manager, DismissCallback resultListener, OnPayShowListener showListener, String source) {
        OldUserRepurchaseDialog popup = new OldUserRepurchaseDialog();

        if (resultListener != null) {
            popup.setResultListener(resultListener);
        }
        if (showListener != null) {
            popup.setShowListener(showListener);
        }

        if (!TextUtils.isEmpty(source)) {
            popup.setSource(source);
        }

        popup.show(manager, OldUserRepurchaseDialog.class.getName());
    }

    /**
     * True means the show was requested, not that the window appeared; the purchase-done and
     * first-shown flags are written only on show, so until then tryShowPopup's old-user branch
     * stays open.
     */
    public static boolean showIfAllowed(FragmentActivity activity, DismissCallback resultListener, String source) {
        if (!canShow(activity)) {
            return false;
        }

        showDialog(activity, activity.getSupportFragmentManager(), resultListener, dd -> {
            RepurchasePrefs.markPurchaseDone();
            RepurchasePrefs.markFirstShown();
        }, source);
        return true;
    }


    /**
     * A fragment manager with saved state is rejected because DialogFragment.show commits a
     * transaction, which throws after state is saved.
     */
    private static boolean canShow(FragmentActivity activity) {
        if (!RepurchasePrefs.isConfigEnabled()) return false;
        if (activity == null || activity.isFinishing()) return false;
        if (activity.getSupportFragmentManager().isStateSaved())
            return false;
        return true;
    }

    /**
     * Adds a cap and a cool-down to canShow: with maxCount 3, stored counts 0 to 2 pass, and with
     * intervalHours 24 the gap must reach 86,400,000 ms. The stored default time of 0 makes the
     * gap the whole epoch time, so the first check passes.
     */
    public static boolean showIfDue(FragmentActivity activity, DismissCallback resultListener, String source) {
        if (!canShow(activity)) {
            return false;
        }

        RepurchaseConfig config = RepurchasePrefs.getConfig();
        int repurchaseCount = RepurchasePrefs.getRepurchaseCount();
        if (repurchaseCount >= config.maxCount) {
            return false;
        }
        long lastShownTime = RepurchasePrefs.getLastShownTime();
        if (System.currentTimeMillis() - lastShownTime < config.intervalHours * 3600000.0f) {
            return false;
        }

        // The count read above plus one, and the current time, are stored only when the window
        // shows.
        showDialog(activity, activity.getSupportFragmentManager(), resultListener, d -> {
            RepurchasePrefs.setRepurchaseCount(repurchaseCount + 1);
            RepurchasePrefs.recordShowTime();
        }, source);
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.meet_dialog_old_user_repurchase, container, false);

        // Fragment-scoped, so one view model serves this dialog until it is destroyed; it holds no
        // data of its own.
        viewModel = new ViewModelProvider(this).get(RepurchaseViewModel.class);

        bindViews(root);
        return root;
    }

    private void bindViews(View root) {
        payButton = root.findViewById(R.id.pay);
        payBtnPrice = root.findViewById(R.id.pay_btn_price);

        newPrice = root.findViewById(R.id.new_price);
        originalPrice = root.findViewById(R.id.original_price);
        discountLabel = root.findViewById(R.id.discount);

        // Runs after every view field is assigned, since the observer writes to them on each
        // delivered value.
        observeProducts();

        root.findViewById(R.id.close).setOnClickListener(i -> dismissAllowingStateLoss());
    }

    private void observeProducts() {
        // Bound to the view lifecycle, so updates stop with the view; an empty list and ERROR both
        // fall to showRetry, and a null resource is ignored.
        viewModel.getProducts().observe(getViewLifecycleOwner(), resource -> {
            if (resource == null) return;

            Resource.Status status = resource.getStatus();

            if (status == Resource.Status.LOADING) {
                payButton.setEnabled(false);
                payBtnPrice.setText(R.string.loading);
                return;
            }

            if (status == Resource.Status.SUCCESS) {
                List<ChargeProduct> products = resource.getData();
                if (products == null || products.isEmpty()) {
                    showRetry();
                    return;
                }

                // Only the first product is offered; the click captures this same object, which
                // attachBillingDetails later updates in place with the store price.
                ChargeProduct product = products.get(0);
                bindPrice(product);
                queryProduct(product);
                payButton.setOnClickListener(b -> onPurchaseClick(product));
                payButton.setEnabled(true);
                return;
            }

            if (status == Resource.Status.ERROR) {
                showRetry();
            }
        });
    }

    private void queryProduct(ChargeProduct product) {
        BillingManager.getInstance().querySkuDetails("inapp",
                Collections.singletonList(product.productId),
                new PurchaseCallback(product, this));
    }

    /**
     * The retry tap calls observeProducts again; the repository replaces a null or ERROR LiveData
     * with a new fetch, so a retry after an error starts a new request.
     */
    private void showRetry() {
        Toast.makeText(getContext(), R.string.click_to_refresh, Toast.LENGTH_SHORT).show();
        payButton.setOnClickListener(v -> observeProducts());
        payButton.setEnabled(true);
        payBtnPrice.setText(R.string.meet_network_error_retry_btn);
    }

    /**
     * The label shows half of coinAmount followed by " x2"; OR-ing the strike-through flag keeps
     * the view's other paint flags.
     */
    private void bindPrice(ChargeProduct product) {
        payBtnPrice.setText(R.string.meet_dialog_freeone_benefit_btn);
        newPrice.setText(product.getSalePrice());
        discountLabel.setText(String.valueOf(product.coinAmount / 2).concat(" x2"));

        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice.setText(product.getOriginalPrice());
    }

    /**
     * Runs from the billing callback. A null or empty list keeps the server price, and only the
     * first detail whose SKU equals the product id is applied before the price is rebound.
     */
    private void attachBillingDetails(ChargeProduct product, List<SkuDetails> details) {
        if (details == null || details.isEmpty()) return;

        for (SkuDetails detail : details) {
            if (TextUtils.equals(product.productId, detail.getSku())) {
                product.applyPrice(detail.getPriceCurrencyCode(), detail.getPriceAmountMicros());
                product.priceAmount = detail.getPrice();
                product.priceText = detail.getPriceAmountMicros();
                product.priceCurrency = detail.getPriceCurrencyCode();
                bindPrice(product);
                break;
            }
        }
    }

    /**
     * Holds the dialog weakly so that a pending store query does not keep a closed dialog alive,
     * and forwards details only while the fragment is still added.
     */
    private static class PurchaseCallback implements SkuDetailsResponseListener {
        private WeakReference<OldUserRepurchaseDialog> dialogRef;
        private final ChargeProduct product;

        public PurchaseCallback(ChargeProduct p, OldUserRepurchaseDialog d) {
            product = p;
            dialogRef = new WeakReference<>(d);
        }

        @Override
        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> details) {
            if (dialogRef.get() != null && dialogRef.get().isAdded()) {
                dialogRef.get().attachBillingDetails(product, details);
            }
        }
    }

    /**
     * The dialog stays open while the login flow runs; only the callback's onSuccess closes it.
     */
    private void onPurchaseClick(ChargeProduct product) {
        clearPending();

        if (isBlocked()) return;

        if (loginCallback == null) {
            loginCallback = new LoginHelper.LoginCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onCancel() {
                    LoginTracker.trackCancel(this);
                }

                @Override
                public void onSuccess() {
                    // Set first so the dismiss below reports a purchase.
                    purchased = true;
                    if (isVisible()) {
                        dismissAllowingStateLoss();
                    }
                    // Saves the user as doubled, which the paid-and-not-doubled checks in
                    // PayPopupHelper reject, and drops the repository singleton with its cached
                    // products.
                    RepurchaseRepository.getInstance().reset();
                    Activity activity = getActivity();
                    if (activity != null && !activity.isFinishing()) {
                        LoginPlanetActivity.canLaunch(activity);
                    }
                }

                @Override
                public void onDismiss() {
                    LoginTracker.trackDismiss(this);
                }

                @Override
                public void onComplete() {
                }
            };
        }
        LoginHelper.launchLogin(getActivity(), product, loginCallback, true);
    }

    private void clearPending() {

    }


    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title is removed here: the fragment's view becomes the dialog's content before
        // onActivityCreated, and a feature requested after that throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Returning true for the back key consumes it, so back never closes the dialog; the close
        // button and a successful login do.
        dialog.setOnKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setOnShowListener(dialog1 -> {
            if (showListener != null) {
                showListener.onShow(dialog1);
            }
        });
        return dialog;
    }

    /**
     * Reports once, then clears both listeners so that a later callback cannot report again or
     * keep the callers referenced.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (resultListener != null) {
            resultListener.onDismissed(purchased);
        }

        resultListener = null;
        loginCallback = null;
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroy() {
        resultListener = null;
        loginCallback = null;
        super.onDestroy();
    }

    /**
     * Window changes are made after super: a transparent background so only the layout draws, a
     * 0.7 dim behind it, and the full display width and height.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        if (dialog == null) {
            super.onActivityCreated(savedInstanceState);
            return;
        }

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
    }
}
