/*
 * Shows gifts in a four-column grid and keeps the selected position, the balance and the peer in
 * fields that newInstance sets before the dialog is shown. onCreateView builds the balance label,
 * the send button and the grid, then loads the gift list through GiftPanelUtils. Taps on the
 * balance or on send go through onClick. A send's answer updates the balance and is passed to the
 * Callback, while the Listener hears when the dialog starts and when it closes.
 */
package com.kk.planet.ui.gift;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.BaseResponse;
import com.kk.planet.network.model.GiftList;
import com.kk.planet.network.model.GiftResponse;
import com.kk.planet.network.model.SendGiftResult;
import com.kk.planet.ui.my.WalletDialog;
import com.kkplanet.chat.R;

import java.util.ArrayList;
import java.util.List;


/**
 * The gift box: the gifts of kk/gift/list with their prices and the user's balance. Send posts
 * kk/gift/send for the picked gift to the peer; the server takes the price from the balance and
 * answers the new balance. Too few coins, or a tap on the balance, opens the wallet.
 */
public class GiftBoxDialog extends DialogFragment implements View.OnClickListener {

    public interface Callback {
        void onRechargeNeeded();

        void onSendFailed(GiftResponse.GiftSendError gift);

        void onSendSuccess(GiftResponse.GiftSendError gift, long balance);
    }

    public interface Listener {
        void onShow();

        void onDismiss();
    }

    private long peerUserId;
    private boolean fromConversation;
    private long balance;
    private Callback callback;
    private Listener listener;
    private TextView balanceView;
    private final List<GiftList.Gift> gifts = new ArrayList<>();
    /**
     * -1 means no gift is picked, and send does nothing until a grid item is tapped.
     */
    private int selected = -1;
    private GiftAdapter adapter;

    public static GiftBoxDialog newInstance(long peerUserId, boolean fromConversation, long balance) {
        GiftBoxDialog dialog = new GiftBoxDialog();
        dialog.peerUserId = peerUserId;
        dialog.fromConversation = fromConversation;
        dialog.balance = balance;
        return dialog;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBalance(long balance) {
        this.balance = balance;
        // The label exists only after onCreateView. A balance set earlier is kept in the field and
        // shown when the view is built.
        if (balanceView != null) balanceView.setText(String.valueOf(balance));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_box, container, false);
        balanceView = view.findViewById(R.id.fragment_gift_box_balance);
        balanceView.setText(String.valueOf(balance));
        balanceView.setOnClickListener(this);
        view.findViewById(R.id.fragment_gift_box_send).setOnClickListener(this);
        RecyclerView list = view.findViewById(R.id.item_gift_box_recycler_view);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new GiftAdapter();
        list.setAdapter(adapter);
        loadGifts();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs each time the dialog becomes started again, not only the first time, so
        // onShow may be heard more than once.
        if (listener != null) listener.onShow();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss();
    }

    private void loadGifts() {
        GiftPanelUtils.loadGifts(this::showGifts);
    }

    private void showGifts(List<GiftList.Gift> list) {
        // The list is copied into this dialog's own list, so clearing it here never empties the
        // list that GiftPanelUtils holds and hands to the next dialog.
        gifts.clear();
        gifts.addAll(list);
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fragment_gift_box_balance) {
            openWallet();
        } else if (v.getId() == R.id.fragment_gift_box_send && selected >= 0 && selected < gifts.size()) {
            sendGift(gifts.get(selected));
        }
    }

    private void openWallet() {
        // The callback hears first, so it is told even when the activity is finishing and no
        // wallet opens.
        if (callback != null) callback.onRechargeNeeded();
        if (getActivity() == null || getActivity().isFinishing()) return;
        // The page name sent to the wallet depends on where the box was opened: the conversation
        // or the video call.
        WalletDialog.newInstance(fromConversation ? "kp_msg" : "kp_video_chat", String.valueOf(peerUserId), null)
                .show(getActivity().getSupportFragmentManager(), "wallet_dialog");
        // dismissAllowingStateLoss closes the box even after the activity's state is saved, where
        // a plain dismiss would throw.
        dismissAllowingStateLoss();
    }

    private void sendGift(GiftList.Gift item) {
        // The result object is built from the picked gift before the request, so both outcomes
        // pass the callback the same code, name and icon.
        GiftResponse.GiftSendError gift = new GiftResponse.GiftSendError();
        gift.code = item.code;
        gift.name = item.name;
        gift.icon = item.icon;
        GiftPanelUtils.sendGift(item.code, String.valueOf(peerUserId), fromConversation ? "kp_msg" : "kp_video_chat",
                new NoOpObserver<ApiResponse<SendGiftResult>>() {
                    @Override
                    public void onNext(ApiResponse<SendGiftResult> rsp) {
                        if (rsp.isSuccess() && rsp.data != null) {
                            // The server's new balance replaces the shown one; the price is never
                            // subtracted here.
                            setBalance(rsp.data.balance);
                            if (callback != null) callback.onSendSuccess(gift, rsp.data.balance);
                        } else {
                            if (callback != null) callback.onSendFailed(gift);
                            // Only the no-coins code opens the wallet; any other refusal just
                            // tells the callback.
                            if (rsp.code == BaseResponse.NO_COINS) openWallet();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network error shows a toast while the dialog is attached and tells the
                        // callback nothing.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.request_fail_str, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private class GiftAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_box, parent, false);
            return new RecyclerView.ViewHolder(item) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            GiftList.Gift gift = gifts.get(position);
            View item = holder.itemView;
            ((SimpleDraweeView) item.findViewById(R.id.item_gift_box_icon)).setImageURI(gift.icon);
            ((TextView) item.findViewById(R.id.item_gift_box_name)).setText(gift.name);
            ((TextView) item.findViewById(R.id.item_gift_box_price)).setText(String.valueOf(gift.price));
            // The selection state is set on every bind, so a recycled item never keeps the
            // highlight of another gift.
            item.setSelected(position == selected);
            item.setOnClickListener(v -> {
                // getAdapterPosition returns -1 while the item has no position, which the send
                // check treats as no pick. Redrawing every item moves the highlight.
                selected = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }
}
