/*
 * Checks that a view holding the user center layout contains all seventeen expected children, and
 * exposes fourteen of them as public final fields. The given view must be a ConstraintLayout, yet
 * the binding keeps no reference to the root, so callers hold on to the view they passed in. bind
 * is the only entry point, and it either returns a fully populated binding or throws on the first
 * absent child.
 */
package com.kk.planet.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.kk.planet.ui.widget.GradientColorTextView;
import com.kkplanet.chat.R;

public final class UserCenterBinding {
  /**
   * Typed as plain View, so only View methods such as listeners or visibility are available
   * without a cast.
   */
  @NonNull
  public final View areaVip;

  @NonNull
  public final View areaWallet;

  @NonNull
  public final ImageView changeProfileIcon;

  @NonNull
  public final LinearLayout faq;

  @NonNull
  public final LinearLayout feedback;

  @NonNull
  public final ImageView imvEntryCoin;

  @NonNull
  public final ImageView imvEntryVip;

  /**
   * A Fresco SimpleDraweeView bound to the profile_image ID, so images are set through its
   * URI-based setters rather than as plain drawables.
   */
  @NonNull
  public final SimpleDraweeView profileImage;

  @NonNull
  public final LinearLayout setting;

  @NonNull
  public final TextView signInEntrance;

  @NonNull
  public final TextView tvCoinCount;

  @NonNull
  public final GradientColorTextView userId;

  @NonNull
  public final TextView userName;

  @NonNull
  public final ImageView vipTipIcon;

  /**
   * Called only from bind once every lookup is non-null. Of the seventeen child views it receives,
   * fourteen are stored in the public fields.
   */
  private UserCenterBinding(@NonNull ConstraintLayout rootView, @NonNull View areaVip,
      @NonNull View areaWallet,
      @NonNull ImageView changeProfileIcon, @NonNull TextView entryTest, @NonNull LinearLayout faq,
      @NonNull LinearLayout feedback, @NonNull ImageView imvEntryCoin,
      @NonNull ImageView imvEntryVip, @NonNull SimpleDraweeView profileImage,
      @NonNull FrameLayout profileImageFrameLayout, @NonNull LinearLayout setting,
      @NonNull TextView signInEntrance, @NonNull TextView tvCoinCount,
      @NonNull TextView tvEntryWallet, @NonNull GradientColorTextView userId,
      @NonNull TextView userName, @NonNull ImageView vipTipIcon) {
    this.areaVip = areaVip;
    this.areaWallet = areaWallet;
    this.changeProfileIcon = changeProfileIcon;
    this.faq = faq;
    this.feedback = feedback;
    this.imvEntryCoin = imvEntryCoin;
    this.imvEntryVip = imvEntryVip;
    this.profileImage = profileImage;
    this.setting = setting;
    this.signInEntrance = signInEntrance;
    this.tvCoinCount = tvCoinCount;
    this.userId = userId;
    this.userName = userName;
    this.vipTipIcon = vipTipIcon;
  }

  @NonNull
  public static UserCenterBinding bind(@NonNull View rootView) {
    // Name of the view being looked up, reported if it is missing
    String missingName;
    // The label lets any failed lookup jump straight to the throw with missingName still set, and
    // the return inside the block is the only way around it. For example, if user_id is absent,
    // fourteen lookups succeed first, then missingName is "userId" and the exception says "Missing
    // required view with ID: userId".
    missingId: {
      missingName = "areaVip";
      View areaVip = rootView.findViewById(R.id.area_vip);
      if (areaVip == null) {
        break missingId;
      }

      missingName = "areaWallet";
      View areaWallet = rootView.findViewById(R.id.area_wallet);
      if (areaWallet == null) {
        break missingId;
      }

      missingName = "changeProfileIcon";
      ImageView changeProfileIcon = rootView.findViewById(R.id.change_profile_icon);
      if (changeProfileIcon == null) {
        break missingId;
      }

      missingName = "entryTest";
      TextView entryTest = rootView.findViewById(R.id.entry_test);
      if (entryTest == null) {
        break missingId;
      }

      missingName = "faq";
      LinearLayout faq = rootView.findViewById(R.id.faq);
      if (faq == null) {
        break missingId;
      }

      missingName = "feedback";
      LinearLayout feedback = rootView.findViewById(R.id.feedback);
      if (feedback == null) {
        break missingId;
      }

      missingName = "imvEntryCoin";
      ImageView imvEntryCoin = rootView.findViewById(R.id.imv_entry_coin);
      if (imvEntryCoin == null) {
        break missingId;
      }

      missingName = "imvEntryVip";
      ImageView imvEntryVip = rootView.findViewById(R.id.imv_entry_vip);
      if (imvEntryVip == null) {
        break missingId;
      }

      missingName = "profileImage";
      SimpleDraweeView profileImage = rootView.findViewById(R.id.profile_image);
      if (profileImage == null) {
        break missingId;
      }

      // The name reported here is spelled "profileImageFramelayout", so an error message for this
      // view uses that spelling rather than the variable's.
      missingName = "profileImageFramelayout";
      FrameLayout profileImageFrameLayout = rootView.findViewById(R.id.profile_image_framelayout);
      if (profileImageFrameLayout == null) {
        break missingId;
      }

      missingName = "setting";
      LinearLayout setting = rootView.findViewById(R.id.setting);
      if (setting == null) {
        break missingId;
      }

      missingName = "signInEntrance";
      TextView signInEntrance = rootView.findViewById(R.id.sign_in_entrance);
      if (signInEntrance == null) {
        break missingId;
      }

      missingName = "tvCoinCount";
      TextView tvCoinCount = rootView.findViewById(R.id.tv_coin_count);
      if (tvCoinCount == null) {
        break missingId;
      }

      missingName = "tvEntryWallet";
      TextView tvEntryWallet = rootView.findViewById(R.id.tv_entry_wallet);
      if (tvEntryWallet == null) {
        break missingId;
      }

      missingName = "userId";
      // The assignment casts to GradientColorTextView, so a user_id view of another class throws
      // ClassCastException here instead of breaking out.
      GradientColorTextView userId = rootView.findViewById(R.id.user_id);
      if (userId == null) {
        break missingId;
      }

      missingName = "userName";
      TextView userName = rootView.findViewById(R.id.user_name);
      if (userName == null) {
        break missingId;
      }

      missingName = "vipTipIcon";
      ImageView vipTipIcon = rootView.findViewById(R.id.vip_tip_icon);
      if (vipTipIcon == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout or this cast throws ClassCastException. Because the
      // cast comes after all seventeen children are found, a wrong root type shows up only for an
      // otherwise complete layout.
      return new UserCenterBinding((ConstraintLayout) rootView, areaVip, areaWallet,
          changeProfileIcon, entryTest, faq, feedback, imvEntryCoin, imvEntryVip, profileImage,
          profileImageFrameLayout, setting, signInEntrance, tvCoinCount, tvEntryWallet, userId,
          userName, vipTipIcon);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
