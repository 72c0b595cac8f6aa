package com.kk.planet.ui.my;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.analytics.PageTrackerKt;
import com.kk.planet.network.BillingManager;
import com.kk.planet.network.RetrofitClient;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.ChargeProduct;
import com.kk.planet.network.user.UserApi;
import com.kk.planet.prefs.PrefsStore;
import com.kkplanet.chat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The wallet's coin packs in a dialog over a call or a chat. A pack is bought through LoginHelper;
 * the outcome reaches the caller's callback, and a purchase closes the dialog.
 */
public class WalletDialog extends DialogFragment {
    private LoginHelper.LoginCallback callback;
    private final List<ChargeProduct> products = new ArrayList<>();
    private RecyclerView list;

    public static WalletDialog newInstance(String from, String babyId, LoginHelper.LoginCallback callback) {
        WalletDialog dialog = new WalletDialog();
        Bundle args = new Bundle();
        args.putString("kp_k_from", from);
        args.putString("kp_baby_id", babyId);
        dialog.setArguments(args);
        dialog.callback = callback;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Map<String, String> params = new HashMap<>();
        for (String key : new String[]{"kp_k_from", "kp_baby_id"}) {
            String value = requireArguments().getString(key);
            if (!TextUtils.isEmpty(value)) params.put(key, value);
        }
        PageTrackerKt.trackPageView("wallet_kp", params);
        list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.meet_wallet_card_view, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ChargeProduct product = products.get(position);
                View v = holder.itemView;
                ((SimpleDraweeView) v.findViewById(R.id.sdv_good_icon)).setImageURI(product.iconUrl);
                ((TextView) v.findViewById(R.id.coin_number)).setText(String.valueOf(product.coinCount));
                ((TextView) v.findViewById(R.id.send_pay)).setText(product.getPriceText());
                v.findViewById(R.id.save_money).setVisibility(View.GONE);
                v.findViewById(R.id.hot_icon).setVisibility(View.GONE);
                v.findViewById(R.id.discount_tv).setVisibility(View.GONE);
                v.findViewById(R.id.card_ll).setOnClickListener(c -> pay(product));
                v.findViewById(R.id.send_pay).setOnClickListener(c -> pay(product));
            }

            @Override
            public int getItemCount() {
                return products.size();
            }
        });
        loadProducts();
        return list;
    }

    private void loadProducts() {
        RetrofitClient.create(UserApi.class).getCurrencyList("COIN", PrefsStore.getCurrency()).enqueue(new Callback<ApiResponse<List<ChargeProduct>>>() {
            @Override
            public void onResponse(Call<ApiResponse<List<ChargeProduct>>> call, Response<ApiResponse<List<ChargeProduct>>> response) {
                ApiResponse<List<ChargeProduct>> body = response.body();
                if (!isAdded() || body == null || !body.isSuccess() || body.data == null) return;
                products.clear();
                products.addAll(body.data);
                list.getAdapter().notifyDataSetChanged();
                List<String> ids = new ArrayList<>();
                for (ChargeProduct p : products) ids.add(p.productId);
                BillingManager.getInstance().querySkuDetails("inapp", ids, (result, details) -> {
                    if (!isAdded() || details == null) return;
                    for (ChargeProduct p : products) {
                        for (SkuDetails d : details) {
                            if (TextUtils.equals(p.productId, d.getSku())) p.skuPrice = d.getPrice();
                        }
                    }
                    list.getAdapter().notifyDataSetChanged();
                });
            }

            @Override
            public void onFailure(Call<ApiResponse<List<ChargeProduct>>> call, Throwable t) {
            }
        });
    }

    private void pay(ChargeProduct product) {
        LoginHelper.startPay(getActivity(), product, new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) callback.onSuccess();
                dismissAllowingStateLoss();
            }

            @Override
            public void onFailed(int code) {
                if (callback != null) callback.onFailed(code);
            }
        });
    }
}
