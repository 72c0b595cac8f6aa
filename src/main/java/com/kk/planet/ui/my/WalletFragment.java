/*
 * Shows a coin wallet: a balance header, an optional free-card offer and a two-column grid of coin
 * products. onCreateView builds the list and starts loadProducts, which fetches products, rebuilds
 * items through rebuildItems, then queries store prices that onSkuDetailsLoaded copies onto the
 * products. The items list is shared by WalletAdapter and the view holders, which bind by position
 * and start purchases through LoginHelper.startPay. Those callbacks track analytics, then close
 * the page or remove the offer on success. Billing and EventBus are connected in onCreate and
 * released in onDestroy.
 */
package com.kk.planet.ui.my;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.ResponseCallback;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.BalanceResult;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.payment.popup.PayAnalytics;
import com.kk.planet.payment.popup.PayPopupHelper;
import com.kk.planet.payment.popup.dialog.RepurchaseRepository;
import com.kk.planet.prefs.PrefsStore;
import com.kk.planet.ui.BaseDialogFragment;
import com.kk.planet.ui.UserInfoManager;
import com.kk.planet.ui.charge.ChargeManager;
import com.kk.planet.ui.login.LoginPlanetActivity;
import com.kk.planet.utils.ScreenUtils;
import com.kkplanet.chat.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WalletFragment extends BaseDialogFragment implements View.OnClickListener {

    private ImageView backIcon;
    WalletAdapter adapter;
    /**
     * The adapter counts this list and every holder reads it by position; rebuildItems swaps in a
     * new list rather than editing this one.
     */
    List<ItemModel> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView ;
    private View rootView;
    /**
     * Latest balance from UserInfoManager's LiveData; while null, the header keeps its previous
     * text.
     */
    private BalanceResult balance;
    /**
     * Read from PrefsStore in onCreateView and passed to PayPopupHelper.tryShowPopup; set to -1
     * once a popup has been shown.
     */
    private long pageStartTime;
    private List<ChargeProduct> products = new ArrayList<>();
    /**
     * Ids sent in the store price query: every product id, plus the offer's id when an offer
     * exists.
     */
    private List<String> productIds = new ArrayList<>();
    /**
     * Offer product from RepurchaseRepository, or null when no offer should show; reset on every
     * rebuildItems.
     */
    private ChargeProduct subscription = null;
    /**
     * These values are read from the fragment arguments in onCreate and feed buildParams;
     * actionCode stays -1 when its argument is absent.
     */
    private String fromSource;
    private String babyId;
    private String preFromSource;
    private int actionCode = -1;
    private String vctType;
    /**
     * Set after a paid purchase succeeds, so hideLoading stops trying the popup.
     */
    private boolean suppressRedirect = false;

    /**
     * Adds a key only when its value is non-empty; with only fromSource set and productId null,
     * the map holds just kp_k_from. Each call returns a new map, so callers can add kp_paytype
     * without affecting other calls.
     */
    private Map<String, String> buildParams(String productId) {
        Map<String, String> params = new HashMap<>();
        if (hasText(fromSource)) params.put("kp_k_from", fromSource);
        if (hasText(preFromSource)) params.put("kp_pre_from", preFromSource);
        if (hasText(babyId)) params.put("kp_baby_id", babyId);
        if (hasText(vctType)) params.put("kp_k_vct_type", vctType);
        if (hasText(productId)) params.put("kp_prod_id", productId);
        return params;
    }

    // Opened with action code 11: notify listeners with event 10
    private void openFromChat() {
        if (actionCode == 11) {
            EventBusHelper.post(10);
        }
    }

    private void setSuppressRedirect(boolean suppress) {
        this.suppressRedirect = suppress;
    }

    private boolean hasText(String s) {
        return !TextUtils.isEmpty(s);
    }

    private void reportWalletEvent(String productId) {
        PayAnalytics.trackEvent("wallet_kp", buildParams(productId));
    }

    /**
     * Orders the list as header, offer, then products. With a header, an offer and four products
     * the list holds six items: the offer at index 1 and the products at 2 to 5. The capacity of
     * size plus two covers the two optional leading items.
     */
    private void rebuildItems() {
        List<ItemModel> curItems = new ArrayList<>(products.size() + 2);
        // Cleared first, so an offer that is no longer eligible disappears on refresh.
        subscription = null;
        if (RepurchaseRepository.shouldShowRepurchase()) {
            subscription = RepurchaseRepository.getInstance().getProduct();
        }

        if (adapter.headerView != null) {
            curItems.add(new HeaderItem(adapter.headerView));
        }
        if (subscription != null) {
            curItems.add(new ProductItem(subscription));
        }
        curItems.addAll(products);
        // Replacing the list right before notifyDataSetChanged keeps the adapter's count and the
        // list in step.
        items = curItems;
        adapter.notifyDataSetChanged();

    }

    /**
     * Purchase callback for the offer card, holding the holder, list position and product it was
     * built for.
     */
    class FreeCardPaymentCallback implements LoginHelper.LoginCallback {
        final FreeCardViewHolder parentHolder;
        final int position;
        final ChargeProduct product;
        /**
         * Stays null until selectGpPay or selectPaytm runs, and is then sent as kp_paytype by
         * trackPayment.
         */
        String payType;

        FreeCardPaymentCallback(FreeCardViewHolder parentHolder, int position, ChargeProduct product) {
            this.parentHolder = parentHolder;
            this.position = position;
            this.product = product;
        }

        @Override
        public void selectGpPay() {
            payType = "kp_gppay";
        }

        @Override
        public void selectPaytm() {
            payType = "kp_paytm";
        }

        @Override
        public void startPaymentFlow() {
            LoginTracker.start(this);
        }

        @Override
        public void onFailed(int errorCode) {
        }

        @Override
        public void trackPayment() {
            Map<String, String> params = WalletFragment.this.buildParams(product.productId);
            params.put("kp_paytype", payType);
            PayAnalytics.trackButtonClick("wallet_kp", params);
        }

        @Override
        public void onSuccess() {
            // Resets the offer in the repository and removes its row at the stored position;
            // notifyItemRemoved updates only that row.
            RepurchaseRepository.getInstance().reset();
            WalletFragment.this.items.remove(position);
            WalletFragment.this.adapter.notifyItemRemoved(position);
            LoginPlanetActivity.canLaunch(WalletFragment.this.activity);
        }
    }

    /**
     * Header holder; bindItem ignores the position and shows balance.getBalance() once a balance
     * is loaded.
     */
    public class BalanceViewHolder extends WalletViewHolder {
        TextView money;

        BalanceViewHolder(View itemView) {
            super(itemView);
            money = itemView.findViewById(R.id.money);
        }

        @Override
        public void bindItem(int position) {
            // The header view comes from outside the adapter's inflation, so the money view may be
            // absent.
            if (money == null) {
                return;
            }
            if (balance != null) {
                money.setText(String.valueOf(balance.getBalance()));
            }
        }
    }

    /**
     * Marker item for the header row; the view argument is not kept, because the adapter holds the
     * header view itself.
     */
    private static class HeaderItem implements ItemModel {
        public HeaderItem(View headerView) {
        }

        @Override
        public int getItemType() {
            return ItemTypes.HEADER;
        }
    }

    /**
     * Wraps the offer product; its FREE_CARD type makes the adapter build a FreeCardViewHolder for
     * it.
     */
    private static class ProductItem implements ItemModel {
        private ChargeProduct product;

        public ProductItem(ChargeProduct product) {
            this.product = product;
        }

        @Override
        public int getItemType() {
            return ItemTypes.FREE_CARD;
        }

        public ChargeProduct getProduct() {
            return product;
        }
    }

    /**
     * Purchase callback for a regular card. payType is handled as in FreeCardPaymentCallback, but
     * success closes the page instead of removing a row.
     */
    class CardPaymentCallback implements LoginHelper.LoginCallback {
        final ProductViewHolder parentHolder;
        final ChargeProduct product;
        String payType;

        CardPaymentCallback(ProductViewHolder parentHolder, ChargeProduct product) {
            this.parentHolder = parentHolder;
            this.product = product;
        }

        @Override
        public void selectGpPay() {
            payType = "kp_gppay";
        }

        @Override
        public void selectPaytm() {
            payType = "kp_paytm";
        }

        @Override
        public void onSuccess() {
            // Records success with the same params as the click, then runs closeAfterPurchase. After
            // that, suppressRedirect makes later hideLoading calls skip the popup.
            PayAnalytics.trackPaySuccess("wallet_kp", WalletFragment.this.buildParams(product.productId));
            WalletFragment.this.closeAfterPurchase();
            WalletFragment.this.setSuppressRedirect(true);
        }

        @Override
        public void startPaymentFlow() {
            LoginTracker.start(this);
        }

        @Override
        public void trackPayment() {
            Map<String, String> params = WalletFragment.this.buildParams(product.productId);
            params.put("kp_paytype", payType);
            PayAnalytics.trackButtonClick("wallet_kp", params);
        }

        @Override
        public void onFailed(int errorCode) {
        }
    }

    public interface ItemModel {
        /**
         * Returns the view type of this item.
         */
        int getItemType();
    }

    private static abstract class WalletViewHolder extends RecyclerView.ViewHolder {

        WalletViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(int position);
    }

    /**
     * Holds the fragment weakly, so a pending price query does not keep it alive. A result that
     * arrives after the fragment is gone or detached is dropped.
     */
    private static class BillingListener implements SkuDetailsResponseListener {

        private WeakReference<WalletFragment> activityRef;

        public BillingListener(WalletFragment fragment) {
            this.activityRef = new WeakReference<>(fragment);
        }

        @Override
        public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> purchases) {
            if (activityRef.get() == null || !activityRef.get().isAdded()) {
                return;
            }
            activityRef.get().onSkuDetailsLoaded(purchases);
        }
    }

    /**
     * Runs on first display and on every pull to refresh. It refreshes the balance, then requests
     * the coin list for the stored currency. Both outcomes stop the spinner and show the empty
     * text only when the list holds no items at all.
     */
    private void loadProducts() {
        refreshBalance();
        UserApi api = RetrofitClient.create(UserApi.class);
        enqueue(api.getCurrencyList("COIN", PrefsStore.getCurrency()), new ResponseCallback<List<ChargeProduct>>() {

            @Override
            public void onError(Throwable e) {
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onSuccess(List<ChargeProduct> productList) {
                // A null list keeps the earlier products and items; the price query still runs
                // with the old ids.
                if (productList != null) {
                    products.clear();
                    products.addAll(productList);
                    productIds.clear();
                    for (ChargeProduct product : products) {
                        productIds.add(product.productId);
                    }
                    // Must run before the offer id is added, since rebuildItems sets subscription;
                    // three products and an offer give four ids, the offer's last.
                    rebuildItems();
                    if (subscription != null) {
                        productIds.add(subscription.productId);
                    }
                }
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                // Queries in-app prices; the answer arrives later in onSkuDetailsLoaded through
                // BillingListener.
                BillingManager.getInstance().querySkuDetails("inapp", productIds, new BillingListener(WalletFragment.this));
            }
        });
    }

    private void refreshBalance() {
        UserInfoManager.obtain().fetchUserInfoDefault();
    }

    /**
     * Copies price text, micros and currency onto each product whose productId equals a returned
     * SKU, moving to the next product at the first match. A SKU equal to the offer's id updates
     * the offer the same way, plus applySkuPrice. A null or empty result returns without
     * redrawing.
     */
    public void onSkuDetailsLoaded(List<SkuDetails> purchases) {
        if (purchases == null || purchases.isEmpty()) {
            return;
        }
        for (ChargeProduct product : products) {
            for (SkuDetails purchase : purchases) {
                if (TextUtils.equals(product.productId, purchase.getSku())) {
                    product.skuPrice = purchase.getPrice();
                    product.skuPriceMicros = purchase.getPriceAmountMicros();
                    product.skuCurrencyCode = purchase.getPriceCurrencyCode();
                    break;
                } else if (subscription != null && TextUtils.equals(subscription.productId, purchase.getSku())) {
                    subscription.applySkuPrice(purchase.getPriceCurrencyCode(), purchase.getPriceAmountMicros());
                    subscription.skuPrice = purchase.getPrice();
                    subscription.skuPriceMicros = purchase.getPriceAmountMicros();
                    subscription.skuCurrencyCode = purchase.getPriceCurrencyCode();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The constructor registers this holder's empty onClick on sendPay, but bindItem replaces it
     * with a listener that starts the purchase.
     */
    public class ProductViewHolder extends WalletViewHolder implements View.OnClickListener {

        View cardLayout;
        SimpleDraweeView icon;
        TextView coinNumber;
        TextView saveMoney;
        TextView sendPay;
        ImageView hotIcon;
        TextView discountText;

        public ProductViewHolder(View itemView) {
            super(itemView);
            cardLayout = itemView.findViewById(R.id.card_ll);
            icon = itemView.findViewById(R.id.sdv_good_icon);
            coinNumber = itemView.findViewById(R.id.coin_number);
            saveMoney = itemView.findViewById(R.id.save_money);
            sendPay = itemView.findViewById(R.id.send_pay);
            hotIcon = itemView.findViewById(R.id.hot_icon);
            discountText = itemView.findViewById(R.id.discount_tv);
            sendPay.setOnClickListener(this);
        }

        @Override
        public void bindItem(final int position) {
            // Only PRODUCT items are drawn here; the cast relies on product entries being
            // ChargeProduct objects that are also ItemModels.
            ItemModel itemModel = items.get(position);
            if (itemModel == null) {
                return;
            }
            if (itemModel.getItemType() == ItemTypes.PRODUCT) {
                final ChargeProduct product = (ChargeProduct) itemModel;
                icon.setImageURI(product.iconUrl);
                coinNumber.setText(String.valueOf(product.coinCount));
                // Shows the free-day text when freeDays is above zero; otherwise INVISIBLE keeps
                // the text's space in the card.
                if (product.freeDays > 0) {
                    saveMoney.setText(getString(R.string.meet_free_day, "" + product.freeDays));
                    saveMoney.setVisibility(View.VISIBLE);
                } else {
                    saveMoney.setVisibility(View.INVISIBLE);
                }
                // Badge priority: a discount wins, so discount 20 shows "20%\noff" with the
                // discount icon; next comes the best badge; otherwise no badge.
                if (product.discount > 0) {
                    hotIcon.setVisibility(View.VISIBLE);
                    discountText.setVisibility(View.VISIBLE);
                    discountText.setText(product.discount + "%\noff");
                    hotIcon.setImageResource(R.drawable.meet_vip_discount_icon);
                } else if (product.bestFlag == 1 && subscription == null) {
                    // "best" badge only when no free-card offer is shown
                    discountText.setVisibility(View.GONE);
                    hotIcon.setVisibility(View.VISIBLE);
                    hotIcon.setImageResource(R.drawable.meet_vip_best_icon);
                } else {
                    discountText.setVisibility(View.GONE);
                    hotIcon.setVisibility(View.GONE);
                }
                sendPay.setText(product.getPriceText());
                // Tracks the click with this product's id, redraws the list, then starts payment
                // with a new CardPaymentCallback; the price button and the whole card share this
                // listener.
                View.OnClickListener cardPayListener = v -> {
                    reportWalletEvent(product.productId);
                    adapter.notifyDataSetChanged();
                    LoginHelper.startPay(activity, product, null, null, new CardPaymentCallback(this, product));
                };
                sendPay.setOnClickListener(cardPayListener);
                cardLayout.setOnClickListener(cardPayListener);
            }                       
        }

        @Override
        public void onClick(View v) {
        }
    }
        
    /**
     * Holder for the offer card, always drawn selected with the fixed "GET 1 FREE" label.
     */
    public class FreeCardViewHolder extends WalletViewHolder {

        private View.OnClickListener clickListener;
        View cardLayout;
        SimpleDraweeView icon;
        TextView coinNumber;
        TextView saveMoney;
        TextView sendPay;
        TextView discountText;

        FreeCardViewHolder(View v) {
            super(v);
            cardLayout = v.findViewById(R.id.card_ll);
            saveMoney = v.findViewById(R.id.save_money);
            icon = v.findViewById(R.id.sdv_good_icon);
            coinNumber = v.findViewById(R.id.coin_number);
            sendPay = v.findViewById(R.id.send_pay);
            discountText = v.findViewById(R.id.discount_tv);
        }

        @Override
        public void bindItem(int position) {
            itemView.setSelected(true);
            discountText.setText("GET 1\nFREE");
            ItemModel itemModel = items.get(position);
            if (itemModel.getItemType() == ItemTypes.FREE_CARD) {
                final ChargeProduct product = ((ProductItem) itemModel).getProduct();
                if (product.freeDays > 0) {
                    saveMoney.setText(getString(R.string.meet_free_day, "" + product.freeDays));
                    saveMoney.setVisibility(View.VISIBLE);
                } else {
                    saveMoney.setVisibility(View.INVISIBLE);
                }
                // Half of the coins shown, doubled by the offer
                coinNumber.setText(String.valueOf(product.coinCount / 2).concat(" x2"));
                sendPay.setText(product.getPriceText());
                icon.setImageURI(product.iconUrl);
                // The listener is built only on this holder's first bind, so it keeps that bind's
                // product and position.
                if (clickListener == null) {
                    clickListener = v -> LoginHelper.startPay(activity, product, null, null,
                            new FreeCardPaymentCallback(this, position, product));
                }
                sendPay.setOnClickListener(clickListener);
                cardLayout.setOnClickListener(clickListener);
            }
        }
    }

    @Override
    public void hideLoading() {
        // When the popup is allowed and PayPopupHelper shows one, the page stays open and
        // pageStartTime becomes -1. Otherwise the base class hides the page and openFromChat may
        // post its event.
        if (!suppressRedirect && PayPopupHelper.tryShowPopup(pageStartTime, getActivity(), null, fromSource)) {
            pageStartTime = -1;
            return;
        }
        super.hideLoading();
        openFromChat();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // Back goes through hideLoading, so leaving may show a payment popup first.
        if (v == backIcon) {
            hideLoading();
        }

    }

    /**
     * Adapter over the shared items list; each item's ItemTypes constant is used as its view type.
     */
    class WalletAdapter extends RecyclerView.Adapter<WalletViewHolder> {

        private View headerView;

        private WalletAdapter() {
        }

        /**
         * Checks the item type at that position rather than headerView, so the position must exist
         * in items.
         */
        private boolean isHeaderPosition(int position) {
            return items.get(position).getItemType() == ItemTypes.HEADER;
        }

        private boolean hasHeader() {
            return headerView != null;
        }

        private void setupSpanLookup() {
            if (recyclerView == null) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {
                final GridLayoutManager manager = (GridLayoutManager) layoutManager;
                manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header rows span the full grid width (2 spans, set in onCreateView);
                        // every other row takes one column.
                        return isHeaderPosition(position) ? manager.getSpanCount() : 1;
                    }
                });
            }
        }

        /**
         * Allows one header only, and a second call throws. The layout manager must already be set
         * on recyclerView, or the span lookup is skipped.
         */
        public void addHeader(View headerView) {
            if (hasHeader()) {
                throw new IllegalStateException("hearview has already exists!");
            }

            headerView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
            this.headerView = headerView;
            setupSpanLookup();

            notifyItemInserted(0);
        }

        @NonNull
        @Override
        public WalletViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // HEADER always reuses the single header view. FREE_CARD and every other type inflate
            // the same card layout but get different holders.
            if (viewType == ItemTypes.HEADER) {
                return new BalanceViewHolder(headerView);
            } else if (viewType == ItemTypes.FREE_CARD) {
                return new FreeCardViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meet_wallet_card_view, parent, false));
            } else {
                return new ProductViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.meet_wallet_card_view, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull WalletViewHolder holder, final int position) {
            holder.bindItem(position);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).getItemType();
        }
    }

    final void closeAfterPurchase() {
        // Only when LoginPlanetActivity.canLaunch returns true does this close with the default
        // animation and run openFromChat.
        if (LoginPlanetActivity.canLaunch(activity)) {
            playDefaultAnimation();
            openFromChat();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Billing connects before any price query and EventBus registers here; onDestroy undoes
        // both. A missing argument bundle leaves every source null and actionCode at -1.
        BillingManager.getInstance().connect();
        Bundle arguments = getArguments();
        if (arguments != null) {
            fromSource = arguments.getString("kp_k_from");
            babyId = arguments.getString("atch_byid");
            preFromSource = arguments.getString("p_f_p");
            vctType = arguments.getString("c_t");
            actionCode = arguments.getInt("a_p_s_a", -1);
        }
        EventBusHelper.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // buildParams(null) leaves kp_prod_id out of the page-view event.
        PageTrackerKt.trackPageView("wallet_kp", buildParams(null));
        activity.getWindow().setStatusBarColor(Color.LTGRAY);
        rootView = inflater.inflate(R.layout.meet_my_wallet_fragment, container, false);
        backIcon = rootView.findViewById(R.id.back_icon);
        backIcon.setOnClickListener(this);
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        emptyView = rootView.findViewById(R.id.tv_empty);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Pads by adapter position. Position 0, the header, gets 20dp left, right and
                // bottom. Odd positions form the left column, because the header fills a full row,
                // and get 20dp left and 10dp right. Even positions get 10dp left and 20dp right.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.set(ScreenUtils.dp2px(activity, 20.0F), 0,
                        ScreenUtils.dp2px(activity, 20.0F), ScreenUtils.dp2px(activity, 20.0F));
                } else {
                    if (position % 2 == 0) {
                        outRect.set(ScreenUtils.dp2px(activity, 10.0F), 0,
                            ScreenUtils.dp2px(activity, 20.0F), ScreenUtils.dp2px(activity, 20.0F));
                    } else {
                        outRect.set(ScreenUtils.dp2px(activity, 20.0F), 0,
                            ScreenUtils.dp2px(activity, 10.0F), ScreenUtils.dp2px(activity, 20.0F));
                    }
                }
            }
        });
        adapter = new WalletAdapter();
        recyclerView.setAdapter(adapter);
        View headerView = LayoutInflater.from(activity).inflate(R.layout.meet_wallet_top_view, null);
        // Comes after setLayoutManager so addHeader's span lookup finds the GridLayoutManager.
        adapter.addHeader(headerView);
        refreshLayout.setOnRefreshListener(WalletFragment.this::loadProducts);

        // The spinner shows until loadProducts' callback clears it.
        refreshLayout.setRefreshing(true);
        loadProducts();

        // Count stored under this class name; it is incremented only when ChargeManager reports a
        // new user and isShown is true.
        pageStartTime = PrefsStore.getKepcpCount(WalletFragment.class.getName());
        if (ChargeManager.isNewUser() && ChargeManager.isShown()) {
            PrefsStore.incrementKepcpCount(WalletFragment.class.getName());
        }

        // Reading the current value first gives the header a balance before the first change. The
        // observer is tied to the view lifecycle and redraws the list on each new balance.
        balance = UserInfoManager.obtain().getUserInfoLiveData().getValue();
        UserInfoManager.obtain().getUserInfoLiveData().observe(getViewLifecycleOwner(), new Observer<BalanceResult>() {
            @Override
            public void onChanged(@Nullable BalanceResult balanceResult) {
                if (isPageDestroyed()) {
                    return;
                }
                balance = balanceResult;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reverses the EventBus registration and billing connection made in onCreate.
        EventBusHelper.unregister(this);
        BillingManager.getInstance().disconnect();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer message) {
        // Only message 4 redraws the list; all other values are ignored.
        if (message.intValue() == 4) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
