/*
 * Shows two avatar pictures side by side and swaps them for a random pair every three seconds
 * while rotation runs. startRotation posts this view as a Runnable through DelayedTaskScheduler;
 * run picks one picture from each list, shows the previous pick as the placeholder while the new
 * one loads, and posts itself again. stopRotation cancels the pending post. Child views are found
 * by id through a small lookup cache.
 */
package com.kk.planet.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.ResourceIds;
import com.kk.planet.ui.home.match.GuideAvatarView;
import com.kk.planet.utils.task.DelayedTaskScheduler;
import com.kkplanet.chat.R;

import kotlin.random.Random;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Objects;

public final class GuideView extends ConstraintLayout implements Runnable {
    /**
     * Maps a view id to the view found for it; created on the first lookup.
     */
    private HashMap viewCache;

    public GuideView(Context context) {
        super(context);
    }

    public GuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resource ids shown on the previous tick; null until run has finished once, when setAvatar
     * falls back to the default placeholder.
     */
    private Integer lastLeftAvatar;
    private Integer lastRightAvatar;

    private final void setAvatar(SimpleDraweeView view, int imageRes, Integer placeholderRes) {
        GenericDraweeHierarchy hierarchy = view.getHierarchy();
        // The previous picture becomes the placeholder, so the old avatar stays in place while the
        // new one is set; on the first tick the default placeholder is used.
        int placeholder = placeholderRes != null ? placeholderRes.intValue() : R.drawable.meet_baby_placeholder;
        hierarchy.setPlaceholderImage(placeholder, ScalingUtils.ScaleType.CENTER_CROP);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        view.setActualImageResource(imageRes);
    }

    public final void startRotation() {
        // Cancels any pending run of this view before posting it with zero delay; run posts itself
        // again, so this begins the repeating cycle.
        DelayedTaskScheduler.cancel(this);
        DelayedTaskScheduler.postDelayed(this, 0L);
    }

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null result is stored too, but get also returns null for it, so an id with no matching
        // view is searched again on every call.
        View view = (View)this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Left picks come from five male avatar drawables, right picks from eleven female ones.
     */
    private final ArrayList<Integer> leftAvatars = new ArrayList<>(Arrays.asList(R.drawable.kk_guide_avatar_male_0, R.drawable.kk_guide_avatar_male_1, R.drawable.kk_guide_avatar_male_2, R.drawable.kk_guide_avatar_male_3, R.drawable.kk_guide_avatar_male_4));
    private final ArrayList<Integer> rightAvatars = new ArrayList<>(Arrays.asList(R.drawable.kk_guide_avatar_female_0, R.drawable.kk_guide_avatar_female_1, R.drawable.kk_guide_avatar_female_2, R.drawable.kk_guide_avatar_female_3, R.drawable.kk_guide_avatar_female_4, R.drawable.kk_guide_avatar_female_5, R.drawable.kk_guide_avatar_female_6, R.drawable.kk_guide_avatar_female_7, R.drawable.kk_guide_avatar_female_8, R.drawable.kk_guide_avatar_female_9, R.drawable.kk_guide_avatar_female_10));


    public final void stopRotation() {
        DelayedTaskScheduler.cancel(this);
    }

    @Override
    public void run() {
        // nextInt(size) returns 0 to size - 1, so each index is valid; the same picture can be
        // chosen twice in a row.
        int leftAvatar = this.leftAvatars.get(Random.Default.nextInt(this.leftAvatars.size()));
        int rightAvatar = this.rightAvatars.get(Random.Default.nextInt(this.rightAvatars.size()));
        GuideAvatarView avatarView = (GuideAvatarView)this.findCachedViewById(ResourceIds.guideAvatar1);
        // Throws a NullPointerException naming the view if the layout has no such child; a child
        // of another type fails earlier in the cast.
        Objects.requireNonNull(avatarView, "guideAvatar1");
        this.setAvatar(avatarView, leftAvatar, this.lastLeftAvatar);
        avatarView = (GuideAvatarView)this.findCachedViewById(ResourceIds.guideAvatar2);
        Objects.requireNonNull(avatarView, "guideAvatar2");
        this.setAvatar(avatarView, rightAvatar, this.lastRightAvatar);
        // Kept so the next tick uses these as placeholders.
        this.lastLeftAvatar = leftAvatar;
        this.lastRightAvatar = rightAvatar;
        // Posts itself again after 3000 ms, which keeps the rotation going until stopRotation
        // cancels it.
        DelayedTaskScheduler.postDelayed(this, 3000L);
    }

    /**
     * Routes clicks on the matchGuideGifView child to the given function through ClickListener;
     * that child must be an AppCompatImageView for the cast to succeed.
     */
    public final void setOnAvatarClickListener(final Function0<Unit> function) {
        Objects.requireNonNull(function, "function");
        ((AppCompatImageView)this.findCachedViewById(ResourceIds.matchGuideGifView)).setOnClickListener(new ClickListener(function));
    }

}
