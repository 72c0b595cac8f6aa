/*
 * Shows a VIP subscription purchase screen with three plan cards, a looping feature banner and an
 * expiry tip, and starts a purchase for the chosen card. onCreate connects billing, registers on
 * EventBus and reads launch arguments into the fields that buildStatParams turns into tracking
 * parameters. onCreateView wires the views, selects the middle card and starts two requests: the
 * server product list and the current subscription info. Products are bound to cards by
 * cardPosition, then the store SKU details are queried and merged into the same products by
 * productId, and the cards are bound again. onDestroy undoes onCreate's billing connection and
 * EventBus registration, so the two must stay paired.
 */
package com.kk.planet.ui.my;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.kk.planet.MeetPlanetApp;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.config.ConfigManager;
import com.bumptech.glide.Glide;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.service.PayService;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.model.VipInfo;
import com.kk.planet.payment.popup.PayAnalytics;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.BaseActivity;
import com.kk.planet.ui.BaseDialogFragment;
import com.kk.planet.ui.SubVipDialog;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.dialog.TDialog;
import com.kk.planet.ui.dialog.ViewHolder;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.ui.widget.banner.Banner;
import com.kk.planet.ui.widget.banner.BannerAdapter;
import com.kk.planet.utils.AppLogger;
import com.kk.planet.utils.DateUtils;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = VipFragment.class.getSimpleName();

    private TextView topTip;
    private ImageView backIcon;
    private View sendButton;
    private View cardOne;
    private View cardTwo;
    private View cardThree;
    /**
     * Card most recently picked by selectPlan. onClick reads the ChargeProduct that bindCard
     * stored as this card's tag.
     */
    private View selectedView;

    private Banner banner;

    /**
     * Kept so cancelRequests can cancel the product request in onDestroy.
     */
    private Call<ApiResponse<List<ChargeProduct>>> productsCall;
    private Call<ApiResponse<BalanceResult>> vipInfoCall;
    /**
     * Replaced as a whole on each successful product load, and updated in place by
     * onSkuDetailsLoaded. productIds is rebuilt alongside it in the same order and is the id list
     * sent to the store query.
     */
    private List<ChargeProduct> products = new ArrayList<>();
    private List<String> productIds = new ArrayList<>();

    /**
     * Null until loadVipInfo succeeds, and it keeps its old value on failure. Whether it is
     * non-null at tap time becomes isVipOrder in startPurchase.
     */
    private VipInfo vipInfo;

    /**
     * Defaults to "other" and is replaced only by a non-empty from_page argument.
     */
    private String fromPage = "other";
    private String preFrom;
    private String vctType;
    private String attachBabyId;
    /**
     * Set to "VIP_SUB" by loadProducts before the request. It later picks the store query type and
     * is copied onto the product before payment.
     */
    private String productType;

    /**
     * Builds one BannerItemView per banner page and fills it from its BannerItem.
     */
    private BannerAdapter<BannerItem, BannerItemView> bannerAdapter = new BannerAdapter<BannerItem, BannerItemView>() {
        @Override
        public BannerItemView createView(Context context) {
            return new BannerItemView(context);
        }

        @Override
        public void bindView(Context context, BannerItem item, BannerItemView view) {
            view.bind(item);
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with disconnect in onDestroy.
        BillingManager.getInstance().connect();
        // Required for onEvent to receive posts; unregistered in onDestroy.
        EventBus.getDefault().register(this);

        Bundle args = getArguments();
        if (args != null) {
            String fromPage = args.getString("from_page");
            this.attachBabyId = args.getString("attach_babyid");
            this.preFrom = args.getString("p_f_p");
            this.vctType = args.getString("c_t");
            if (!TextUtils.isEmpty(fromPage)) {
                this.fromPage = fromPage;
            }
        }
        // Runs once per fragment creation, not per view creation. Passing null leaves kp_prod_id
        // out of the parameters.
        PageTrackerKt.trackShowWithParams("vip_kp", buildStatParams(null));
    }

    /**
     * Adds each key only when its value is non-empty. For example, fromPage "other", the other
     * fields null and productId "p1" give {kp_k_from=other, kp_prod_id=p1}. A new mutable map is
     * returned each time, so callers such as onPayClick can add their own keys.
     */
    private Map<String, String> buildStatParams(String productId) {
        Map<String, String> params = new HashMap<>();
        if (hasText(this.fromPage)) {
            params.put("kp_k_from", this.fromPage);
        }

        if (hasText(this.preFrom)) {
            params.put("kp_pre_from", this.preFrom);
        }

        if (hasText(this.vctType)) {
            params.put("kp_k_vct_type", this.vctType);
        }

        if (hasText(this.attachBabyId)) {
            params.put("kp_baby_id", this.attachBabyId);
        }

        if (hasText(productId)) {
            params.put("kp_prod_id", productId);
        }

        return params;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        BaseActivity.setLightStatusBar(activity, true);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.meet_vip_fragment, container, false);

        topTip = root.findViewById(R.id.top_tip);
        backIcon = root.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        sendButton = root.findViewById(R.id.send_btn_tv);
        sendButton.setOnClickListener(this);

        banner = root.findViewById(R.id.vip_banner);
        setupBanner();

        cardOne = root.findViewById(R.id.card_ll_1);
        cardTwo = root.findViewById(R.id.card_ll_2);
        cardThree = root.findViewById(R.id.card_ll_3);

        ConfigManager.getInstance();
        cardOne.setOnClickListener(v -> selectPlan(1));
        cardTwo.setOnClickListener(v -> selectPlan(2));
        cardThree.setOnClickListener(v -> selectPlan(3));

        // Preselects the middle card before any product arrives, so selectedView is cardTwo from
        // the first frame.
        selectPlan(2);

        // Both requests start each time the view is created, not only once per fragment.
        loadProducts();
        loadVipInfo();

        // When opened from "kp_m_im", the banner starts on its third page (index 2).
        if ("kp_m_im".equals(fromPage)) {
            banner.setCurrentItem(2);
        }

        // The observer is tied to the view lifecycle. An expire time of -1 hides the tip.
        // Otherwise the tip shows the formatted date only while UserSession reports an active VIP;
        // in any other case its visibility is left unchanged.
        UserInfoManager.obtain().getUserInfoLiveData().observe(getViewLifecycleOwner(), balanceResult -> {
            if (isInvalid()) {
                return;
            }
            if (balanceResult.getExpireTime() == -1) {
                topTip.setVisibility(View.GONE);
            } else if (UserSession.isVipActive()) {
                topTip.setVisibility(View.VISIBLE);
                String date = DateUtils.formatDate(balanceResult.getExpireTime(), "yyyy.MM.dd");
                AppLogger.debug("Vip", "new vip date is " + date);
                topTip.setText(getResources().getString(R.string.meet_vip_remaining_day_count_desc, date));
            }
        });
        // Starts the fetch that feeds the LiveData observed above.
        UserInfoManager.obtain().fetchUserInfoDefault();

        return root;
    }

    // Holds the fragment weakly so a late billing response does not keep it alive.
    private static class BillingCallback implements SkuDetailsResponseListener {

        /**
         * Checked on every response, because the fragment may have been collected or detached by
         * then.
         */
        private WeakReference<VipFragment> fragmentRef;

        public BillingCallback(VipFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetails) {
            // The response is dropped if the fragment is gone or no longer added.
            if (fragmentRef.get() == null || !fragmentRef.get().isAdded()) {
                return;
            }

            VipFragment fragment = fragmentRef.get();
            fragment.onSkuDetailsLoaded(skuDetails);
        }
    }

    /**
     * Reloads subscription info only when the posted Integer equals 4; other codes are ignored. It
     * is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer code) {
        if (code == 4) {
            loadVipInfo();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the tip from UserSession's stored expiry on every resume, separately from the
        // LiveData observer. When VIP is not active, the tip is left as it is.
        if (UserSession.isVipActive()) {
            long vipExpireTime = UserSession.getVipTime();
            topTip.setVisibility(View.VISIBLE);
            String date = DateUtils.formatDate(vipExpireTime, "yyyy.MM.dd");
            topTip.setText(getResources().getString(R.string.meet_vip_remaining_day_count_desc, date));
        }
    }

    /**
     * The image is added first and center-cropped to fill the frame, so the title, added second,
     * draws on top of it.
     */
    public static class BannerItemView extends FrameLayout {
        ImageView imageView;
        TextView titleView;

        public BannerItemView(@NonNull Context context) {
            super(context);
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            // With no unit given, setTextSize uses scaled pixels.
            titleView.setTextSize(25);
            titleView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            titleView.setTextColor(MeetPlanetApp.getApp().getResources().getColor(R.color.common_white));
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            addView(titleView, params);
        }

        /**
         * A positive topMargin pins the title to the top, horizontally centered at that margin;
         * otherwise the title is centered both ways. The cast to FrameLayout.LayoutParams holds
         * because FrameLayout converts the plain ViewGroup.LayoutParams passed to addView into its
         * own type.
         */
        public void bind(BannerItem item) {
            Glide.with(MeetPlanetApp.getApp()).load(item.iconRes).into(imageView);
            titleView.setText(item.title);
            LayoutParams param = (LayoutParams) titleView.getLayoutParams();
            int gravity = Gravity.CENTER;
            if (item.topMargin > 0) {
                param.topMargin = item.topMargin;
                gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            }
            param.gravity = gravity;
            titleView.setLayoutParams(param);
        }
    }

    public static class BannerItem {
        private Integer iconRes;
        private String title;
        private int topMargin;

        public BannerItem(Integer iconRes, String title, int topMargin) {
            this.iconRes = iconRes;
            this.title = title;
            this.topMargin = topMargin;
        }
    }

    private void setupBanner() {
        banner.setAdapter(bannerAdapter);
        List<BannerItem> dataNormal = new ArrayList<>();
        // 30dp is converted to pixels for this screen. All four items share it, so every title is
        // top-aligned.
        int topMargin = ScreenUtils.dpToPx(MeetPlanetApp.getApp(), 30);
        dataNormal.add(new BannerItem(R.drawable.meet_vip_banner_match, getString(R.string.meet_vip_match_tip), topMargin));
        dataNormal.add(new BannerItem(R.drawable.meet_vip_banner_message, getString(R.string.meet_vip_message_tip), topMargin));
        dataNormal.add(new BannerItem(R.drawable.meet_vip_banner_popular, getString(R.string.meet_vip_popular_tip), topMargin));
        dataNormal.add(new BannerItem(R.drawable.meet_vip_banner_vip_logo, getString(R.string.meet_vip_logo_tip), topMargin));
        banner.setData(dataNormal);
        // Pages wrap around and rotation starts at once.
        banner.setLoop(true);
        banner.start();
    }

    /**
     * Maps each product to a card by cardPosition 1 to 3, skipping null products and any other
     * position. If two products share a position, the later one in the list wins.
     */
    private void refreshCards() {
        if (products == null) return;
        for (ChargeProduct product : products) {
            if (product == null) {
                continue;
            }

            View target;
            if (product.cardPosition == 1) {
                target = cardOne;
            } else if (product.cardPosition == 2) {
                target = cardTwo;
            } else if (product.cardPosition == 3) {
                target = cardThree;
            } else {
                continue;
            }

            bindCard(target, product);
        }

        refreshView();
    }

    private void refreshView() {
    }

    private void bindCard(@Nullable View cardView, @Nullable ChargeProduct chargeProduct) {
        if (isActivityGone()) {
            return;
        }
        if (cardView == null || chargeProduct == null) {
            return;
        }
        // This tag is the only link from a card to its product, and onClick relies on it.
        cardView.setTag(chargeProduct);

        TextView day = cardView.findViewById(R.id.day_num);
        TextView money = cardView.findViewById(R.id.money);
        TextView price = cardView.findViewById(R.id.price);
        TextView saveMoney = cardView.findViewById(R.id.save_money);
        View saveView = cardView.findViewById(R.id.saved_layout);

        day.setText(chargeProduct.dayText);
        String moneyText;
        // The currency amount line appears only when the config flag is on; the price line is
        // always set.
        if (ConfigManager.getInstance().showCurrencyPrice) {
            money.setVisibility(View.VISIBLE);
            moneyText = chargeProduct.getMoneyText();
            money.setText(moneyText);
        } else {
            money.setVisibility(View.GONE);
        }
        price.setText(chargeProduct.getPriceText());
        // INVISIBLE keeps the badge's space so card layouts stay aligned. For example, savePercent
        // 20 is formatted as "20%" into the save text.
        if (chargeProduct.savePercent <= 0) {
            saveView.setVisibility(View.INVISIBLE);
        } else {
            saveView.setVisibility(View.VISIBLE);
            saveMoney.setText(MeetPlanetApp.getApp().getString(R.string.meet_vip_card_save_desc, String.valueOf(chargeProduct.savePercent) + "%"));
        }

        ImageView hot = cardView.findViewById(R.id.hot);
        // The hot badge shows only for the exact value 1.
        if (chargeProduct.hot == 1) {
            hot.setVisibility(View.VISIBLE);
        } else {
            hot.setVisibility(View.GONE);
        }
    }

    /**
     * Marks exactly one card as selected for index 1 to 3. Any other index deselects all three,
     * and selectedView keeps its previous card because updateSelectedCard only ever assigns.
     */
    private void selectPlan(int index) {
        cardOne.setSelected(index == 1);
        cardTwo.setSelected(index == 2);
        cardThree.setSelected(index == 3);
        updateSelectedCard(cardOne, index == 1);
        updateSelectedCard(cardTwo, index == 2);
        updateSelectedCard(cardThree, index == 3);
        refreshView();
    }

    private void updateSelectedCard(View card, boolean selected) {
        if (selected) {
            selectedView = card;
        }
    }

    /**
     * Sent at the start of each purchase attempt, with the product id added to the screen's
     * parameters.
     */
    private void reportExposure(String productId) {
        PayAnalytics.trackEvent("vip_kp", buildStatParams(productId));
    }

    private void loadProducts() {
        // Both callbacks dismiss the loading view unless the activity is already gone.
        showLoading();
        productType = "VIP_SUB";
        productsCall = RetrofitClient.create(UserApi.class).getCurrencyList(productType, PrefsStore.getCurrency());
        enqueue(productsCall, new ResponseCallback<List<ChargeProduct>>() {

            @Override
            public void onError(Throwable t) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoading();
            }

            @Override
            public void onSuccess(List<ChargeProduct> list) {
                if (isActivityGone()) {
                    return;
                }
                dismissLoading();
                // A null list keeps the previous products and skips the store query.
                if (list != null) {
                    products.clear();
                    products.addAll(list);
                    productIds.clear();
                    for (ChargeProduct product : products) {
                        productIds.add(product.productId);
                    }

                    // Cards are bound once with server data now and bound again in
                    // onSkuDetailsLoaded once the store details arrive.
                    refreshCards();

                    // "VIP_SUB" is queried as store type "subs"; any other type would be queried
                    // as "inapp".
                    String type = productType.equals("VIP_SUB") ? "subs" : "inapp";
                    BillingManager.getInstance().querySkuDetails(type, productIds, new BillingCallback(VipFragment.this));
                }
            }
        });
    }

    /**
     * For each product, the first SKU with the same id overwrites its price, currency code and
     * micros. Products without a match keep their server values. A null or empty list leaves the
     * cards as already bound.
     */
    public void onSkuDetailsLoaded(List<SkuDetails> skuDetails) {
        if (isActivityGone()) {
            return;
        }
        if (skuDetails == null || skuDetails.isEmpty()) {
            return;
        }

        for (ChargeProduct chargeProduct : products) {
            for (SkuDetails skuDetail : skuDetails) {
                if (TextUtils.equals(chargeProduct.productId, skuDetail.getSku())) {
                    chargeProduct.price = skuDetail.getPrice();
                    chargeProduct.currencyCode = skuDetail.getPriceCurrencyCode();
                    chargeProduct.priceMicros = skuDetail.getPriceAmountMicros();
                    break;
                }
            }
        }

        refreshCards();
    }

    private void loadVipInfo() {
        RetrofitClient.create(PayService.class).getGoogleSubscription().enqueue(new Callback<ApiResponse<VipInfo>>() {
            @Override
            public void onResponse(Call<ApiResponse<VipInfo>> call, Response<ApiResponse<VipInfo>> response) {
                // A non-2xx response or an empty body is sent to onFailure with a fixed message,
                // so every failure ends in a single log line and vipInfo stays unchanged.
                if (response.isSuccessful() && response.body() != null) {
                    vipInfo = response.body().data;
                    refreshView();
                } else {
                    onFailure(call, new Throwable("req server failed"));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<VipInfo>> call, Throwable t) {
                AppLogger.error(TAG, t.getMessage());
            }
        });
    }

    private boolean hasText(String text) {
        return !TextUtils.isEmpty(text);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Back runs through leave: an active VIP goes straight to playDefaultAnimation, anyone
        // else sees the exit dialog first.
        if (v == backIcon) {
            leave();
        } else if (v == sendButton) {
            // The tag stays null until bindCard runs on the selected card, for example before
            // products load or when no product has that cardPosition. A tap then does nothing.
            ChargeProduct chargeProduct = (ChargeProduct) selectedView.getTag();
            if (chargeProduct == null) {
                return;
            }
            // isVipOrder reflects only whether subscription info had loaded by the time of the
            // tap.
            startPurchase(chargeProduct, vipInfo != null);
        }
    }

    private void leave() {
        if (UserSession.isVipActive()) {
            playDefaultAnimation();
        } else {
            showExitDialog();
        }
    }

    /**
     * Opens a centered dialog at 0.8 width ratio with 0.6 dimming. Both buttons are tracked under
     * "d_vip_exit" with a kp_btn value and both dismiss it, but only OK goes on to
     * playDefaultAnimation.
     */
    private void showExitDialog() {
        TDialog.TDialogBuilder builder = new TDialog.TDialogBuilder(activity);
        builder.setLayoutRes(R.layout.meet_dialog_vip_exit);
        builder.setWidthRatio(0.8f);
        builder.setGravity(Gravity.CENTER);
        builder.setDimAmount(0.6f);
        builder.setCancelable(true);
        builder.setOnDismissListener(dialogInterface -> {
        });
        builder.setOnBindListener(new TDialog.OnBindListener() {
            @Override
            public void bind(ViewHolder viewHolder) {

            }
        });
        builder.setClickIds(R.id.btn_cancel, R.id.btn_ok);
        builder.setOnViewClickListener(new TDialog.OnViewClickListener() {
            @Override
            public void onViewClick(ViewHolder viewHolder, View view, TDialog tDialog) {
                HashMap<String, String> params = new HashMap<>();
                switch (view.getId()) {
                    case R.id.btn_cancel:
                        params.put("kp_btn", "kp_btn_cancel");
                        PageTrackerKt.trackClick("d_vip_exit", params);
                        break;
                    case R.id.btn_ok:
                        params.put("kp_btn", "kp_btn_ok");
                        PageTrackerKt.trackClick("d_vip_exit", params);
                        playDefaultAnimation();
                        break;
                }
                tDialog.dismiss();
            }
        });

        Dialog dlg = builder.build();
        dlg.setCancelable(false);

        dlg.show();
        PageTrackerKt.trackShow("d_vip_exit");
    }

    @Override
    public void hideLoading() {
        leave();
    }

    /**
     * Each call is cancelled only if still live, then cleared so a second call does nothing.
     */
    private void cancelRequests() {
        if (productsCall != null && !productsCall.isCanceled()) {
            productsCall.cancel();
            productsCall = null;
        }

        if (vipInfoCall != null && !vipInfoCall.isCanceled()) {
            vipInfoCall.cancel();
            vipInfoCall = null;
        }
    }

    /**
     * Subscription products go through the LoginHelper.pay overload that also receives vipInfo;
     * other products go through the overload without it.
     */
    private void startPurchase(ChargeProduct chargeProduct, boolean isVipOrder) {
        if (isActivityGone()) {
            return;
        }
        if (chargeProduct == null) return;
        reportExposure(chargeProduct.productId);

        final ChargeProduct product = chargeProduct;
        // The current productType is written onto the product before it is handed to LoginHelper.
        chargeProduct.productType = productType;
        LoginHelper.PayCallback payCallback = new LoginHelper.PayCallback() {

            // Holds the last payment method reported by the selection callbacks. It stays null if
            // onPayClick fires before either one, and is then tracked as a null kp_paytype.
            private String payType;

            @Override
            public void onGooglePaySelected() {
                super.onGooglePaySelected();
                payType = "kp_gppay";
            }

            @Override
            public void onPaytmSelected() {
                super.onPaytmSelected();
                payType = "kp_paytm";
            }

            @Override
            public void onPayClick() {
                Map<String, String> params = buildStatParams(product.productId);
                params.put("kp_paytype", payType);
                PayAnalytics.trackButtonClick("vip_kp", params);
            }

            @Override
            public void onSuccess() {
                // Success is ignored once the host activity is finishing or missing, so no
                // tracking or dialog runs.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                PayAnalytics.trackPaySuccess("vip_kp", buildStatParams(product.productId));

                // The subscription dialog needs all three: a subscription product, subscription
                // info present when the purchase started, and Google Pay as the last selected
                // method.
                if (product.isSubscription() && isVipOrder && TextUtils.equals("kp_gppay", payType)) {
                    SubVipDialog dlg = new SubVipDialog(activity, dialog -> dialog.dismiss());
                    dlg.show();
                }

                LoginPlanetActivity.canLaunch(activity);
            }
        };

        if (chargeProduct.isSubscription()) {
            LoginHelper.pay(activity, chargeProduct, vipInfo, fromPage, attachBabyId, payCallback);
        } else {
            LoginHelper.pay(activity, chargeProduct, fromPage, attachBabyId, payCallback, true);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests, unregisters from EventBus and disconnects billing, undoing
        // what onCreate and onCreateView started.
        super.onDestroy();
        cancelRequests();
        EventBus.getDefault().unregister(this);

        BillingManager.getInstance().disconnect();
    }

}
