/*
 * Keeps two display slots and records, for each slot, the gift now in it and when that gift
 * arrived. playGift picks a slot, fills its views and schedules its hide on a main-thread handler;
 * hide clears the slot's record and fades the slot out. The per-slot arrays are indexed like
 * slots, so index 0 and index 1 always describe the same view. playSentGift turns the user's own
 * send into a GiftInfo and plays it through playGift.
 */
package com.kk.planet.ui.gift;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.network.model.GiftResponse;
import com.kk.planet.network.user.UserBean;
import com.kk.planet.network.user.UserSession;
import com.kkplanet.chat.R;

/**
 * Plays gifts in the two gift slots of the call overlay: a gift slides in, shows its sender, icon
 * and combo count, and fades out 3 s after the last gift of its combo. A gift with the code and
 * sender of a showing one updates that slot; otherwise a free slot is used, or the older one.
 */
public class GiftAnimationView {
    private static final long SHOW_MS = 3000;
    private final Fragment fragment;
    private final View[] slots;
    private final GiftInfo[] shown = new GiftInfo[2];
    private final long[] shownAt = new long[2];
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GiftAnimationView(Fragment fragment, View slot1, View slot2) {
        this.fragment = fragment;
        this.slots = new View[]{slot1, slot2};
        for (View slot : slots) {
            // An empty container gets the gift item layout inflated into it, so a caller may pass
            // either a bare container or one that already holds the layout.
            if (slot instanceof ViewGroup && ((ViewGroup) slot).getChildCount() == 0) {
                LayoutInflater.from(slot.getContext()).inflate(R.layout.layout_live_gift, (ViewGroup) slot, true);
            }
            if (slot != null) slot.setVisibility(View.INVISIBLE);
        }
    }

    public void playGift(GiftInfo info) {
        // Nothing plays once the fragment is detached.
        if (info == null || !fragment.isAdded()) return;
        int index = -1;
        for (int i = 0; i < 2; i++) {
            // A gift matches a slot only when both its code and its sender agree.
            if (shown[i] != null && shown[i].code == info.code && shown[i].senderId == info.senderId) index = i;
        }
        for (int i = 0; i < 2 && index < 0; i++) {
            if (shown[i] == null) index = i;
        }
        // When both slots are busy with other gifts, the slot shown longer is reused; on equal
        // times slot 0 is taken.
        if (index < 0) index = shownAt[0] <= shownAt[1] ? 0 : 1;
        View slot = slots[index];
        if (slot == null) return;
        // fresh is false only when the same sender's same gift is already in this slot, so a new
        // combo always gets the slide-in.
        boolean fresh = shown[index] == null || shown[index].code != info.code || shown[index].senderId != info.senderId;
        shown[index] = info;
        shownAt[index] = System.currentTimeMillis();
        SimpleDraweeView avatar = slot.findViewById(R.id.gift_img);
        if (avatar != null) avatar.setImageURI(info.senderAvatar);
        SimpleDraweeView icon = slot.findViewById(R.id.gift_icon);
        if (icon != null) icon.setImageURI(info.icon);
        TextView text = slot.findViewById(R.id.gift_txt);
        if (text != null) text.setText(info.senderNick + " " + info.name);
        TextView count = slot.findViewById(R.id.gift_count);
        if (count != null) count.setText("x" + info.comboCount);
        slot.animate().cancel();
        if (fresh) {
            slot.setAlpha(1f);
            // A fresh gift starts one slot width to the left and slides into place over 300 ms.
            slot.setTranslationX(-slot.getWidth());
            slot.setVisibility(View.VISIBLE);
            slot.animate().translationX(0).setDuration(300).start();
        } else {
            slot.setAlpha(1f);
            slot.setVisibility(View.VISIBLE);
        }
        final int i = index;
        // Pending hides use the slot as their token, so each new gift in a slot drops the earlier
        // hide. A combo gift at 0 s followed by another at 2 s hides at 5 s.
        handler.removeCallbacksAndMessages(slot);
        handler.postAtTime(() -> hide(i), slot, SystemClock.uptimeMillis() + SHOW_MS);
    }

    /**
     * The user's own gift, shown as sent by the user.
     */
    public void playSentGift(GiftResponse.GiftSendError gift) {
        if (gift == null) return;
        UserBean user = UserSession.getUser();
        long id = 0;
        try {
            // A user id that is not a number leaves the sender id at 0.
            id = Long.parseLong(UserSession.getUserId());
        } catch (NumberFormatException ignored) {
        }
        // Own gifts always carry a combo count of 1.
        playGift(GiftInfo.create(gift.code, gift.name, gift.icon, id, user != null ? user.getAvatar() : "",
                user != null ? user.getNickName() : "", 1));
    }

    private void hide(int index) {
        shown[index] = null;
        View slot = slots[index];
        slot.animate().alpha(0f).setDuration(300).withEndAction(() -> slot.setVisibility(View.INVISIBLE)).start();
    }
}
