/*
 * Wires the chat input row. Call create, then every bind and both setters, then init, which builds
 * the emoji grid, sets the click handlers and starts with the panel hidden. panelShown and each
 * panel's visibility together decide whether a button opens, switches or closes a panel. Gifts are
 * fetched when the gift panel first opens and sent for babyId; a successful send stores the new
 * balance and posts event 9.
 */
package com.kk.planet.im.widget;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kk.planet.im.image.EventBusHelper;
import com.kk.planet.network.NoOpObserver;
import com.kk.planet.network.model.ApiResponse;
import com.kk.planet.network.model.GiftList;
import com.kk.planet.network.model.SendGiftResult;
import com.kk.planet.network.user.UserSession;
import com.kk.planet.ui.gift.GiftPanelUtils;
import com.kkplanet.chat.R;


/**
 * The chat screen's input row. The emoji and gift buttons each toggle their panel in panel_root
 * (above the keyboard, which they hide); a tap on the input closes the panel. The emoji panel types
 * into the input; the gift panel lists the gifts and sends the tapped one to the host with the gift
 * box's code (GiftPanelUtils), whose answer is the balance left.
 */
public class ChatInputHelper {
    private static final String[] EMOJI = {"😀", "😂", "😍", "😘", "😊", "😉", "😎", "😢", "👍", "👏", "❤", "🌹", "🎉", "🔥"};

    private final Activity activity;
    private ImageView sendButton;
    private EditText inputEdit;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout panelRoot;
    private LinearLayout emotionPanel;
    private LinearLayout giftPanel;
    private ImageView giftButton;
    private ImageView emojiButton;
    private String fromPage;
    private String babyId;
    /**
     * True while a panel is meant to be open. toggle checks it together with the panel's
     * visibility, and a tap on the input clears it.
     */
    private boolean panelShown;

    private ChatInputHelper(Activity activity) {
        this.activity = activity;
    }

    public static ChatInputHelper create(Activity activity) {
        return new ChatInputHelper(activity);
    }

    public void bindSendButton(ImageView view) { sendButton = view; }
    public void bindInputEdit(EditText view) { inputEdit = view; }
    public void bindRefreshLayout(SwipeRefreshLayout view) { refreshLayout = view; }
    public void bindPanelRoot(RelativeLayout view) { panelRoot = view; }
    public void bindEmotionPanel(LinearLayout view) { emotionPanel = view; }
    public void bindGiftPanel(LinearLayout view) { giftPanel = view; }
    public void bindGiftButton(ImageView view) { giftButton = view; }
    public void bindEmojiButton(ImageView view) { emojiButton = view; }
    public void setFromPage(String fromPage) { this.fromPage = fromPage; }
    public void setBabyId(String babyId) { this.babyId = babyId; }

    /**
     * init uses every bound view except the send button and the refresh layout, so it must run
     * after those binds.
     */
    public void init() {
        LinearLayout row = null;
        for (int i = 0; i < EMOJI.length; i++) {
            // A new row starts at each multiple of seven: i 0 starts row one and i 7 row two, so
            // the 14 symbols fill two rows.
            if (i % 7 == 0) {
                row = new LinearLayout(activity);
                emotionPanel.addView(row);
            }
            String emoji = EMOJI[i];
            // getSelectionStart is -1 when the input has no cursor, and max clamps that to 0, so
            // the symbol goes at the start instead of at an invalid index. The local copy gives
            // each lambda its own symbol, since the changing i cannot be captured.
            cell(row, emoji).setOnClickListener(v -> inputEdit.getText().insert(Math.max(0, inputEdit.getSelectionStart()), emoji));
        }
        emojiButton.setOnClickListener(v -> toggle(emotionPanel));
        giftButton.setOnClickListener(v -> {
            GiftPanelUtils.reportGiftClick();
            toggle(giftPanel);
        });
        inputEdit.setOnClickListener(v -> {
            setPanelShown(false);
            hidePanel();
        });
        hidePanel();
    }

    public void setPanelShown(boolean shown) {
        panelShown = shown;
    }

    public void hidePanel() {
        panelRoot.setVisibility(View.GONE);
        emojiButton.setSelected(false);
        giftButton.setSelected(false);
    }

    private void toggle(LinearLayout panel) {
        // With nothing open, panelShown is false, so show is true. Pressing the same button again
        // finds its panel visible and panelShown true, so it closes. Pressing the other button
        // finds its own panel GONE, so show stays true and the panels switch.
        boolean show = !(panelShown && panel.getVisibility() == View.VISIBLE);
        setPanelShown(show);
        if (!show) {
            hidePanel();
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        // Both panels and both buttons are set each time, so only the chosen panel shows and only
        // its button is selected.
        emotionPanel.setVisibility(panel == emotionPanel ? View.VISIBLE : View.GONE);
        giftPanel.setVisibility(panel == giftPanel ? View.VISIBLE : View.GONE);
        emojiButton.setSelected(panel == emotionPanel);
        giftButton.setSelected(panel == giftPanel);
        panelRoot.setVisibility(View.VISIBLE);
        // Gifts load only while the gift panel has no cells. Once filled, the panel is not fetched
        // again, but an empty answer leaves it empty, so the next opening asks again.
        if (panel == giftPanel && giftPanel.getChildCount() == 0) loadGifts();
    }

    private TextView cell(LinearLayout panel, String text) {
        TextView cell = new TextView(activity);
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        cell.setPadding(24, 24, 24, 24);
        cell.setTextSize(22);
        panel.addView(cell);
        return cell;
    }

    private void loadGifts() {
        GiftPanelUtils.loadGifts(gifts -> {
            // Cleared first so cells are not added twice if two loads answer; each cell shows the
            // gift's name above its price.
            giftPanel.removeAllViews();
            for (GiftList.Gift gift : gifts) {
                cell(giftPanel, gift.name + "\n" + gift.price).setOnClickListener(v -> sendGift(gift));
            }
        });
    }

    /** As in the call's gift box: a gift the server refuses (too few coins) is told to the user. */
    private void sendGift(GiftList.Gift gift) {
        GiftPanelUtils.sendGift(gift.code, babyId, "im", new NoOpObserver<ApiResponse<SendGiftResult>>() {
            @Override
            public void onNext(ApiResponse<SendGiftResult> response) {
                // A failed answer or one without data is told to the user as too few coins.
                if (!response.isSuccess() || response.data == null) {
                    Toast.makeText(activity, R.string.send_gift_failed_no_coin, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The balance is stored before event 9 goes out, so a subscriber that reads it on
                // that event gets the new amount.
                UserSession.setBalance(response.data.balance);
                EventBusHelper.post(9);
                Toast.makeText(activity, R.string.im_gift_sent, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
