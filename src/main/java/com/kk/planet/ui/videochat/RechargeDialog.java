/*
 * Offers a one-product coin top-up in a dialog. The product list comes from the server and its
 * prices are refined by Google Play Billing. The constructor connects BillingManager, sizes the
 * window, binds the views and requests the WRECHARGE products. ProductListCallback stores the list
 * and calls showProducts, which fills in the first product and queries its SKU details;
 * ProductDetailsListener then passes those details to updateProductDetails. Tapping the product
 * starts a purchase through LoginHelper with a PayCallback that relays results to the caller's
 * payCallback, and the 'more' link opens WalletDialog. Each async callback holds the dialog
 * through a WeakReference, and billing disconnects when the dialog leaves its window.
 */
package com.kk.planet.ui.videochat;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.my.LoginHelper;
import com.kk.planet.ui.my.LoginTracker;
import com.kk.planet.ui.my.WalletDialog;
import com.kk.planet.utils.AppLogger;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class RechargeDialog extends Dialog implements View.OnClickListener {
	/**
	 * Weak so a pending callback does not keep the activity reachable. It is cleared in dismiss,
	 * after which getContextActivity returns null.
	 */
	private WeakReference<FragmentActivity> contextRef;
	private TextView coinCountView;
	private TextView discountView;
	/**
	 * The caller's listener, package-private so the static PayCallback can reach it. It may be
	 * null, and each use checks for that.
	 */
	LoginHelper.LoginCallback payCallback;
	private TextView priceView;
	/**
	 * Set only by ProductListCallback. Only index 0 is shown and paid for.
	 */
	private List<ChargeProduct> products;
	private TextView priceDescView;
	private ImageView hotIcon;
	private ViewGroup container;
	/**
	 * Reused list of SKU ids for the billing query. showProducts clears it and adds at most the
	 * first product's id.
	 */
	private List<String> productIds;
	private WalletDialog walletDialog;
	private String fromTag;
	private final String chatId;
	/**
	 * Set by PayCallback to kp_paytm or kp_gppay when the user picks a payment channel.
	 */
	private String payChannel;

	public RechargeDialog(FragmentActivity context, LoginHelper.LoginCallback callback, String chatId, String fromTag) {
		super(context, R.style.DialogStyle);
		this.productIds = new ArrayList();
		// Connects first so the billing client has time to become ready before showProducts
		// queries SKU details. onDetachedFromWindow disconnects it.
		BillingManager.getInstance().connect();
		this.setupWindow();
		this.contextRef = new WeakReference(context);
		this.payCallback = callback;
		this.chatId = chatId;
		this.fromTag = fromTag;
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
		this.setContentView(R.layout.meet_dialog_recharge);
		this.bindViews();
		// The request is asynchronous; until it returns, the views show only their layout
		// defaults.
		this.requestProducts();
	}

	private void showProducts() {
		// A null or empty list closes the dialog because there is nothing to offer.
		if (this.products != null && !this.products.isEmpty()) {
			ChargeProduct product = this.products.get(0);
			this.productIds.clear();
			if (product != null) {
				this.priceView.setText(product.getFormattedPrice());
				this.productIds.add(product.productId);
				this.coinCountView.setText(String.valueOf(product.coinCount));
				// A discount takes priority over the best-seller flag. For example,
				// discountPercent 30 shows the discount icon and the text "30%\noff". With no
				// discount and bestSeller 1, the best-seller icon is shown instead.
				if(product.discountPercent > 0){
					hotIcon.setVisibility(View.VISIBLE);
					hotIcon.setImageResource(R.drawable.meet_vip_discount_icon);
					discountView.setVisibility(View.VISIBLE);
					discountView.setText(product.discountPercent + "%\noff");
				} else {
					if (product.bestSeller == 1) {
						hotIcon.setVisibility(View.VISIBLE);
						hotIcon.setImageResource(R.drawable.meet_vip_best_icon);
					} else {
						discountView.setVisibility(View.GONE);
						hotIcon.setVisibility(View.GONE);
					}
				}
			}

			// The query still runs when the first product is null, with productIds then empty. The
			// listener applies the results only while the dialog is showing.
			BillingManager.getInstance().querySkuDetails("inapp", this.productIds, new ProductDetailsListener(this));
		} else {
			this.dismiss();
		}

	}

	/**
	 * A null product reports -1 to the caller without dismissing the dialog. A lost activity is
	 * only logged, and no callback is made.
	 */
	private void startPay(ChargeProduct product) {
		if (product == null) {
			if (payCallback != null) {
				payCallback.onFailed(-1);
			}
			return;
		}
		FragmentActivity activity = getContextActivity();
		if (activity == null) {
			AppLogger.log("kp_RechargeDialog", "start pay failed, because the context activity is finished!");
			return;
		}

		// The internal PayCallback is passed, not payCallback, so results go through this dialog,
		// which can then dismiss itself.
		LoginHelper.startPurchase(activity, product, chatId, fromTag, new PayCallback(this));
	}

	private FragmentActivity getContextActivity() {
		FragmentActivity activity;
		if (this.contextRef != null) {
			activity = this.contextRef.get();
		} else {
			activity = null;
		}

		return activity;
	}

	private void bindViews() {
		this.container = (ViewGroup)this.findViewById(R.id.coin1);
		this.container.setOnClickListener(this);
		this.priceDescView = (TextView)this.findViewById(R.id.price_desc);
		String tip = MeetPlanetApp.getInstance().getString(R.string.video_recharge_tip, 2);
		this.priceDescView.setText(tip);
		this.coinCountView = (TextView)this.findViewById(R.id.coin1_coin_number);
		this.priceView = (TextView)this.findViewById(R.id.coin1_price);
		this.priceView.setOnClickListener(this);
		discountView = this.findViewById(R.id.discount_tv);
		hotIcon = this.findViewById(R.id.hot_icon);
		this.findViewById(R.id.close_icon).setOnClickListener(this);
		this.findViewById(R.id.tv_more_prodt).setOnClickListener(this);
	}

	private void setupWindow() {
		Window window = this.getWindow();
		if (window == null) {
			return;
		}
		window.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = window.getAttributes();
		// 80% of the screen width, e.g. a 1080 px screen gives a 864 px dialog.
		lp.width = (int)(ScreenUtils.getScreenWidth() * 0.8f);
		lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
		lp.dimAmount = 0.7f;
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.gravity = Gravity.CENTER;
		lp.format = PixelFormat.RGBA_8888;
		window.setAttributes(lp);
	}

	/**
	 * Subscribes on the IO scheduler and delivers on the main thread, so ProductListCallback can
	 * update views directly.
	 */
	private void requestProducts() {
		UserApi uApi = RetrofitClient.create(UserApi.class);
		uApi.getCurrencyByScene("WRECHARGE", PrefsStore.getCurrency())
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new ProductListCallback(this));
	}

	/**
	 * Matches each product to the SKU with the same id and copies Play's price, currency code and
	 * micros into it; products with no match keep their server values. Only the first product's
	 * price label is refreshed. A null or empty SKU list changes nothing, while an empty product
	 * list dismisses the dialog.
	 */
	public void updateProductDetails(List<SkuDetails> skuDetailsList) {
		if (this.products != null && !products.isEmpty()) {
			if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
				for (ChargeProduct product : this.products) {
					for (SkuDetails details : skuDetailsList) {
						if (TextUtils.equals(product.productId, details.getSku())) {
							product.price = details.getPrice();
							product.priceCurrencyCode = details.getPriceCurrencyCode();
							product.priceAmountMicros = details.getPriceAmountMicros();
							// Stops at the first SKU that matches this product.
							break;
						}
					}
				}
				ChargeProduct first = products.get(0);
				this.priceView.setText(first.getFormattedPrice());
			}

		} else {
			this.dismiss();
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cleared after super.dismiss, so a later startPay or 'more' click finds no activity.
		this.contextRef = null;
	}

	@Override
	public void onClick(View view) {
		// Close reports -1 to payCallback when there is one, then dismisses. The product tile
		// starts payment and returns without dismissing, or reports -1 when there are no products.
		// 'More' opens WalletDialog and dismisses, but returns early if the activity is gone or
		// finishing. Any other id returns without doing anything.
		int id = view.getId();
		if(id != R.id.close_icon){
			if(id == R.id.coin1){
				// Puts the red border on the tile before the purchase flow starts.
				container.setBackground(MeetPlanetApp.getInstance().getResources().getDrawable(R.drawable.meet_vip_red_border));
				if (this.products != null && this.products.size() >= 1) {
					ChargeProduct cProduct = this.products.get(0);
					startPay(cProduct);
					return;
				}
				if (this.payCallback != null) {
					payCallback.onFailed(-1);
				}
				return;
			}
			if(id != R.id.tv_more_prodt) {
				return;
			}
			FragmentActivity activity = this.getContextActivity();
			if (activity == null) {
				return;
			}

			if (activity.isFinishing()) {
				return;
			}

			this.walletDialog = WalletDialog.newInstance(this.chatId, this.fromTag, this.payCallback);
			this.walletDialog.show(activity.getSupportFragmentManager(), "wallet_dialog");
		}else{
			if(this.payCallback == null){
				this.dismiss();
				return;
			}
			payCallback.onFailed(-1);
		}
		this.dismiss();
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Pairs with the connect call in the constructor.
		BillingManager.getInstance().disconnect();
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * Static, with a weak reference, so a late billing response does not keep the dialog
	 * reachable.
	 */
	private static class ProductDetailsListener implements SkuDetailsResponseListener {
		private WeakReference<RechargeDialog> dialogRef;

		public ProductDetailsListener(RechargeDialog dialog) {
			this.dialogRef = new WeakReference(dialog);
		}

		private RechargeDialog getDialog() {
			RechargeDialog dialog;
			if (this.dialogRef != null) {
				dialog = this.dialogRef.get();
			} else {
				dialog = null;
			}

			return dialog;
		}

		@Override
		public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
			// Response code 0 is the billing OK code. Any other code leaves the server prices in
			// place.
			if (billingResult.getResponseCode() == 0) {
				RechargeDialog dialog = this.getDialog();
				if (dialog == null) {
					return;
				}

				// A hidden dialog is skipped, since updateProductDetails could otherwise call
				// dismiss on it again.
				if (dialog.isShowing()) {
					dialog.updateProductDetails(skuDetailsList);
				}
			}

		}
	}

	private static class PayCallback implements LoginHelper.LoginCallback {
		private WeakReference<RechargeDialog> dialogRef;

		PayCallback(RechargeDialog dialog) {
			this.dialogRef = new WeakReference(dialog);
		}

		private RechargeDialog getDialog() {
			RechargeDialog dialog;
			if (this.dialogRef != null) {
				dialog = this.dialogRef.get();
			} else {
				dialog = null;
			}

			return dialog;
		}

		@Override
		public void onPaytmSelected() {
			RechargeDialog dialog = this.getDialog();
			if (dialog == null) {
				return;
			}

			if (dialog.payCallback != null) {
				dialog.payCallback.onPaytmSelected();
			}
			dialog.payChannel = "kp_paytm";
		}

		@Override
		public void onPayCancelled() {
			// Cancel and dismiss are only logged; the caller's payCallback is not told.
			LoginTracker.trackPayCancel(this);
		}

		@Override
		public void onGooglePaySelected() {
			RechargeDialog dialog = this.getDialog();
			if (dialog == null) {
				return;
			}

			if (dialog.payCallback != null) {
				dialog.payCallback.onGooglePaySelected();
			}

			dialog.payChannel = "kp_gppay";
		}

		@Override
		public void onPayDismissed() {
			LoginTracker.trackPayDismiss(this);
		}

		@Override
		public void onFailed(int errorCode) {
			RechargeDialog dialog = this.getDialog();
			if (dialog == null) {
				return;
			}

			// Dismiss happens only when a caller callback exists, so without one the dialog stays
			// open after a failure. Success follows the same rule.
			if (dialog.payCallback != null) {
				dialog.payCallback.onFailed(errorCode);
				dialog.dismiss();
			}

		}

		@Override
		public void onSuccess() {
			RechargeDialog dialog = this.getDialog();
			if (dialog == null) {
				return;
			}

			if (dialog.payCallback != null) {
				dialog.payCallback.onSuccess();
				dialog.dismiss();
			}

		}
	}

	private static class ProductListCallback extends NoOpObserver<ApiResponse<List<ChargeProduct>>> {
		private WeakReference<RechargeDialog> dialogRef;

		ProductListCallback(RechargeDialog dialog) {
			this.dialogRef = new WeakReference(dialog);
		}

		private RechargeDialog getDialog() {
			RechargeDialog dialog;
			if (this.dialogRef != null) {
				dialog = this.dialogRef.get();
			} else {
				dialog = null;
			}

			return dialog;
		}

		@Override
		public void onSuccess(ApiResponse<List<ChargeProduct>> rsp) {
			super.onSuccess(rsp);
			RechargeDialog dialog = this.getDialog();
			if (dialog == null) {
				return;
			}

			// Any failed or empty-bodied response closes the dialog. An empty list passes here but
			// is then closed by showProducts.
			if (rsp != null && rsp.isSuccess() && rsp.data != null) {
				dialog.products = rsp.data;
				dialog.showProducts();
			} else {
				dialog.dismiss();
			}

		}

		@Override
		public void onError(Throwable e) {
			// Errors close the dialog without telling payCallback.
			super.onError(e);
			RechargeDialog dialog = this.getDialog();
			if (dialog == null) {
				return;
			}

			dialog.dismiss();
		}
	}
}
